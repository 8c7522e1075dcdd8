/*
 * Gson fills personData from the reply's "personData" member, and the object then travels between
 * screens as a Parcelable. writeValue and readValue carry the value together with its type, so a
 * null personData round-trips as null.
 */
package com.zenvonix.faceoff.fingerprint.NadraHelpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "responseData" object of a NADRA reply: the verified person's data.
 */
public class ResponseData implements Parcelable {

    @SerializedName("personData")
    @Expose
    private PersonData personData;

    protected ResponseData(Parcel in) {
        // PersonData's class loader is needed to rebuild the nested object on the reading side.
        personData = (PersonData) in.readValue(PersonData.class.getClassLoader());
    }

    public static final Creator<ResponseData> CREATOR = new Creator<ResponseData>() {
        @Override
        public ResponseData createFromParcel(Parcel in) {
            return new ResponseData(in);
        }

        @Override
        public ResponseData[] newArray(int size) {
            return new ResponseData[size];
        }
    };

    /**
     * Used when Gson builds the object.
     */
    public ResponseData() {
    }

    public PersonData getPersonData() {
        return personData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.personData);
    }
}
