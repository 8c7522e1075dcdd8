package com.zenvonix.faceoff.fingerprint.licensing;

public interface LicenseCallback {
    void onLicense(License license);
}
