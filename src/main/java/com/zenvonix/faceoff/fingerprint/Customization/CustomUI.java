/*
 * Holds one set of colors, a button text, a full-width flag and a background image value for the
 * UICustomization capture screens. The values arrive either from JSON, through the Gson keys on
 * each field, or from a Parcel. apply hands every value to UICustomization's static setters.
 * writeToParcel and the Parcel constructor must handle the same twelve fields in the same order.
 */
package com.zenvonix.faceoff.fingerprint.Customization;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veridiumid.sdk.fourfexport.defaultui.activity.UICustomization;

public class CustomUI implements Parcelable {

    /**
     * topBarBackgroundImage is the eleventh argument and scannerOverlayColor the twelfth. Both are
     * ints, so swapping them at a call site still compiles and silently mixes the two values.
     */
    public CustomUI(int topBarColor, int topBarTextColor, int imagesColor, int containerBackgroundColor, int buttonsBackgroundColor, int buttonsTextColor, int messageTextColor, boolean fullWidthButton, String guidanceScreenButtonText, int instructionTextColor, int topBarBackgroundImage, int scannerOverlayColor) {
        this.topBarColor = topBarColor;
        this.topBarTextColor = topBarTextColor;
        this.imagesColor = imagesColor;
        this.containerBackgroundColor = containerBackgroundColor;
        this.buttonsBackgroundColor = buttonsBackgroundColor;
        this.buttonsTextColor = buttonsTextColor;
        this.messageTextColor = messageTextColor;
        this.fullWidthButton = fullWidthButton;
        this.guidanceScreenButtonText = guidanceScreenButtonText;
        this.instructionTextColor = instructionTextColor;
        this.topBarBackgroundImage = topBarBackgroundImage;
        this.scannerOverlayColor = scannerOverlayColor;
    }

    @SerializedName("topBarColor")
    @Expose
    private int topBarColor;
    @SerializedName("topBarTextColor")
    @Expose
    private int topBarTextColor;
    @SerializedName("imagesColor")
    @Expose
    private int imagesColor;
    @SerializedName("containerBackgroundColor")
    @Expose
    private int containerBackgroundColor;
    @SerializedName("buttonsBackgroundColor")
    @Expose
    private int buttonsBackgroundColor;
    @SerializedName("buttonsTextColor")
    @Expose
    private int buttonsTextColor;
    @SerializedName("messageTextColor")
    @Expose
    private int messageTextColor;
    /**
     * This is the only boolean field, and it travels through the Parcel as one byte.
     */
    @SerializedName("fullWidthButton")
    @Expose
    private boolean fullWidthButton;
    @SerializedName("guidanceScreenButtonText")
    @Expose
    private String guidanceScreenButtonText;
    @SerializedName("instructionTextColor")
    @Expose
    private int instructionTextColor;
    @SerializedName("topBarBackgroundImage")
    @Expose
    private int topBarBackgroundImage;
    @SerializedName("scannerOverlayColor")
    @Expose
    private int scannerOverlayColor;

    /**
     * Fields are read in the exact order writeToParcel writes them. In the Parcel,
     * scannerOverlayColor comes before topBarBackgroundImage, which is the reverse of the
     * declaration and constructor order. Reordering only one side would put one int into the other
     * field without any error.
     */
    protected CustomUI(Parcel in) {
        topBarColor = in.readInt();
        topBarTextColor = in.readInt();
        imagesColor = in.readInt();
        containerBackgroundColor = in.readInt();
        buttonsBackgroundColor = in.readInt();
        buttonsTextColor = in.readInt();
        messageTextColor = in.readInt();
        // The byte written is 1 for true and 0 for false. Any non-zero byte reads back as true.
        fullWidthButton = in.readByte() != 0;
        // readString gives back null when null was written, so missing button text survives the
        // round trip.
        guidanceScreenButtonText = in.readString();
        instructionTextColor = in.readInt();
        scannerOverlayColor = in.readInt();
        topBarBackgroundImage = in.readInt();
    }

    /**
     * Android finds this field by the name CREATOR when rebuilding the object. newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<CustomUI> CREATOR = new Creator<CustomUI>() {
        @Override
        public CustomUI createFromParcel(Parcel in) {
            return new CustomUI(in);
        }

        @Override
        public CustomUI[] newArray(int size) {
            return new CustomUI[size];
        }
    };

    /**
     * Copies all twelve values into UICustomization through static calls, so nothing stays tied to
     * this instance. Fields whose JSON keys were absent still pass their Java defaults of 0, false
     * or null.
     */
    public void apply(){
        UICustomization.setTopBarColor(topBarColor);
        UICustomization.setTopbarTextColor(topBarTextColor);
        UICustomization.setImagesColor(imagesColor);
        UICustomization.setContainerBackgroundColor(containerBackgroundColor);
        UICustomization.setButtonsBackgroundColor(buttonsBackgroundColor);
        UICustomization.setButtonsTextColor(buttonsTextColor);
        UICustomization.setMessageTextColor(messageTextColor);
        UICustomization.setFullWidthButtons(fullWidthButton);
        UICustomization.setGuidanceScreenButtonText(guidanceScreenButtonText);
        UICustomization.setInstructionColor(instructionTextColor);
        UICustomization.setBackgroundImage(topBarBackgroundImage);
        UICustomization.setmScannerOverlayColor(scannerOverlayColor);
    }

    /**
     * Returning 0 declares that the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor field for field, including
     * scannerOverlayColor before topBarBackgroundImage.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(topBarColor);
        dest.writeInt(topBarTextColor);
        dest.writeInt(imagesColor);
        dest.writeInt(containerBackgroundColor);
        dest.writeInt(buttonsBackgroundColor);
        dest.writeInt(buttonsTextColor);
        dest.writeInt(messageTextColor);
        dest.writeByte((byte) (fullWidthButton ? 1 : 0));
        dest.writeString(guidanceScreenButtonText);
        dest.writeInt(instructionTextColor);
        dest.writeInt(scannerOverlayColor);
        dest.writeInt(topBarBackgroundImage);
    }
}
