/*
 * Runs the combined flow once, as a host would, with the mode taken from the mode system property.
 * It prints each step's screen and the final response; the only assertions are the checks inside
 * the shared helpers.
 */
package com.zenvonix.faceoff.fingerprint;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.zenvonix.faceoff.stubs.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example host for liveness + card scan (README): mvn -q test -Dtest=FaceoffInitializationExample -Dmode=LIVENESS_THEN_CARD_SCANNER
 * The liveness step sees a straight, well-lit face (-Dstill=true: the same frame each time); the
 * card scanner scans the front and back.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceoffInitializationExample {
  @Test
  public void run() throws Exception {
    LocalServers.start();
    FingerprintScannerActivityTest.host(true, true, true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    Activity activity = FaceoffInitializationAcitivtyTest.open(FaceoffInitializationAcitivtyTest.config(
        Config.Mode.valueOf(System.getProperty("mode", "LIVENESS"))));
    // Each pass runs whichever step the flow started next, so one-step and two-step modes share
    // the loop. still=true passes frameStep 0, a still picture that liveness fails.
    while (!activity.isFinishing()) {
      System.out.println("step: " + FaceoffInitializationAcitivtyTest.runStep(activity, Boolean.getBoolean("still") ? 0 : 1, false).getSimpleName());
    }
    LivenessAndScannerResponse response = FaceoffInitializationAcitivtyTest.response(activity);
    System.out.println("result code: " + shadowOf(activity).getResultCode());
    // The liveness and card parts are printed only when present, since a one-step mode leaves the
    // other part null.
    System.out.println("response: " + response.getResponse()
        + (response.getLivenessResponse() == null ? "" : ", liveness " + response.getLivenessResponse().getResponse())
        + (response.getCardScannerResponse() == null ? "" : ", card front " + response.getCardScannerResponse().getCardFrontImage().length
            + " bytes, back " + response.getCardScannerResponse().getCardBackImage().length + " bytes"));
  }
}
