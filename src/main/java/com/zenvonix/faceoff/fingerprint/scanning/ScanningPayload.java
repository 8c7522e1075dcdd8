/*
 * Summarizes one scan for telemetry by copying the response code and message plus the scan
 * settings from the configuration. trackScan serializes it into an event with id 202.
 */
package com.zenvonix.faceoff.fingerprint.scanning;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenvonix.faceoff.fingerprint.FingerprintConfig;
import com.zenvonix.faceoff.fingerprint.FingerprintResponse;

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

  public ScanningPayload(FingerprintResponse.Response response, FingerprintConfig config) {
    this.responseCode = response.getResponseCode();
    this.responseMessage = response.getResponseMessage();
    // The finger selection is sent as its toString text, so its format depends on that type.
    this.fingers = config.getFingers().toString();
    this.liveness = config.isLiveness();
    this.isPackPng = config.isPackPng();
  }

}
