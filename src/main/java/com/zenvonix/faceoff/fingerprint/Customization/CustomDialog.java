/*
 * Holds ten int settings, seven colours and three images, for the dialog options of
 * UICustomization. An instance comes from one of two public constructors, from JSON through Gson
 * using the annotated field names, or from a Parcel written by writeToParcel. No value reaches
 * UICustomization until apply() is called, which passes all ten to its static setters. Those
 * setters are static, so every instance applies to the same shared UICustomization state.
 */
package com.zenvonix.faceoff.fingerprint.Customization;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veridiumid.sdk.fourfexport.defaultui.activity.UICustomization;

public class CustomDialog implements Parcelable {

    @SerializedName("dialogBackgroundColor")
    @Expose
    private int dialogBackgroundColor;
    @SerializedName("dialogTitleColor")
    @Expose
    private int dialogTitleColor;
    @SerializedName("dialogMessageColor")
    @Expose
    private int dialogMessageColor;
    @SerializedName("dialogImageBackgroundColor")
    @Expose
    private int dialogImageBackgroundColor;
    @SerializedName("dialogImageForegroundColor")
    @Expose
    private int dialogImageForegroundColor;
    @SerializedName("dialogButtonBackgroundColor")
    @Expose
    private int dialogButtonBackgroundColor;
    @SerializedName("dialogButtonTextColor")
    @Expose
    private int dialogButtonTextColor;
    /**
     * The three image fields are ints like the colours. The seven-colour constructor sets them to
     * -1, and only the image constructor takes caller values for them.
     */
    @SerializedName("dialogSuccessImage")
    @Expose
    private int dialogSuccessImage;
    @SerializedName("dialogSwitchHandImage")
    @Expose
    private int dialogSwitchHandImage;
    @SerializedName("dialogErrorImage")
    @Expose
    private int dialogErrorImage;

    /**
     * The parameter order differs from the field order: the button colours come before the image
     * colours. Every parameter is an int, so swapped arguments still compile. This overload sets
     * all three images to -1.
     */
    public CustomDialog(int dialogBgColor, int dialogTitleColor, int dialogMessageColor, int dialogButtonBackgroundColor, int dialogButtonTextColor, int dialogImageBackgroundColor, int dialogImageForegroundColor) {
        this.dialogBackgroundColor = dialogBgColor;
        this.dialogTitleColor = dialogTitleColor;
        this.dialogMessageColor = dialogMessageColor;
        this.dialogImageBackgroundColor = dialogImageBackgroundColor;
        this.dialogImageForegroundColor = dialogImageForegroundColor;
        this.dialogButtonBackgroundColor = dialogButtonBackgroundColor;
        this.dialogButtonTextColor = dialogButtonTextColor;
        this.dialogSuccessImage = -1;
        this.dialogSwitchHandImage = -1;
        this.dialogErrorImage = -1;
    }



    /**
     * This overload takes the three images instead of the image colours.
     * dialogImageBackgroundColor and dialogImageForegroundColor keep the int default of 0.
     */
    public CustomDialog(int dialogBgColor, int dialogTitleColor, int dialogMsgColor, int dialogButtonBgColor, int dialogButtonTextColor, int dialogSuccessImage, int dialogSwitchHandImage, int dialogErrorImage) {
        this.dialogBackgroundColor = dialogBgColor;
        this.dialogTitleColor = dialogTitleColor;
        this.dialogMessageColor = dialogMsgColor;
        this.dialogButtonBackgroundColor = dialogButtonBgColor;
        this.dialogButtonTextColor = dialogButtonTextColor;
        this.dialogSuccessImage = dialogSuccessImage;
        this.dialogSwitchHandImage = dialogSwitchHandImage;
        this.dialogErrorImage = dialogErrorImage;
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them. Add, remove or reorder a
     * field in both places together. Otherwise every later value lands in the wrong field, and
     * because all ten are ints, nothing fails.
     */
    protected CustomDialog(Parcel in) {
        // Example: an instance built with the image constructor writes 0 for both image colours,
        // so the fourth and fifth reads here give 0 back.
        dialogBackgroundColor = in.readInt();
        dialogTitleColor = in.readInt();
        dialogMessageColor = in.readInt();
        dialogImageBackgroundColor = in.readInt();
        dialogImageForegroundColor = in.readInt();
        dialogButtonBackgroundColor = in.readInt();
        dialogButtonTextColor = in.readInt();
        dialogSuccessImage = in.readInt();
        dialogSwitchHandImage = in.readInt();
        dialogErrorImage = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel. createFromParcel hands off to the
     * Parcel constructor, and newArray returns an array of the requested size whose entries are
     * all null.
     */
    public static final Creator<CustomDialog> CREATOR = new Creator<CustomDialog>() {
        @Override
        public CustomDialog createFromParcel(Parcel in) {
            return new CustomDialog(in);
        }

        @Override
        public CustomDialog[] newArray(int size) {
            return new CustomDialog[size];
        }
    };

    /**
     * Copies all ten values into UICustomization's static setters, including any -1 images or 0
     * colours.
     */
    public void apply(){
        // Each setter receives its field unchanged. The image constructor leaves both image
        // colours at 0, so an instance built that way sends 0 to setDialogImageBackgroundColor and
        // setDialogImageForegroundColor.
        UICustomization.setDialogBackgroundColor(dialogBackgroundColor);
        UICustomization.setDialogTitleColor(dialogTitleColor);
        UICustomization.setDialogMessageColor(dialogMessageColor);
        UICustomization.setDialogImageBackgroundColor(dialogImageBackgroundColor);
        UICustomization.setDialogImageForegroundColor(dialogImageForegroundColor);
        UICustomization.setDialogButtonBackgroundColor(dialogButtonBackgroundColor);
        UICustomization.setDialogButtonTextColor(dialogButtonTextColor);
        UICustomization.setDialogSuccessImage(dialogSuccessImage);
        UICustomization.setDialogSwitchHandImage(dialogSwitchHandImage);
        UICustomization.setDialogErrorImage(dialogErrorImage);
    }

    /**
     * Returns 0 because only ints are written, so the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ten ints in field declaration order, which is the order the Parcel constructor
     * reads them back; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dialogBackgroundColor);
        dest.writeInt(dialogTitleColor);
        dest.writeInt(dialogMessageColor);
        dest.writeInt(dialogImageBackgroundColor);
        dest.writeInt(dialogImageForegroundColor);
        dest.writeInt(dialogButtonBackgroundColor);
        dest.writeInt(dialogButtonTextColor);
        dest.writeInt(dialogSuccessImage);
        dest.writeInt(dialogSwitchHandImage);
        dest.writeInt(dialogErrorImage);
    }
}
