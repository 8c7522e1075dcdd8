/*
 * Carries three font resource ids, for the capture UI's title, message and button text, so they
 * can cross an Intent as a Parcelable; apply then pushes them into UICustomization's static
 * settings. The ids are fixed at construction and only read after that.
 */
package com.zenvonix.faceoff.fingerprint.Customization;

import android.os.Parcel;
import android.os.Parcelable;

import com.veridiumid.sdk.fourfexport.defaultui.activity.UICustomization;

/**
 * Font resources of the capture UI; 0 keeps the SDK's own font.
 */
public class CustomFontFamily implements Parcelable {

    private int titleFont;
    private int messageFont;
    private int buttonFont;

    public CustomFontFamily(int titleFont, int messageFont, int buttonFont) {
        this.titleFont = titleFont;
        this.messageFont = messageFont;
        this.buttonFont = buttonFont;
    }

    /**
     * Reads in the order writeToParcel wrote: title, message, button. Changing one order without
     * the other swaps the fonts.
     */
    protected CustomFontFamily(Parcel in) {
        titleFont = in.readInt();
        messageFont = in.readInt();
        buttonFont = in.readInt();
    }

    public static final Creator<CustomFontFamily> CREATOR = new Creator<CustomFontFamily>() {
        @Override
        public CustomFontFamily createFromParcel(Parcel in) {
            return new CustomFontFamily(in);
        }

        @Override
        public CustomFontFamily[] newArray(int size) {
            return new CustomFontFamily[size];
        }
    };

    /**
     * Sets all three values on every call, so the last apply wins.
     */
    public void apply() {
        UICustomization.setTitleFont(titleFont);
        UICustomization.setMessageFont(messageFont);
        UICustomization.setButtonFont(buttonFont);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleFont);
        dest.writeInt(messageFont);
        dest.writeInt(buttonFont);
    }
}
