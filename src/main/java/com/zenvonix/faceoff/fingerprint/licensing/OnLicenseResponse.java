/*
 * Single-method callback interface that hands a License object to its implementer.
 */
package com.zenvonix.faceoff.fingerprint.licensing;

public interface OnLicenseResponse {
    public void onLicenseFetch(License body);
}
