package com.zenvonix.faceoff.fingerprint;

/**
 * This exception is thrown when Liveness is configured for fingers
 * that do not support liveness.
 */
public class LivenessNotSupportedException extends Exception {

    /**
     * Constructor
     *
     * @param message error message
     */
    public LivenessNotSupportedException(String message) {
        // Checked, so callers of Builder.build must catch or declare it.
        super(message);
    }
}
