/*
 * Represents one finger in a capture result: its date, its image data, an integer position code,
 * and a missing-finger value whose type is left open as Object. The nested CaptureDate and
 * FingerImpressionImage travel through their own Parcelable code. The constructor and
 * writeToParcel must keep the same four-step order.
 */
package com.zenvonix.faceoff.fingerprint.FingerprintHelpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Fingerprint implements Parcelable {
    @SerializedName("CaptureDate")
    @Expose
    private CaptureDate captureDate;
    @SerializedName("FingerImpressionImage")
    @Expose
    private FingerImpressionImage fingerImpressionImage;
    @SerializedName("FingerPositionCode")
    @Expose
    private int fingerPositionCode;
    /**
     * Because the field is typed as Object, Gson fills it with whatever the JSON holds here, such
     * as null, a string, a number or a map.
     */
    @SerializedName("FingerprintImageFingerMissing")
    @Expose
    private Object fingerprintImageFingerMissing;

    protected Fingerprint(Parcel in) {
        // readParcelable uses each class's loader to find its CREATOR. A part written as null
        // comes back as null.
        captureDate = in.readParcelable(CaptureDate.class.getClassLoader());
        fingerImpressionImage = in.readParcelable(FingerImpressionImage.class.getClassLoader());
        fingerPositionCode = in.readInt();
        // readValue reads the type tag that writeValue stored, so the restored value keeps the
        // same Parcel-supported type it was written with.
        fingerprintImageFingerMissing = in.readValue(Object.class.getClassLoader());
    }

    public Fingerprint() {
    }

    public static final Creator<Fingerprint> CREATOR = new Creator<Fingerprint>() {
        @Override
        public Fingerprint createFromParcel(Parcel in) {
            return new Fingerprint(in);
        }

        @Override
        public Fingerprint[] newArray(int size) {
            return new Fingerprint[size];
        }
    };

    public CaptureDate getCaptureDate() {
        return captureDate;
    }

    public void setCaptureDate(CaptureDate captureDate) {
        this.captureDate = captureDate;
    }

    public FingerImpressionImage getFingerImpressionImage() {
        return fingerImpressionImage;
    }

    public void setFingerImpressionImage(FingerImpressionImage fingerImpressionImage) {
        this.fingerImpressionImage = fingerImpressionImage;
    }

    public int getFingerPositionCode() {
        return fingerPositionCode;
    }

    public void setFingerPositionCode(int fingerPositionCode) {
        this.fingerPositionCode = fingerPositionCode;
    }

    public Object getFingerprintImageFingerMissing() {
        return fingerprintImageFingerMissing;
    }

    public void setFingerprintImageFingerMissing(Object fingerprintImageFingerMissing) {
        this.fingerprintImageFingerMissing = fingerprintImageFingerMissing;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(captureDate, flags);
        dest.writeParcelable(fingerImpressionImage, flags);
        dest.writeInt(fingerPositionCode);
        // writeValue accepts null and the types Parcel knows, such as strings, boxed numbers,
        // lists and maps. Any other object type makes it throw while writing.
        dest.writeValue(fingerprintImageFingerMissing);
    }
}
