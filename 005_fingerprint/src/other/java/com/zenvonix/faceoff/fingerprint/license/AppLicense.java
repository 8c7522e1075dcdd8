/*
 * Holds one app license, a package name and an expiry date. It is filled either by Gson through
 * the annotated fields or from a two-element string array whose second entry is parsed with
 * LicenseConfig.DATE_FORMAT.
 */
package com.zenvonix.faceoff.fingerprint.license;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenvonix.faceoff.fingerprint.LicenseConfig;

import java.text.ParseException;
import java.util.Date;

public class AppLicense {

    @SerializedName("packageName")
    @Expose
    private String packageName;
    @SerializedName("expiryTimestamp")
    @Expose
    private Date expiryDate;

    /**
     * Takes data[0] as the package name and data[1] as the date text. If parsing fails, the trace
     * is printed and expiryDate stays null. An array shorter than two throws
     * ArrayIndexOutOfBoundsException, which is not caught here.
     */
    public AppLicense(String[] data) {
        try {
            this.packageName = data[0];
            this.expiryDate = LicenseConfig.DATE_FORMAT.parse(data[1]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public AppLicense() {
    }

    public String getPackageName() {
        return packageName;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }
}
