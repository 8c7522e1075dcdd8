/*
 * Checked exception holding a message, so callers must catch or declare it.
 */
package com.zenvonix.faceoff.fingerprint.licensing;

public class FaceoffLicensingException extends Exception{

    public FaceoffLicensingException(String msg){
        super(msg);
    }
}
