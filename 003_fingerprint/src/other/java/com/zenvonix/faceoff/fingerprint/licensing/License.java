/*
 * Holds a license either decoded from a pipe-split string or deserialized by Gson. It keeps the
 * status, message, package, uuid, and the check and expiry times that LicensingHelper compares
 * against the current time.
 */
package com.zenvonix.faceoff.fingerprint.licensing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenvonix.faceoff.fingerprint.Constants;

import java.text.ParseException;
import java.util.Calendar;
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
     * Expects at least six fields in this order: status, message, package, uuid, check time and
     * expiry time. If either time fails to parse, the check time becomes now and the expiry three
     * days later. For example, a failure at noon yields an expiry at noon three days on.
     */
    public License(String[] parts) {
        try {
            status = parts[0];
            message = parts[1];
            packageName = parts[2];
            uuid = parts[3];
            checkTimestamp = Constants.TIMESTAMP_FORMAT.parse(parts[4]);
            expiryTimestamp = Constants.TIMESTAMP_FORMAT.parse(parts[5]);
        } catch (ParseException e) {
            checkTimestamp = new Date();

            Calendar cal = Calendar.getInstance();
            cal.setTime(checkTimestamp);
            cal.add(Calendar.DATE, 3);

            expiryTimestamp = cal.getTime();

            e.printStackTrace();
        }
    }

    /**
     * Leaves every field null; checkLicense returns such an instance when the native library
     * failed to load.
     */
    public License() {}

    public Date getCheckTimestamp() {
        return checkTimestamp;
    }

    public Date getExpiryTimestamp() {
        return expiryTimestamp;
    }
}
