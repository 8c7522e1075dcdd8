/*
 * Gson model of one telemetry batch: package id, device id and the list of events. It is both the
 * request body and the stored backlog.
 */
package com.zenvonix.faceoff.fingerprint.telemetry;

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

  @SerializedName("telemetries")
  @Expose
  private List<TelemetryEvent> telemetries = null;

  public TelemetryPayload() {

  }

  public void setPackageId(String packageId) {
    this.packageId = packageId;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public List<TelemetryEvent> getTelemetries() {
    return telemetries;
  }

  public void setTelemetries(List<TelemetryEvent> telemetries) {
    this.telemetries = telemetries;
  }
}
