/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk.model.biometrics.results.handling;

import java.util.Map;

public interface IBiometricResultsHandler {
    void handleSuccess(Map<String, byte[][]> results);

    void handleFailure();

    void handleCancellation();

    void handleError(String message);
}
