/*
 * Holds three optional score cut-offs, low, mid and high, carried by FaceComparisonResponse next
 * to its confidence. Gson fills them from JSON and the class round-trips through a Parcel. No
 * order among the three is checked here, and nothing here compares them with a score.
 */
package com.zenvonix.faceoff.liveness.imageProcessing;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Thresholds model for use in FaceComparisonResponse
 *
 */

public class Thresholds implements Parcelable {
    @SerializedName("low")
    @Expose
    @Nullable
    private Double low;
    @SerializedName("high")
    @Expose
    @Nullable
    private Double high;
    @SerializedName("mid")
    @Expose
    @Nullable
    private Double mid;

    public final static Parcelable.Creator<Thresholds> CREATOR = new Creator<Thresholds>() {
        @Override
        public Thresholds createFromParcel(Parcel parcel) {
            return new Thresholds(parcel);
        }

        @Override
        public Thresholds[] newArray(int size) {
            return new Thresholds[size];
        }
    };

    /**
     * Reads low, high, then mid, the order writeToParcel uses rather than the declaration order. A
     * new field has to be added at the same position in both methods.
     */
    protected Thresholds(Parcel parcel) {
        this.low = (Double) parcel.readValue(Double.class.getClassLoader());
        this.high = (Double) parcel.readValue(Double.class.getClassLoader());
        this.mid = (Double) parcel.readValue(Double.class.getClassLoader());
    }

    public Thresholds() {
    }

    public Double getLow() {
        return low;
    }

    public void setLow(Double low) {
        this.low = low;
    }

    public Double getHigh() {
        return high;
    }

    public void setHigh(Double high) {
        this.high = high;
    }

    public Double getMid() {
        return mid;
    }

    public void setMid(Double mid) {
        this.mid = mid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null cut-off null through the parcel.
        dest.writeValue(low);
        dest.writeValue(high);
        dest.writeValue(mid);
    }


    @Override
    public int describeContents() {
        return 0;
    }
}
