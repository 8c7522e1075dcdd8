/*
 * Holds one telemetry record, made of a timestamp, an event id and a JSON payload string, which
 * Gson writes under these names inside a TelemetryRequest batch.
 */
package com.zenvonix.faceoff.fingerprint.reporting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TelemetryEvent {

    public TelemetryEvent(String timestamp, String eventId, String payload) {
        this.timestamp = timestamp;
        this.eventId = eventId;
        this.payload = payload;
    }

    @SerializedName("timestamp")
    @Expose
    private String timestamp;
    @SerializedName("eventId")
    @Expose
    private String eventId;
    @SerializedName("payload")
    @Expose
    private String payload;


}
