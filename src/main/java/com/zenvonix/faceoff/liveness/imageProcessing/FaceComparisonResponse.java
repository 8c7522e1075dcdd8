/*
 * Carries a face-comparison result: a confidence score plus optional thresholds, filled by Gson
 * from JSON and passed between Android components as a Parcelable. Both fields are boxed and
 * written with writeValue, so either can be null in JSON and stays null through a parcel round
 * trip.
 */
package com.zenvonix.faceoff.liveness.imageProcessing;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Face comparison response data model
 *
 */

public class FaceComparisonResponse implements Parcelable {
    @SerializedName("thresholds")
    @Expose
    @Nullable
    private Thresholds thresholds;
    @SerializedName("confidence")
    @Expose
    @Nullable
    private Double confidence;
    public final static Parcelable.Creator<FaceComparisonResponse> CREATOR = new Creator<FaceComparisonResponse>() {
        @Override
        public FaceComparisonResponse createFromParcel(Parcel parcel) {
            return new FaceComparisonResponse(parcel);
        }

        @Override
        public FaceComparisonResponse[] newArray(int size) {
            return new FaceComparisonResponse[size];
        }
    };

    /**
     * Must read in writeToParcel's order, thresholds then confidence; swapping either side would
     * cast one value to the other's type and throw ClassCastException.
     */
    protected FaceComparisonResponse(Parcel parcel) {
        this.thresholds = (Thresholds) parcel.readValue(Thresholds.class.getClassLoader());
        this.confidence = (Double) parcel.readValue(Double.class.getClassLoader());
    }
    public FaceComparisonResponse() {
    }

    public Thresholds getThresholds() {
        return thresholds;
    }

    public void setThresholds(Thresholds thresholds) {
        this.thresholds = thresholds;
    }

    /**
     * This is null when the JSON had no confidence key, not 0.0, because the field is a boxed
     * Double.
     */
    public Double getConfidence() {
        return confidence;
    }

    public void setConfidence(Double confidence) {
        this.confidence = confidence;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(thresholds);
        dest.writeValue(confidence);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
