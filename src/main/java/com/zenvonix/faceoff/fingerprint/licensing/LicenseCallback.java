/*
 * Receives the License through onLicenseChecked once a license check finishes.
 */
package com.zenvonix.faceoff.fingerprint.licensing;

public interface LicenseCallback {
    void onLicenseChecked(License license);
}
