/*
 * Sets up the app process: every uncaught exception is printed and ends the process, then the
 * cached license check runs with this class as its callback. Only a non-null license from that
 * callback initializes the Veridium SDK with its four-finger and default-data modules; otherwise a
 * toast is shown.
 */
package com.zenvonix.faceoff.fingerprint;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.zenvonix.faceoff.fingerprint.licensing.License;
import com.zenvonix.faceoff.fingerprint.licensing.LicenseCallback;
import com.zenvonix.faceoff.fingerprint.licensing.LicensingHelper;
import com.veridiumid.sdk.IVeridiumModuleInitializer;
import com.veridiumid.sdk.SDKInitializationException;
import com.veridiumid.sdk.VeridiumSDK;
import com.veridiumid.sdk.defaultdata.VeridiumDataInitializer;
import com.veridiumid.sdk.fourf.VeridiumFourFInitializer;

public class FaceoffApplication extends Application implements LicenseCallback {

    @Override
    public void onCreate() {
        // Replaces the default handler for all threads, so any crash on any thread ends here.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
                System.exit(0);
            }
        });
        // SDK setup depends entirely on the onLicenseChecked callback that this call is given.
        LicensingHelper.getInstance(this, this).checkCachedLicense();
        super.onCreate();
    }

    @Override
    public void onLicenseChecked(License license) {
        // A null license is treated as unauthorized.
        if (license != null) {
            Context context = getApplicationContext();
            try {
                // An init failure is only printed, so the app keeps running without the SDK.
                VeridiumSDK.init( context, new IVeridiumModuleInitializer[]{
                        new VeridiumFourFInitializer(),
                        new VeridiumDataInitializer()
                });
            } catch (SDKInitializationException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "License not authorized", Toast.LENGTH_SHORT).show();
        }
    }
}
