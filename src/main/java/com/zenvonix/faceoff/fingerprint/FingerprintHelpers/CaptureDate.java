/*
 * Wraps the capture date-time text of a fingerprint, keyed "DateTime" in JSON, and carries that
 * one string through a Parcel.
 */
package com.zenvonix.faceoff.fingerprint.FingerprintHelpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CaptureDate implements Parcelable {

    /**
     * The text is kept exactly as received; nothing here parses it or checks its format.
     */
    @SerializedName("DateTime")
    @Expose
    private String dateTime;

    /**
     * readString restores null when null was written, so an unset date survives the round trip.
     */
    protected CaptureDate(Parcel in) {
        dateTime = in.readString();
    }

    public CaptureDate() {
    }

    public static final Creator<CaptureDate> CREATOR = new Creator<CaptureDate>() {
        @Override
        public CaptureDate createFromParcel(Parcel in) {
            return new CaptureDate(in);
        }

        @Override
        public CaptureDate[] newArray(int size) {
            return new CaptureDate[size];
        }
    };

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dateTime);
    }
}
