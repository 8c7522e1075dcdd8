package com.zenvonix.faceoff.fingerprint;

/**
 * log accepts any string, including null, and has no effect.
 */
public class MessageLogger {
    // Logging is disabled; messages are discarded
    public static void log(String message) {
    }
}
