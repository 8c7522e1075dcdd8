/*
 * Reports one fingerprint capture to Google Analytics as a single event that carries the
 * configured finger choice, the liveness setting and the response tag.
 */
package com.zenvonix.faceoff.fingerprint;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsHelper {
    /**
     * Code to send the metric of this capture
     */
    public static void track(Activity activity, FingerprintResponse response, FingerprintConfig config) {
        // The cast requires the activity's application to be a FaceoffApplication, or it throws
        // ClassCastException.
        FaceoffApplication application = (FaceoffApplication) activity.getApplication();
        Tracker tracker = application.getDefaultTracker();
        tracker.setAppId(activity.getApplicationContext().getPackageName());

        Log.d("Jordan", "Going to track...");
        // Fingers is sent as the enum constant's name and Liveness through String.valueOf, so
        // every field goes out as a string.
        tracker.send(new HitBuilders.EventBuilder()
                .set("Fingers", config.getFingers().name())
                .set("Liveness", String.valueOf(config.getLiveness()))
                .set("Response", response.getResponse().getResponseTag()).build());
        Log.d("Jordan", "Done tracking!");
    }
}
