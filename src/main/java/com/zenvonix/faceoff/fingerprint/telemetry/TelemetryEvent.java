/*
 * One tracked event, written by Gson under the annotated keys when a payload is sent or stored. It
 * has no getters, so its fields are read only through serialization.
 */
package com.zenvonix.faceoff.fingerprint.telemetry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TelemetryEvent {
  @SerializedName("timestramp")
  @Expose
  private String timestamp;

  @SerializedName("eventId")
  @Expose
  private String eventId;

  @SerializedName("payload")
  @Expose
  private String payload;

  public TelemetryEvent(String timestamp, String eventId, String payload) {
    this.timestamp = timestamp;
    this.eventId = eventId;
    this.payload = payload;
  }
}
