/*
 * One timestamped telemetry event, made of an event id chosen by the caller and a payload that is
 * already a JSON string. It is sent as part of a TelemetryRequest batch.
 */
package com.zenvonix.faceoff.fingerprint.scanning;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TelemetryEvent {
  @SerializedName("timestamp")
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
