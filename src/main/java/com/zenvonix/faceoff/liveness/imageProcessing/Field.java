/*
 * Models one named value found by OCR as a pair of nullable strings, filled by Gson from JSON and
 * written to a Parcel so a list of them can travel inside OcrResponse.
 */
package com.zenvonix.faceoff.liveness.imageProcessing;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * OCR field data model
 */

public class Field implements Parcelable {
    @SerializedName("name")
    @Expose
    @Nullable
    private String name;
    @SerializedName("value")
    @Expose
    @Nullable
    private String value;
    /**
     * Android looks up this static CREATOR by reflection when it meets a Field while reading a
     * parcel, as the readList call in OcrResponse does.
     */
    public final static Parcelable.Creator<Field> CREATOR = new Creator<Field>() {
        @Override
        public Field createFromParcel(Parcel parcel) {
            return new Field(parcel);
        }

        @Override
        public Field[] newArray(int size) {
            return new Field[size];
        }
    };

    /**
     * Reads name, then value, matching writeToParcel.
     */
    protected Field(Parcel parcel) {
        this.name = (String) parcel.readValue(String.class.getClassLoader());
        this.value = (String) parcel.readValue(String.class.getClassLoader());
    }
    public Field() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(name);
        dest.writeValue(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
