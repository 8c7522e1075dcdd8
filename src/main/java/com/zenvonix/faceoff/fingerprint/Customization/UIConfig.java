/*
 * Bundles a CustomUI, a CustomDialog and a CustomFontFamily so that one Parcelable carries the
 * whole visual setup and one apply call pushes all three. Parceling delegates to each part's own
 * Parcelable code, and the parts are written and read in the same order.
 */
package com.zenvonix.faceoff.fingerprint.Customization;

import android.os.Parcel;
import android.os.Parcelable;

public class UIConfig implements Parcelable {

    private CustomUI customUI;
    private CustomDialog customDialog;
    private CustomFontFamily customFontFamily;

    public UIConfig(CustomUI customUI, CustomDialog customDialog, CustomFontFamily customFontFamily) {
        this.customUI = customUI;
        this.customDialog = customDialog;
        this.customFontFamily = customFontFamily;
    }

    protected UIConfig(Parcel in) {
        customUI = in.readParcelable(CustomUI.class.getClassLoader());
        customDialog = in.readParcelable(CustomDialog.class.getClassLoader());
        customFontFamily = in.readParcelable(CustomDialog.class.getClassLoader());
    }

    public static final Creator<UIConfig> CREATOR = new Creator<UIConfig>() {
        @Override
        public UIConfig createFromParcel(Parcel in) {
            return new UIConfig(in);
        }

        @Override
        public UIConfig[] newArray(int size) {
            return new UIConfig[size];
        }
    };

    /**
     * Runs the parts in a fixed order: UI, then dialog, then font. A null part throws
     * NullPointerException at its call, after the earlier parts have already been applied.
     */
    public void apply(){

        customUI.apply();
        customDialog.apply();
        customFontFamily.apply();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeParcelable stores the class name before the contents, so readParcelable can rebuild
        // the right type. A null part is written as null and read back as null.
        parcel.writeParcelable(customUI, flags);
        parcel.writeParcelable(customDialog, flags);
        parcel.writeParcelable(customFontFamily, flags);
    }
}
