/*
 * Bundles a batch of TelemetryEvent records with identifying metadata into one object for Gson to
 * serialize under the @SerializedName keys; platform fields come from the running device, not the
 * caller.
 */
package com.zenvonix.faceoff.fingerprint.telemetry;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TelemetryPayload {
    @SerializedName("packageId")
    @Expose
    private String packageId;
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("platform")
    @Expose
    private String platform;
    @SerializedName("platformVersion")
    @Expose
    private int platformVersion;
    @SerializedName("licenseKey")
    @Expose
    private String licenseKey;
    /**
     * The null initializer is always overwritten by the constructor, so this stays null only when
     * a null list is passed.
     */
    @SerializedName("telemetries")
    @Expose
    private List<TelemetryEvent> telemetries = null;


    public TelemetryPayload(String packageId, String uuid, String licenseKey, List<TelemetryEvent> telemetries) {
        this.packageId = packageId;
        this.uuid = uuid;
        // Platform is fixed text, and platformVersion is the device API level read at construction
        // time.
        this.platform = "Android";
        this.platformVersion = Build.VERSION.SDK_INT;
        this.licenseKey = licenseKey;
        // The list is stored as given, and getTelemetries returns that same reference, so later
        // changes to it appear in the payload.
        this.telemetries = telemetries;
    }



    public List<TelemetryEvent> getTelemetries() {
        return telemetries;
    }

}
