/*
 * Checked exception carrying a message; it wraps native library load failures.
 */
package com.zenvonix.faceoff.fingerprint.licensing;

public class LicensingException extends Exception {
    public LicensingException(String message) {
        super(message);
    }
}
