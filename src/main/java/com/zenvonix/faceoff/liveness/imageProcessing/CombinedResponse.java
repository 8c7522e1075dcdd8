/*
 * Holds the result of an image check in two optional parts, OCR output and a face-comparison
 * result, which Gson fills from JSON and Android passes between components as a Parcelable. Only
 * getters are public, so once built, the parts change only through Gson or a parcel.
 */
package com.zenvonix.faceoff.liveness.imageProcessing;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Combined response data model
 *
 */

public class CombinedResponse implements Parcelable {
    @SerializedName("ocrResponse")
    @Expose
    @Nullable
    private OcrResponse ocrResponse;
    @SerializedName("faceComparisonResponse")
    @Expose
    @Nullable
    private FaceComparisonResponse faceComparisonResponse;

    public final static Parcelable.Creator<CombinedResponse> CREATOR = new Creator<CombinedResponse>() {
        @Override
        public CombinedResponse createFromParcel(Parcel parcel) {
            return new CombinedResponse(parcel);
        }

        @Override
        public CombinedResponse[] newArray(int size) {
            return new CombinedResponse[size];
        }
    };

    /**
     * Reads the parts in the order writeToParcel writes them, OCR first. A part written as null
     * comes back as null, so callers must null-check both getters.
     */
    protected CombinedResponse(Parcel parcel) {
        this.ocrResponse = (OcrResponse) parcel.readValue(OcrResponse.class.getClassLoader());
        this.faceComparisonResponse = (FaceComparisonResponse) parcel.readValue(FaceComparisonResponse.class.getClassLoader());
    }

    public CombinedResponse() {
    }

    public OcrResponse getOcrResponse() {
        return ocrResponse;
    }

    public FaceComparisonResponse getFaceComparisonResponse() {
        return faceComparisonResponse;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(ocrResponse);
        dest.writeValue(faceComparisonResponse);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
