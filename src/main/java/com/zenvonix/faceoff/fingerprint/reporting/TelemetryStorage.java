/*
 * Persists one pending TelemetryRequest as JSON under the key Telemetries in the private
 * preferences file PREF. save replaces whatever was stored, load turns it back into an object, and
 * clear deletes it.
 */
package com.zenvonix.faceoff.fingerprint.reporting;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class TelemetryStorage {

    static void save(Context context, TelemetryRequest telemetryRequest){

        SharedPreferences settings = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();

        Gson gson = new Gson();
        String json = gson.toJson(telemetryRequest);
        prefsEditor.putString("Telemetries",json);
        prefsEditor.apply();
    }

    static TelemetryRequest load(Context context){
        SharedPreferences settings = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        String json = settings.getString("Telemetries","");
        // When nothing is stored, the empty default string makes Gson return null, which
        // TelemetryTracker reads as no pending batch.
        return new Gson().fromJson(json, TelemetryRequest.class);
    }

    static void clear(Context context){
        SharedPreferences settings = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.remove("Telemetries");
        prefsEditor.apply();
    }
}
