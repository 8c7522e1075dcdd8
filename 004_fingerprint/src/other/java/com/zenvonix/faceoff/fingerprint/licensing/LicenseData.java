/*
 * Parses a pipe-separated license string into package, device, type, signature, start date and end
 * date. Only the two dates are exposed, and they are what the validity check uses.
 */
package com.zenvonix.faceoff.fingerprint.licensing;

import com.zenvonix.faceoff.fingerprint.AppLog;

import java.text.ParseException;
import java.util.Date;

public class LicenseData {

    private String packageName;
    private String deviceId;
    private String licenseType;
    private String signature;
    private Date startDate;
    private Date endDate;

    public LicenseData(String licenseString) {
        // params[4] = DateTime Start
        // params[5] = DateTime End

        try {
            // Fields come in a fixed order, e.g. "pkg|dev|type|sig|start|end" gives six parts.
            // Parts 4 and 5 must match the server date format; a parse failure is only printed,
            // which leaves the unparsed dates null.
            String[] parms = licenseString.split("\\|");
            this.packageName = parms[0];
            this.deviceId = parms[1];
            this.licenseType = parms[2];
            this.signature = parms[3];
            this.startDate = AppLog.SERVER_DATE_FORMAT.parse(parms[4]);
            this.endDate = AppLog.SERVER_DATE_FORMAT.parse(parms[5]);
        } catch (ParseException e){
            e.printStackTrace();
        }

    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
