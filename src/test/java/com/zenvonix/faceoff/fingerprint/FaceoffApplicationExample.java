/*
 * Runs the application start test once, then prints the capture SDK singleton and the text of the
 * latest toast, so a host can see what start-up produced.
 */
package com.zenvonix.faceoff.fingerprint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Example host for the app start (README): mvn -q test -Dtest=FaceoffApplicationExample */
@RunWith(RobolectricTestRunner.class)
public class FaceoffApplicationExample {
  @Test
  public void run() throws Exception {
    new FaceoffApplicationTest().startChecksTheLicenceThenInitialisesTheCaptureSdk();
    System.out.println("capture SDK initialised: " + com.veridiumid.sdk.VeridiumSDK.getSingleton());
    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
  }
}
