/*
 * Records the outcome of one fingerprint operation together with the configuration it ran under,
 * as a flat object for Gson to serialize; the constructor copies every value once, and there are
 * no setters or getters.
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
    private boolean packPng;


    /**
     * Both arguments are dereferenced right away, and the getFingers and getLiveness results are
     * too, so any of these being null throws NullPointerException.
     */
    public FingerprintReport(FingerprintResponse.Response response, FingerprintConfig config){
        this.responseCode = response.getResponseCode();
        this.responseMessage = response.getResponseMessage();
        // Fingers are kept as their toString text and liveness as its enum constant name, so the
        // JSON shows whatever those produce.
        this.fingers = config.getFingers().toString();
        this.liveness = config.getLiveness().name();
        this.packPng  = config.getPackPng();

    }
}
