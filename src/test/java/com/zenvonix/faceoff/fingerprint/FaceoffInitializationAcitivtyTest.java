/*
 * Drives the combined liveness and card-scanner flow end to end under Robolectric. open starts the
 * flow with a Config; runStep pops the step the flow started, runs that real screen and feeds its
 * result back; response reads the final LivenessAndScannerResponse from the shared IPC store,
 * using the key in the result intent. Each runStep call needs a step to be queued by an earlier
 * call, and response can only be called once the flow is finishing. Every helper relies on the
 * camera feature, the CAMERA grant and the local servers that setUp provides.
 */
package com.zenvonix.faceoff.fingerprint;

import static com.zenvonix.faceoff.fingerprint.Config.Mode.CARD_SCANNER;
import static com.zenvonix.faceoff.fingerprint.Config.Mode.CARD_SCANNER_THEN_LIVENESS;
import static com.zenvonix.faceoff.fingerprint.Config.Mode.LIVENESS;
import static com.zenvonix.faceoff.fingerprint.Config.Mode.LIVENESS_THEN_CARD_SCANNER;
import static com.zenvonix.faceoff.liveness.FaceoffLivenessActivityTest.face;
import static com.zenvonix.faceoff.liveness.FaceoffLivenessActivityTest.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zenvonix.faceoff.fingerprint.LivenessAndScannerResponse.Response;
import com.zenvonix.faceoff.liveness.FaceoffLivenessActivity;
import com.zenvonix.faceoff.liveness.FaceoffLivenessActivityTest;
import com.zenvonix.faceoff.liveness.LivenessResponse;
import com.zenvonix.faceoff.stubs.LocalServers;

import io.card.payment.CardConfig;
import io.card.payment.CardScannerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FaceoffInitializationAcitivtyTest {

  @Before
  public void setUp() throws Exception {
    LocalServers.start();
    // A present camera and a granted CAMERA permission are the defaults; tests that need a missing
    // camera or a denied permission change them afterwards.
    FingerprintScannerActivityTest.host(true, true, true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
  }

  /** Starts the flow as a host would and runs it until a step starts or it finishes. */
  static Activity open(Config config) throws Exception {
    Intent intent = new Intent().putExtra(FaceoffInitializationAcitivty.FACEOFF_CONFIG, config);
    // setup() takes the screen through create, start and resume. idleUntil then waits until the
    // flow either starts its first step or finishes on its own, as it does when there is no
    // camera.
    Activity activity = Robolectric.buildActivity(FaceoffInitializationAcitivty.class, intent).setup().get();
    FingerprintScannerActivityTest.idleUntil(activity);
    return activity;
  }

  static Class<?> runStep(Activity activity) throws Exception {
    return runStep(activity, 1, false);
  }

  /**
   * Runs the started step's real screen and hands its result back: a straight face whose frames
   * change by frameStep (0: a still picture) for liveness, Scan for the card; back cancels either.
   */
  static Class<?> runStep(Activity activity, int frameStep, boolean back) throws Exception {
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // A started-for-result intent is recorded in both of Robolectric's queues, so the plain queue
    // is popped too; otherwise the next idleUntil or getNextStartedActivity would see this step
    // again.
    shadowOf(activity).getNextStartedActivity();
    Activity step;
    // The started intent's component decides which real screen to build, so one helper serves both
    // steps in either order.
    if (started.intent.getComponent().getClassName().equals(FaceoffLivenessActivity.class.getName())) {
      step = FaceoffLivenessActivityTest.start(started.intent);
      if (!back) feed(step, 200, face(0, 0), 150, frameStep);
    } else {
      step = Robolectric.buildActivity(CardScannerActivity.class, started.intent).setup().get();
      // Two scans are made: under FRONT_AND_BACK the second adds the back image, while with the
      // default card config the tests find only a front image.
      if (!back) ((CardScannerActivity) step).scan();
      if (!back) ((CardScannerActivity) step).scan();
    }
    // When backing out, the step's own back handling sets the result that is passed on, and the
    // flow turns that into CANCELLATION.
    if (back) step.onBackPressed();
    // The step's result code and data go back to the flow, matched to the original intent. Idling
    // the main looper then lets the flow start its next step or finish.
    shadowOf(activity).receiveResult(started.intent, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
    return step.getClass();
  }

  static LivenessAndScannerResponse response(Activity activity) {
    assertTrue(activity.isFinishing());
    // -1 marks a missing key; the response itself is held by the LivenessAndScannerResultIPC
    // singleton, and the intent carries only its key.
    int key = shadowOf(activity).getResultIntent().getIntExtra(FaceoffInitializationAcitivty.LIVENESS_AND_SCANNER_RESPONSE_CODE, -1);
    LivenessAndScannerResponse response = LivenessAndScannerResultIPC.getInstance().getLivenessAndScannerResponse(key);
    // The activity's result code must equal the code inside the response, so a host reading either
    // one sees the same outcome.
    assertEquals(response.getResponse().getResponseCode(), shadowOf(activity).getResultCode());
    return response;
  }

  static Config config(Config.Mode mode) {
    return new Config.Builder().setMode(mode)
        .setCardConfig(new CardConfig.Builder().setCardScanSide(CardConfig.CardScanSide.FRONT_AND_BACK).build()).build();
  }

  @Test
  public void livenessReturnsTheLivenessResponse() throws Exception {
    Activity activity = open(config(LIVENESS));
    assertEquals(FaceoffLivenessActivity.class, runStep(activity));
    LivenessAndScannerResponse response = response(activity);
    assertEquals(Response.SUCCESS, response.getResponse());
    assertEquals(LivenessResponse.Response.SUCCESS, response.getLivenessResponse().getResponse());
    assertNull(response.getCardScannerResponse());
  }

  @Test
  public void cardScannerReturnsTheFrontAndBackImages() throws Exception {
    // The default card config yields a front image and no back; the same flow built with config()
    // then also returns a back image.
    Activity activity = open(new Config.Builder().setMode(CARD_SCANNER).build());
    assertEquals(CardScannerActivity.class, runStep(activity));
    LivenessAndScannerResponse response = response(activity);
    assertEquals(Response.SUCCESS, response.getResponse());
    assertTrue(response.getCardScannerResponse().getCardFrontImage().length > 0);
    assertNull(response.getCardScannerResponse().getCardBackImage());

    activity = open(config(CARD_SCANNER));
    runStep(activity);
    assertNotNull(response(activity).getCardScannerResponse().getCardBackImage());
  }

  @Test
  public void twoStepModesRunBothStepsInOrder() throws Exception {
    Activity activity = open(config(LIVENESS_THEN_CARD_SCANNER));
    assertEquals(FaceoffLivenessActivity.class, runStep(activity));
    assertEquals(CardScannerActivity.class, runStep(activity));
    LivenessAndScannerResponse response = response(activity);
    assertEquals(Response.SUCCESS, response.getResponse());
    assertEquals(LivenessResponse.Response.SUCCESS, response.getLivenessResponse().getResponse());
    assertNotNull(response.getCardScannerResponse().getCardBackImage());

    activity = open(config(CARD_SCANNER_THEN_LIVENESS));
    assertEquals(CardScannerActivity.class, runStep(activity));
    assertEquals(FaceoffLivenessActivity.class, runStep(activity));
    response = response(activity);
    assertEquals(Response.SUCCESS, response.getResponse());
    assertEquals(LivenessResponse.Response.SUCCESS, response.getLivenessResponse().getResponse());
    assertNotNull(response.getCardScannerResponse().getCardFrontImage());
  }

  @Test
  public void stopsWithoutCameraPermissionOrWhenAStepIsCancelledOrLivenessFails() throws Exception {
    // With no camera feature the flow finishes during open, before any step starts or any
    // permission is requested.
    FingerprintScannerActivityTest.host(false, true, true);
    assertEquals(Response.NO_CAMERA, response(open(config(LIVENESS))).getResponse());

    FingerprintScannerActivityTest.host(true, true, true);
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
    Activity activity = open(config(LIVENESS));
    // A denied CAMERA permission makes the flow ask for it and stay open; the denial is then
    // delivered the way the system dialog would deliver it.
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
    activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Response.CAMERA_PERMISSION_REQUIRED, response(activity).getResponse());

    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    activity = open(config(LIVENESS));
    // Backing out of the first step ends the flow as CANCELLATION, in a one-step mode and a
    // two-step mode alike.
    runStep(activity, 1, true);
    assertEquals(Response.CANCELLATION, response(activity).getResponse());
    activity = open(config(CARD_SCANNER_THEN_LIVENESS));
    runStep(activity, 1, true);
    assertEquals(Response.CANCELLATION, response(activity).getResponse());

    activity = open(config(LIVENESS_THEN_CARD_SCANNER));
    // frameStep 0 feeds a still picture, which liveness reports as FAILED. The flow then ends as
    // FAILURE and never starts the card scanner.
    runStep(activity, 0, false);
    LivenessAndScannerResponse response = response(activity);
    assertEquals(Response.FAILURE, response.getResponse());
    assertEquals(LivenessResponse.Response.FAILED, response.getLivenessResponse().getResponse());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void livenessWithoutAResponseEndsAsFailure() throws Exception {
    for (Config.Mode mode : new Config.Mode[]{LIVENESS, LIVENESS_THEN_CARD_SCANNER, CARD_SCANNER_THEN_LIVENESS}) {
      Activity activity = open(config(mode));
      // In this mode liveness comes second, so the card step is run first to reach it.
      if (mode == CARD_SCANNER_THEN_LIVENESS) runStep(activity);
      // An OK result with an empty intent carries no liveness payload; in every mode this ends as
      // FAILURE with a null liveness response.
      shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
      shadowOf(Looper.getMainLooper()).idle();
      LivenessAndScannerResponse response = response(activity);
      assertEquals(mode.name(), Response.FAILURE, response.getResponse());
      assertNull(response.getLivenessResponse());
    }
  }
}
