/*
 * Stand-in for Firebase ML's FirebaseMLException (an ML service SDK, not on Maven Central).
 */
package com.google.firebase.ml.common;

public class FirebaseMLException extends Exception {
    /**
     * Carries no error code, unlike Firebase's.
     */
    public FirebaseMLException(String message) {
        super(message);
    }
}
