/*
 * Holds a capture result's list of Fingerprint entries plus an integer status. Gson fills them
 * from the "Fingerprints" and "Status" keys, and they cross a Parcel as a list followed by an int.
 */
package com.zenvonix.faceoff.fingerprint.FingerprintHelpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Fingerprints implements Parcelable {

    @SerializedName("Fingerprints")
    @Expose
    private List<Fingerprint> fingerprints = null;
    @SerializedName("Status")
    @Expose
    private int status;

    protected Fingerprints(Parcel in) {
        // A fresh list is created before readList fills it, so a restored object never holds null
        // here. Each element is rebuilt from its type tag using Fingerprint's loader.
        fingerprints = new ArrayList<>();
        in.readList(fingerprints,Fingerprint.class.getClassLoader());
        status = in.readInt();
    }

    public Fingerprints() {
    }

    public static final Creator<Fingerprints> CREATOR = new Creator<Fingerprints>() {
        @Override
        public Fingerprints createFromParcel(Parcel in) {
            return new Fingerprints(in);
        }

        @Override
        public Fingerprints[] newArray(int size) {
            return new Fingerprints[size];
        }
    };

    public List<Fingerprint> getFingerprints() {
        return fingerprints;
    }

    public void setFingerprints(List<Fingerprint> fingerprints) {
        this.fingerprints = fingerprints;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores a type tag per element and calls each Fingerprint's own writeToParcel.
        dest.writeList(fingerprints);
        dest.writeInt(status);
    }
}
