/*
 * Describes one telemetry batch as Gson serialises it: the app package, the device id, the fixed
 * platform "Android", the SDK level at construction, the license key and the list of events.
 */
package com.zenvonix.faceoff.fingerprint.reporting;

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
        this.platform = "Android";
        this.platformVersion = Build.VERSION.SDK_INT;
        this.licenseKey = licenseKey;
        // The list is kept, not copied, so events added through getTelemetries go straight into
        // this batch.
        this.telemetries = telemetries;
    }

    public List<TelemetryEvent> getTelemetries() {
        return telemetries;
    }
}
