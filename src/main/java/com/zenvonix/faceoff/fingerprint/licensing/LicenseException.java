/*
 * Checked exception carrying only a message, used for licensing failures.
 */
package com.zenvonix.faceoff.fingerprint.licensing;

public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }

}
