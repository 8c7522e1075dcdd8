/*
 * Runs the inherited finger-capture screen with a fixed capture timeout and backs its key-value
 * storage with the default store from DataStorage.
 */
package com.zenvonix.faceoff.fingerprint;

import android.os.Bundle;

import com.veridiumid.sdk.defaultdata.DataStorage;
import com.veridiumid.sdk.fourfexport.veridiumui.activity.VeridiumFourFExportBiometricActivity;
import com.veridiumid.sdk.model.data.persistence.IKVStore;

public class FaceoffFourFBiometricsActivity extends VeridiumFourFExportBiometricActivity {
    private static final String className = FaceoffFourFBiometricsActivity.class.getName();

    /**
     * Capture timeout in milliseconds
     */
    private final int timeoutMillis = 120000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied once the parent's own creation steps have run; 120000 ms is two minutes.
        setTimeout(timeoutMillis); // forced determined timeout
    }

    /**
     * Overrides the parent's storage hook so that stored values go to the shared default store
     * rather than a store chosen by the parent.
     */
    @Override protected IKVStore openStorage() {
        return DataStorage.getDefaultStorage();
    }
}
