/*
 * Holds the outcome of one fingerprint operation and the capture settings that were in use, as a
 * Gson payload that TelemetryClient.sendFingerprintReport posts under event code "202".
 */
package com.zenvonix.faceoff.fingerprint.telemetry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenvonix.faceoff.fingerprint.FingerprintConfig;
import com.zenvonix.faceoff.fingerprint.FingerprintResponse;

public class FingerprintReport {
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
    private String liveness;

    @SerializedName("isPackPng")
    @Expose
    private boolean isPackPng;

    @SerializedName("platform")
    @Expose
    private String platform;

    /**
     * Copies code and message from the response, turns the finger selection into text with
     * toString and the liveness setting with name(), and sets platform to "Android"; both
     * arguments are dereferenced, so neither may be null.
     */
    public FingerprintReport(FingerprintResponse.Response response, FingerprintConfig config) {
        this.responseCode = response.getResponseCode();
        this.responseMessage = response.getResponseMessage();
        this.fingers = config.getFingers().toString();
        this.liveness = config.getLiveness().name();
        this.isPackPng = config.isPackPng();
        this.platform = "Android";
    }
}
