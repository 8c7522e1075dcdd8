/*
 * Keeps at most one pending TelemetryRequest as a JSON string under a single key in the private
 * "PREF" preferences file, so a batch that failed to send survives until the next attempt.
 * TelemetryHelper saves, reads and removes it.
 */
package com.zenvonix.faceoff.fingerprint.Telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SharedPreferenceHelper {
    private static final String PREF_FILE = "PREF";
    private static final String TELEMETRIES = "Telemetries";

    static void setSharedPreferenceTelemetryRequest(Context context, TelemetryRequest telemetryRequest) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TELEMETRIES, new Gson().toJson(telemetryRequest)); // Storing string
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    static TelemetryRequest getSharedPreferenceTelemetryRequest(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(TELEMETRIES, "");
        // When the key is absent the default is passed to Gson, which returns null for empty
        // input, and getTelemetryRequest then starts a new batch.
        return new Gson().fromJson(json, TelemetryRequest.class);
    }

    static void removeSharedPreferenceTelemetryRequest(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(TELEMETRIES);
        editor.apply();
    }

}
