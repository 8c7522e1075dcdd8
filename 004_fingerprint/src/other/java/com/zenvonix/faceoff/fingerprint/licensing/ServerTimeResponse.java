/*
 * Gson model of the time service reply. It turns the reply's date-time text and zone name into the
 * Date that license checks treat as the current time.
 */
package com.zenvonix.faceoff.fingerprint.licensing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenvonix.faceoff.fingerprint.AppLog;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public class ServerTimeResponse {

    @SerializedName("currentDateTime")
    @Expose
    private String dateTime;
    @SerializedName("timeZoneName")
    @Expose
    private String timeZoneName;

    public String getDateTime() {
        return dateTime;
    }

    public Date getParsedDate() throws ParseException {
        // Parses the text in the reply's zone, then formats and reparses it in the device zone.
        // The result is the same instant at the format's precision, and the shared format is left
        // on the default zone. An unknown zone name is treated as GMT.
        AppLog.LOCAL_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone(getTimeZoneName()));
        Date parse = AppLog.LOCAL_DATE_FORMAT.parse(dateTime);
        AppLog.LOCAL_DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        return AppLog.LOCAL_DATE_FORMAT.parse(AppLog.LOCAL_DATE_FORMAT.format(parse));
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }

}
