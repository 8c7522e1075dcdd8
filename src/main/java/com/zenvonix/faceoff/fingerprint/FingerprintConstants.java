/*
 * Holds one output formatter and one separate parser with the same pattern, plus the manifest
 * meta-data key. Neither pattern names a zone, so both use the default time zone.
 */
package com.zenvonix.faceoff.fingerprint;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared values of the fingerprint licence and telemetry code: the timestamp format they send,
 * the parser for the dates in a licence payload, and the manifest meta-data key of the API key.
 */
public class FingerprintConstants {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static final SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static final String API_KEY_META_DATA = "com.zenvonix.faceoff.API_KEY";
}
