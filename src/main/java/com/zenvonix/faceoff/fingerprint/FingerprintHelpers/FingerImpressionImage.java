/*
 * Describes one captured fingerprint image: the picture as base64 text in PNG, RAW and WSQ form, a
 * hash string for each form, and its width, height, bits per pixel and resolution. Gson fills it
 * from the JSON keys given by @SerializedName. The getters and setters expose every field
 * unchanged. The Parcel constructor reads the ten fields in exactly the order writeToParcel writes
 * them.
 */
package com.zenvonix.faceoff.fingerprint.FingerprintHelpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FingerImpressionImage implements Parcelable {

    /**
     * Base64 needs about four characters for every three bytes, so a 30,000-byte PNG becomes
     * 40,000 characters. With three forms held at once the object can grow large, and the Binder
     * transaction size limit applies when it is sent in an Intent or Bundle.
     */
    @SerializedName("BinaryBase64ObjectPNG")
    @Expose
    private String binaryBase64ObjectPNG;
    @SerializedName("BinaryBase64ObjectRAW")
    @Expose
    private String binaryBase64ObjectRAW;
    @SerializedName("BinaryBase64ObjectWSQ")
    @Expose
    private String binaryBase64ObjectWSQ;
    /**
     * Gson leaves int fields at 0 when their keys are missing, so a 0 height, width, depth or
     * resolution cannot be told apart from an absent one.
     */
    @SerializedName("Height")
    @Expose
    private int height;
    @SerializedName("ImageBitsPerPixelQuantity")
    @Expose
    private int imageBitsPerPixelQuantity;
    /**
     * Each hash string sits beside its matching image, but this class never computes or checks it.
     */
    @SerializedName("ImageHashValuePNG")
    @Expose
    private String imageHashValuePNG;
    @SerializedName("ImageHashValueRAW")
    @Expose
    private String imageHashValueRAW;
    @SerializedName("ImageHashValueWSQ")
    @Expose
    private String imageHashValueWSQ;
    @SerializedName("Resolution")
    @Expose
    private int resolution;
    @SerializedName("Width")
    @Expose
    private int width;

    /**
     * The order is three image strings, height, bits per pixel, three hash strings, resolution,
     * then width. Moving one read without its matching write shifts every later value into the
     * wrong field.
     */
    protected FingerImpressionImage(Parcel in) {
        binaryBase64ObjectPNG = in.readString();
        binaryBase64ObjectRAW = in.readString();
        binaryBase64ObjectWSQ = in.readString();
        height = in.readInt();
        imageBitsPerPixelQuantity = in.readInt();
        imageHashValuePNG = in.readString();
        imageHashValueRAW = in.readString();
        imageHashValueWSQ = in.readString();
        resolution = in.readInt();
        width = in.readInt();
    }

    /**
     * Lets Gson and callers start from an empty object in which every string is null and every int
     * is 0.
     */
    public FingerImpressionImage() {
    }

    public static final Creator<FingerImpressionImage> CREATOR = new Creator<FingerImpressionImage>() {
        @Override
        public FingerImpressionImage createFromParcel(Parcel in) {
            return new FingerImpressionImage(in);
        }

        @Override
        public FingerImpressionImage[] newArray(int size) {
            return new FingerImpressionImage[size];
        }
    };

    public String getBinaryBase64ObjectPNG() {
        return binaryBase64ObjectPNG;
    }

    public void setBinaryBase64ObjectPNG(String binaryBase64ObjectPNG) {
        this.binaryBase64ObjectPNG = binaryBase64ObjectPNG;
    }

    public String getBinaryBase64ObjectRAW() {
        return binaryBase64ObjectRAW;
    }

    public void setBinaryBase64ObjectRAW(String binaryBase64ObjectRAW) {
        this.binaryBase64ObjectRAW = binaryBase64ObjectRAW;
    }

    public String getBinaryBase64ObjectWSQ() {
        return binaryBase64ObjectWSQ;
    }

    public void setBinaryBase64ObjectWSQ(String binaryBase64ObjectWSQ) {
        this.binaryBase64ObjectWSQ = binaryBase64ObjectWSQ;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getImageBitsPerPixelQuantity() {
        return imageBitsPerPixelQuantity;
    }

    public void setImageBitsPerPixelQuantity(int imageBitsPerPixelQuantity) {
        this.imageBitsPerPixelQuantity = imageBitsPerPixelQuantity;
    }

    public String getImageHashValuePNG() {
        return imageHashValuePNG;
    }

    public void setImageHashValuePNG(String imageHashValuePNG) {
        this.imageHashValuePNG = imageHashValuePNG;
    }

    public String getImageHashValueRAW() {
        return imageHashValueRAW;
    }

    public void setImageHashValueRAW(String imageHashValueRAW) {
        this.imageHashValueRAW = imageHashValueRAW;
    }

    public String getImageHashValueWSQ() {
        return imageHashValueWSQ;
    }

    public void setImageHashValueWSQ(String imageHashValueWSQ) {
        this.imageHashValueWSQ = imageHashValueWSQ;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null, so image forms absent from the JSON round-trip as null instead of
     * failing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(binaryBase64ObjectPNG);
        dest.writeString(binaryBase64ObjectRAW);
        dest.writeString(binaryBase64ObjectWSQ);
        dest.writeInt(height);
        dest.writeInt(imageBitsPerPixelQuantity);
        dest.writeString(imageHashValuePNG);
        dest.writeString(imageHashValueRAW);
        dest.writeString(imageHashValueWSQ);
        dest.writeInt(resolution);
        dest.writeInt(width);
    }
}
