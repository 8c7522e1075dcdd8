/*
 * Holds a time-server reply filled by Gson from the currentDateTime and timeZoneName keys, and
 * turns it into a Date using the shared Logger.serverDateFormat.
 */
package com.zenvonix.faceoff.fingerprint.licensing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenvonix.faceoff.fingerprint.Logger;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public class TimeResponse {
    @SerializedName("currentDateTime")
    @Expose
    private String currentDateTime;
    @SerializedName("timeZoneName")
    @Expose
    private String timeZoneName;

    public String getCurrentDateTime() {
        return currentDateTime;
    }

    public Date getParsedDateTime() throws ParseException {
        // The zone is set before parsing so the text is read in the server's zone; an unknown zone
        // name falls back to GMT. The formatter is then put back to the default zone for its other
        // users.
        Logger.serverDateFormat.setTimeZone(TimeZone.getTimeZone(getTimeZoneName()));
        Date date = Logger.serverDateFormat.parse(this.currentDateTime);
        Logger.serverDateFormat.setTimeZone(TimeZone.getDefault());
        String d = Logger.serverDateFormat.format(date);
        return Logger.serverDateFormat.parse(d);

    }

    public String getTimeZoneName() {
        return timeZoneName;
    }
}
