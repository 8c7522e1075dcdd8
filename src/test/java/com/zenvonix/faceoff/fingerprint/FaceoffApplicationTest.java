/*
 * Builds FaceoffApplication by hand, attaches a base context, runs onCreate and polls until the
 * capture SDK singleton exists, expecting no toast to have been shown.
 */
package com.zenvonix.faceoff.fingerprint;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.veridiumid.sdk.IVeridiumSDK;
import com.veridiumid.sdk.VeridiumSDK;
import com.zenvonix.faceoff.stubs.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's Application is FaceoffApplication. It is made here after the host's meta-data is set
 * (with @Config(application = ...) its onCreate would run first, and the licence thread would hit
 * the missing meta-data and stop the JVM through the application's exception handler).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceoffApplicationTest {
  @Test
  public void startChecksTheLicenceThenInitialisesTheCaptureSdk() throws Exception {
    LocalServers.start();
    // Sets up the host's meta-data and stub state before the application exists.
    FingerprintScannerActivityTest.host(true, true, true);
    // Clearing the singleton keeps an SDK left over from an earlier test from ending the wait at
    // once.
    ReflectionHelpers.setStaticField(VeridiumSDK.class, "singleton", null);
    FaceoffApplication app = new FaceoffApplication();
    // An Application made by hand has no base context until attach runs.
    ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
        ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
    // onCreate installs its own default handler; the finally block puts the earlier one back so
    // later tests are not affected.
    Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    IVeridiumSDK sdk = null;
    try {
      app.onCreate();
      // Up to 100 rounds of 50 ms, about 5 seconds; getSingleton throws IllegalStateException
      // until the SDK is initialised.
      for (int i = 0; i < 100 && sdk == null; i++) {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        try {
          sdk = VeridiumSDK.getSingleton();
        } catch (IllegalStateException notYet) {
        }
      }
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(previous);
    }
    assertNotNull(sdk);
    assertNull(ShadowToast.getLatestToast());
  }
}
