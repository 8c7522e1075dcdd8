/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk.model.biometrics.results;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veridiumid.sdk.model.biometrics.results.handling.IBiometricResultsHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a capture screen's result to the handler: RESULT_OK with the templates per tag, the
 * user's cancel, a failed capture, or an SDK error with its text.
 */
public class BiometricResultsParser {
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_ERROR = 3;
    public static final String EXTRA_RESULTS = "biometric_results";
    public static final String EXTRA_ERROR = "biometric_error";

    public static void parse(int resultCode, Intent data, IBiometricResultsHandler handler) {
        if (resultCode == Activity.RESULT_OK) {
            Map<String, byte[][]> results = new HashMap<>();
            Bundle bundle = data == null ? null : data.getBundleExtra(EXTRA_RESULTS);
            if (bundle != null) {
                for (String tag : bundle.keySet()) results.put(tag, new byte[][]{bundle.getByteArray(tag)});
            }
            handler.handleSuccess(results);
        } else if (resultCode == RESULT_FAILED) {
            handler.handleFailure();
        } else if (resultCode == RESULT_ERROR) {
            handler.handleError(data == null ? null : data.getStringExtra(EXTRA_ERROR));
        } else {
            handler.handleCancellation();
        }
    }
}
