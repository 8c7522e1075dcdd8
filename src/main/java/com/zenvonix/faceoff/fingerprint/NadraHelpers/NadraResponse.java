/*
 * Wraps the responseData object of the nested nadraResponse JSON for Gson, and carries it through
 * a Parcel inside NadraMiddlewareReponse.
 */
package com.zenvonix.faceoff.fingerprint.NadraHelpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NadraResponse implements Parcelable
{

    @SerializedName("responseData")
    @Expose
    private ResponseData responseData;

    /**
     * Mirrors writeToParcel, which writes only responseData. The ResponseData class loader lets
     * readValue resolve that type, and a null that was written comes back as null.
     */
    protected NadraResponse(Parcel in) {
        responseData = (ResponseData) in.readValue(ResponseData.class.getClassLoader());
    }

    /**
     * NadraMiddlewareReponse's readValue uses this CREATOR to rebuild the nested response.
     */
    public static final Creator<NadraResponse> CREATOR = new Creator<NadraResponse>() {
        @Override
        public NadraResponse createFromParcel(Parcel in) {
            return new NadraResponse(in);
        }

        @Override
        public NadraResponse[] newArray(int size) {
            return new NadraResponse[size];
        }
    };

    public NadraResponse() {
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    public void setResponseData(ResponseData responseData) {
        this.responseData = responseData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.responseData);
    }
}
