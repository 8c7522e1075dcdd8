/*
 * Persists the telemetry backlog as a single JSON string under "Telemetries" in the private "PREF"
 * preferences.
 */
package com.zenvonix.faceoff.fingerprint.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class TelemetryStorage {
  static void saveTelemetry(Context context, TelemetryPayload payload) {
    SharedPreferences sharedpreferences = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedpreferences.edit();
    // Saving null writes the JSON text "null", which loads back as null, the same as the empty
    // default when nothing was stored. commit writes synchronously.
    editor.putString("Telemetries", new Gson().toJson(payload));
    editor.commit();
  }

  static TelemetryPayload loadTelemetry(Context context) {
    SharedPreferences sharedpreferences = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
    String payloadJsonString = sharedpreferences.getString("Telemetries", "");
    return new Gson().fromJson(payloadJsonString, TelemetryPayload.class);
  }
}
