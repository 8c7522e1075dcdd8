/*
 * Holds a middleware reply that Gson maps from the JSON keys middlewareResponseCode,
 * middlewareResponseDescription and nadraResponse, and lets it travel as a Parcelable.
 * writeToParcel writes the three fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.zenvonix.faceoff.fingerprint.NadraHelpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NadraMiddlewareReponse implements Parcelable
{

    @SerializedName("middlewareResponseCode")
    @Expose
    private String middlewareResponseCode;
    @SerializedName("middlewareResponseDescription")
    @Expose
    private String middlewareResponseDescription;
    @SerializedName("nadraResponse")
    @Expose
    private NadraResponse nadraResponse;

    /**
     * Reads must follow the write order in writeToParcel (code, description, then the nested
     * response). Swapping any two reads would cast the wrong value.
     */
    protected NadraMiddlewareReponse(Parcel in) {
        middlewareResponseCode = (String) in.readValue(String.class.getClassLoader());
        middlewareResponseDescription = (String) in.readValue(String.class.getClassLoader());
        // The class loader lets readValue find NadraResponse's CREATOR so the nested object can be
        // rebuilt.
        nadraResponse = (NadraResponse) in.readValue(NadraResponse.class.getClassLoader());
    }

    /**
     * Android looks up this field by its exact name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<NadraMiddlewareReponse> CREATOR = new Creator<NadraMiddlewareReponse>() {
        @Override
        public NadraMiddlewareReponse createFromParcel(Parcel in) {
            return new NadraMiddlewareReponse(in);
        }

        @Override
        public NadraMiddlewareReponse[] newArray(int size) {
            return new NadraMiddlewareReponse[size];
        }
    };

    /**
     * Gson can use this no-argument constructor, and every field starts as null.
     */
    public NadraMiddlewareReponse() {
    }

    public String getMiddlewareResponseCode() {
        return middlewareResponseCode;
    }

    public void setMiddlewareResponseCode(String middlewareResponseCode) {
        this.middlewareResponseCode = middlewareResponseCode;
    }

    public String getMiddlewareResponseDescription() {
        return middlewareResponseDescription;
    }

    public void setMiddlewareResponseDescription(String middlewareResponseDescription) {
        this.middlewareResponseDescription = middlewareResponseDescription;
    }

    public NadraResponse getNadraResponse() {
        return nadraResponse;
    }

    public void setNadraResponse(NadraResponse nadraResponse) {
        this.nadraResponse = nadraResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so null fields and the nested Parcelable both
        // come back through readValue.
        dest.writeValue(this.middlewareResponseCode);
        dest.writeValue(this.middlewareResponseDescription);
        dest.writeValue(this.nadraResponse);
    }

}
