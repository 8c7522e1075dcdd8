/*
 * Runs one liveness session as a host would: a selfie count from the selfies system property (3 by
 * default), the default front-camera config, and one straight face per frame. It then prints
 * either the showing dialog's message or the result code, response and session token.
 */
package com.zenvonix.faceoff.liveness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zenvonix.faceoff.stubs.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Example host for face liveness (README): mvn -q test -Dtest=FaceoffLivenessExample [-Dselfies=N] [-Dstill=true]
 * A straight, well-lit face is queued for each camera frame; still=true feeds the same frame each time.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceoffLivenessExample {
  @Test
  public void run() throws Exception {
    // Its handle is not kept; this run counts no requests.
    LocalServers.start();
    LivenessConfig config = new LivenessConfig.Builder()
        .setSelfieCount(Integer.getInteger("selfies", 3)).build();
    Activity activity = FaceoffLivenessActivityTest.start(config);
    // still=true sets step 0, so every frame, and so every selfie, is identical.
    FaceoffLivenessActivityTest.feed(activity, 200, FaceoffLivenessActivityTest.face(0, 0), 150, Boolean.getBoolean("still") ? 0 : 1);
    if (FaceoffLivenessActivityTest.dialogShowing()) {
      System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
      return;
    }
    System.out.println("result code: " + shadowOf(activity).getResultCode());
    LivenessResponse response = LivenessResponseIPC.getInstance().getLivenessResponse(
        shadowOf(activity).getResultIntent().getIntExtra("liveness_response_code", -1));
    System.out.println("response: " + response.getResponse() + " session token: " + response.getSessionToken());
  }
}
