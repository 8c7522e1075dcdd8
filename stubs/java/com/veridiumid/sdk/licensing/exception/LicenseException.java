/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk.licensing.exception;

public class LicenseException extends Exception {
    public LicenseException(String message) {
        super(message);
    }
}
