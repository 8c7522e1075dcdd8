/*
 * Holds one license, decoded from a pipe-separated payload or read by Gson through its
 * SerializedName fields. Its getters expose the status and the two timestamps that the licensing
 * checks use.
 */
package com.zenvonix.faceoff.fingerprint.licensing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenvonix.faceoff.fingerprint.FingerprintConstants;

import java.text.ParseException;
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
     * Expects at least six fields in this order: status, message, package name, uuid, check time
     * and expiry time. If either date fails to parse, both timestamps become null, which makes the
     * validity and grace checks return false.
     */
    public License(String[] payload) {
        try {
            this.status = payload[0];
            this.message = payload[1];
            this.packageName = payload[2];
            this.uuid = payload[3];
            this.checkTimestamp = FingerprintConstants.DATE_PARSER.parse(payload[4]);
            this.expiryTimestamp = FingerprintConstants.DATE_PARSER.parse(payload[5]);
        } catch (ParseException e) {
            this.checkTimestamp = null;
            this.expiryTimestamp = null;
            e.printStackTrace();
        }
    }

    public License() { }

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
