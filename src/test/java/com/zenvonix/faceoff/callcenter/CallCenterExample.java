/*
 * Drives the call center screen once as a host would and prints the outcome, taking the user name
 * from the username system property, with alice as the default. When a call screen starts, it is
 * ended at once and its result fed back, so the printed response is the one after the call.
 * Otherwise the printed result is the error the screen finished with.
 */
package com.zenvonix.faceoff.callcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zenvonix.faceoff.callcenter.apprtc.CallActivity;
import com.zenvonix.faceoff.stubs.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Example host for the call center (README): mvn -q test -Dtest=CallCenterExample -Dusername=NAME */
@RunWith(RobolectricTestRunner.class)
public class CallCenterExample {
  @Test
  public void run() throws Exception {
    LocalServers.start();
    Activity activity = CallCenterActivityTest.start(System.getProperty("username", "alice"));
    ShadowActivity.IntentForResult call = shadowOf(activity).getNextStartedActivityForResult();
    // Null when the screen finished or showed a dialog without starting a call.
    if (call != null) {
      System.out.println("call started: " + call.intent.getData() + " room " + call.intent.getStringExtra("org.appspot.apprtc.ROOMID"));
      CallActivity callScreen = Robolectric.buildActivity(CallActivity.class, call.intent).setup().get();
      callScreen.endCall();
      shadowOf(activity).receiveResult(call.intent, shadowOf(callScreen).getResultCode(), shadowOf(callScreen).getResultIntent());
    }
    System.out.println("result code: " + shadowOf(activity).getResultCode());
    System.out.println("response: " + CallCenterActivityTest.response(activity));
  }
}
