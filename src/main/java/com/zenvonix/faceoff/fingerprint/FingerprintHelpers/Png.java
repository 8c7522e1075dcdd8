/*
 * Pairs one PNG image, held as base64 text, with its integer finger position code, for Gson JSON
 * mapping and Parcel transport.
 */
package com.zenvonix.faceoff.fingerprint.FingerprintHelpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Png implements Parcelable {

    @SerializedName("BinaryBase64ObjectPNG")
    @Expose
    private String binaryBase64ObjectPNG;
    @SerializedName("FingerPositionCode")
    @Expose
    private int fingerPositionCode;

    /**
     * No args constructor for use in serialization
     */
    public Png() {
    }

    /**
     * Both values are read with readValue to match the writeValue calls, which store a type tag
     * before the data. Using readString or readInt here instead would misread the stream.
     */
    protected Png(Parcel in) {
        binaryBase64ObjectPNG = (String) in.readValue((String.class.getClassLoader()));
        // readValue returns an Integer, and the cast unboxes it into the int field. A null tag
        // would throw NullPointerException, but writeToParcel always writes a boxed int here.
        fingerPositionCode = (Integer) in.readValue((int.class.getClassLoader()));
    }

    public static final Parcelable.Creator<Png> CREATOR = new Parcelable.Creator<Png>() {
        @Override
        public Png createFromParcel(Parcel in) {
            return new Png(in);
        }

        @Override
        public Png[] newArray(int size) {
            return new Png[size];
        }
    };

    public String getBinaryBase64ObjectPNG() {
        return binaryBase64ObjectPNG;
    }

    public void setBinaryBase64ObjectPNG(String binaryBase64ObjectPNG) {
        this.binaryBase64ObjectPNG = binaryBase64ObjectPNG;
    }

    public int getFingerPositionCode() {
        return fingerPositionCode;
    }

    public void setFingerPositionCode(int fingerPositionCode) {
        this.fingerPositionCode = fingerPositionCode;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags a null string as null, so a missing image reads back as null.
        dest.writeValue(binaryBase64ObjectPNG);
        // The int is autoboxed to Integer, which writes an integer tag followed by the value.
        dest.writeValue(fingerPositionCode);
    }

    public int describeContents() {
        return 0;
    }

}
