/*
 * Checked exception holding the reason a licensing step failed.
 */
package com.zenvonix.faceoff.liveness.licensing;

/**
 * License exception
 *
 */

public class LicensingException extends Exception {

    public LicensingException(String message) {
        super(message);
    }
}
