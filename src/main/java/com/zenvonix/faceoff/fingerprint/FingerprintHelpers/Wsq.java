/*
 * Pairs one WSQ image, held as base64 text, with its integer finger position code, mapped from
 * JSON by Gson and carried across a Parcel.
 */
package com.zenvonix.faceoff.fingerprint.FingerprintHelpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Wsq implements Parcelable{

    @SerializedName("BinaryBase64ObjectWSQ")
    @Expose
    private String binaryBase64ObjectWSQ;
    @SerializedName("FingerPositionCode")
    @Expose
    private int fingerPositionCode;

    /**
     * No args constructor for use in serialization
     */
    public Wsq() {
    }

    /**
     * The reads mirror writeToParcel value for value. Each readValue first consumes the type tag
     * stored by writeValue, so switching either side to readString, writeString, readInt or
     * writeInt alone breaks the stream.
     */
    protected Wsq(Parcel in) {
        binaryBase64ObjectWSQ = (String) in.readValue((String.class.getClassLoader()));
        // The Integer from readValue is unboxed on assignment. This is safe because writeToParcel
        // never stores null in this slot.
        fingerPositionCode = (Integer) in.readValue((int.class.getClassLoader()));
    }

    public static final Creator<Wsq> CREATOR = new Creator<Wsq>() {
        @Override
        public Wsq createFromParcel(Parcel in) {
            return new Wsq(in);
        }

        @Override
        public Wsq[] newArray(int size) {
            return new Wsq[size];
        }
    };

    public String getBinaryBase64ObjectWSQ() {
        return binaryBase64ObjectWSQ;
    }

    public void setBinaryBase64ObjectWSQ(String binaryBase64ObjectWSQ) {
        this.binaryBase64ObjectWSQ = binaryBase64ObjectWSQ;
    }

    public int getFingerPositionCode() {
        return fingerPositionCode;
    }

    public void setFingerPositionCode(int fingerPositionCode) {
        this.fingerPositionCode = fingerPositionCode;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // A null WSQ string is written with a null tag and comes back as null.
        dest.writeValue(binaryBase64ObjectWSQ);
        // The int position code is boxed to Integer before being tagged and written.
        dest.writeValue(fingerPositionCode);
    }

    public int describeContents() {
        return 0;
    }
}
