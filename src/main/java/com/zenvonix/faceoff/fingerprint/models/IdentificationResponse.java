/*
 * Carries a citizen name and number, mapped from JSON by Gson through the serialized names and
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the two fields in the same order, name then number, or the values would swap on the way
 * back.
 */
package com.zenvonix.faceoff.fingerprint.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdentificationResponse implements Parcelable {

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel, and it
     * delegates to the protected constructor.
     */
    public static final Creator<IdentificationResponse> CREATOR = new Creator<IdentificationResponse>() {
        @Override
        public IdentificationResponse createFromParcel(Parcel in) {
            return new IdentificationResponse(in);
        }

        @Override
        public IdentificationResponse[] newArray(int size) {
            return new IdentificationResponse[size];
        }
    };
    @SerializedName("citizenName")
    @Expose
    private String citizenName;
    @SerializedName("citizenNumber")
    @Expose
    private String citizenNumber;

    protected IdentificationResponse(Parcel in) {
        // Pairing readValue with writeValue keeps null fields as null, because writeValue records
        // a type tag before each value.
        citizenName = (String) in.readValue(String.class.getClassLoader());
        citizenNumber = (String) in.readValue(String.class.getClassLoader());
    }

    public String getCitizenName() {
        return citizenName;
    }

    public void setCitizenName(String citizenName) {
        this.citizenName = citizenName;
    }

    public String getCitizenNumber() {
        return citizenNumber;
    }

    public void setCitizenNumber(String citizenNumber) {
        this.citizenNumber = citizenNumber;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(citizenName);
        dest.writeValue(citizenNumber);
    }

}
