/*
 * Batch sent to the analytics endpoint: app and device header fields plus the list of pending
 * events. The same form is stored by TelemetryStorage.
 */
package com.zenvonix.faceoff.fingerprint.scanning;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TelemetryRequest {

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

    @SerializedName("telemetries")
    @Expose
    private List<TelemetryEvent> telemetries = null;

    public TelemetryRequest(String packageId, String uuid, String licenseKey, List<TelemetryEvent> telemetries) {
        this.packageId = packageId;
        this.uuid = uuid;
        // Platform name and SDK level are filled in at construction, and a batch loaded from
        // storage keeps the values it was saved with.
        this.platform = "Android";
        this.platformVersion = Build.VERSION.SDK_INT;
        this.licenseKey = licenseKey;
        this.telemetries = telemetries;
    }

    /**
     * Returns the live list, so buildRequest appends to it in place.
     */
    public List<TelemetryEvent> getTelemetries() {
        return telemetries;
    }
}
