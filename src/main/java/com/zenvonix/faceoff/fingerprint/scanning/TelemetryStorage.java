/*
 * Keeps at most one unsent telemetry batch, as JSON under a single key in private
 * SharedPreferences.
 */
package com.zenvonix.faceoff.fingerprint.scanning;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class TelemetryStorage {
  static void save(Context context, TelemetryRequest request) {
    SharedPreferences settings = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = settings.edit();
    String json = new Gson().toJson(request);
    // Saving replaces any earlier batch rather than merging with it.
    prefsEditor.putString("Telemetries", json);
    // apply updates the in-memory preferences at once and writes to disk in the background.
    prefsEditor.apply();
  }

  static TelemetryRequest load(Context context) {
    SharedPreferences settings = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
    // buildRequest starts a new batch when this returns null.
    String json = settings.getString("Telemetries", "");
    return new Gson().fromJson(json, TelemetryRequest.class);
  }

  static void clear(Context context) {
    SharedPreferences settings = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = settings.edit();
    prefsEditor.remove("Telemetries");
    prefsEditor.apply();
  }

}
