package com.zenvonix.faceoff.fingerprint;

/**
 * Single static logging entry point; every message passed in is discarded.
 */
public class Logger {

    // Logging is a no-op in this build
    public static void log(String message) {
    }

}
