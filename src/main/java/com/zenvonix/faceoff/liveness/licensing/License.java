/*
 * Turns a decoded license record, a string array of status, message, package name, id and two
 * timestamps, into an object with JSON names for Gson. Only the status and the two dates are
 * readable, and the dates are parsed with the shared format in LivenessConfig2.
 */
package com.zenvonix.faceoff.liveness.licensing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenvonix.faceoff.liveness.LivenessConfig2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class License {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("packageName")
    @Expose
    private String packageName;
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("checkTimestamp")
    @Expose
    private Date checkTimestamp;
    @SerializedName("expiryTimestamp")
    @Expose
    private Date expiryTimestamp;

    /**
     * Model class for License
     *
     */

    public License(String[] licenseData) {
        // Needs at least six entries, indexes 0 to 5.
        try {
            status = licenseData[0];
            message = licenseData[1];
            packageName = licenseData[2];
            uuid = licenseData[3];
            SimpleDateFormat dateFormat = LivenessConfig2.licenseDateFormat;
            checkTimestamp = dateFormat.parse(licenseData[4]);
            expiryTimestamp = dateFormat.parse(licenseData[5]);
        } catch (ParseException e) {
            // Both dates are cleared together, so a record with a good check date but a bad expiry
            // is not left half dated; isLicenseValid then rejects it.
            checkTimestamp = null;
            expiryTimestamp = null;
            e.printStackTrace();
        }
    }

    public String getStatus() {
        return status;
    }

    public Date getCheckTimestamp() {
        return checkTimestamp;
    }

    public Date getExpiryTimestamp() {
        return expiryTimestamp;
    }
}
