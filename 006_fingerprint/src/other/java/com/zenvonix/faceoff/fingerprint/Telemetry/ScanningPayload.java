/*
 * Captures one fingerprint scan result for telemetry: the response code and messages from
 * FingerprintResponse.Response, the configured fingers and PNG packing from FingerprintConfig,
 * liveness settings from the static ExportConfig, and device details from android.os.Build. Every
 * value is read once in the constructor, and TelemetryHelper.trackScanning serializes the object
 * under the @SerializedName keys and sends it with event code 202.
 */
package com.zenvonix.faceoff.fingerprint.Telemetry;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenvonix.faceoff.fingerprint.FingerprintConfig;
import com.zenvonix.faceoff.fingerprint.FingerprintResponse;
import com.veridiumid.sdk.fourf.ExportConfig;

public class ScanningPayload {
    @SerializedName("responseCode")
    @Expose
    private int responseCode;

    @SerializedName("responseMessage")
    @Expose
    private String responseMessage;

    @SerializedName("fingers")
    @Expose
    private String fingers;

    @SerializedName("liveness")
    @Expose
    private boolean liveness;

    @SerializedName("isPackPng")
    @Expose
    private boolean isPackPng;

    @SerializedName("deviceManufacturer")
    @Expose
    private String deviceManufacturer;

    @SerializedName("deviceModel")
    @Expose
    private String deviceModel;

    @SerializedName("androidOsAndSdkVersion")
    @Expose
    private String androidOsAndSdkVersion;

    @SerializedName("fingerprintSdkVersion")
    @Expose
    private String fingerprintSdkVersion;

    @SerializedName("veridiumErrorCode")
    @Expose
    private int veridiumErrorCode;

    @SerializedName("veridiumErrorMessage")
    @Expose
    private String veridiumErrorMessage;

    @SerializedName("livenessFactor")
    @Expose
    private int livenessFactor;

    public ScanningPayload(FingerprintResponse.Response response, FingerprintConfig fingerConfig) {
        this.responseCode = response.getResponseCode();
        this.responseMessage = response.getResponseMessage();
        this.fingers = fingerConfig.getFingers().toString();
        // Liveness comes from global ExportConfig state, not from fingerConfig, so it reflects
        // whatever ExportConfig holds when this payload is built.
        this.liveness = ExportConfig.getUseLiveness();
        this.isPackPng = fingerConfig.isPackPng();
        this.deviceManufacturer = Build.MANUFACTURER;
        this.deviceModel = Build.MODEL;
        // Release R and API level N give "Android R (SDK Version N)".
        this.androidOsAndSdkVersion = "Android " + Build.VERSION.RELEASE + " (SDK Version " + Build.VERSION.SDK_INT + ")";
        // A fixed literal rather than a value read at run time.
        this.fingerprintSdkVersion = "0.8.16";
        this.veridiumErrorCode = response.getVeridiumErrorCode();
        this.veridiumErrorMessage = response.getVeridiumErrorMessage();
        // Integer.parseInt throws NumberFormatException if the liveness factor string is null or
        // not a whole number, and the constructor fails with it.
        this.livenessFactor = Integer.parseInt(ExportConfig.getLivenessFactor());

    }

}
