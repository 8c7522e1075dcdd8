package com.zenvonix.faceoff.liveness;

/**
 * Every call is discarded, including the null-overlay checks in the activity.
 */
public class DebugLog {
    // Intentionally a no-op.
    public static void log(String text) {}
}
