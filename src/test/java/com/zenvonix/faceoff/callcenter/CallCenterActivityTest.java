/*
 * Runs CallCenterActivity under Robolectric against the stub HTTP endpoints of LocalServers and
 * checks the result it returns to the host. start launches the screen with a user name and pumps
 * the main looper until the screen ends, starts a call or shows a dialog; response reads the
 * CallResponse from the result intent. Each test queues a stub reply for the connect path before
 * start, then checks what the screen sent and returned.
 */
package com.zenvonix.faceoff.callcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.zenvonix.faceoff.callcenter.apprtc.CallActivity;
import com.zenvonix.faceoff.stubs.LocalServers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class CallCenterActivityTest {
  private static final String CONNECT = "/api/v1.0/Call/Connect";
  private LocalServers servers;

  @Before
  public void startServers() throws Exception {
    servers = LocalServers.start();
  }

  /** Starts the screen as a host would and runs its main looper until it finishes or starts a call. */
  static Activity start(String userName) throws InterruptedException {
    Intent intent = new Intent().putExtra(CallCenterActivity.USERNAME, userName);
    Activity activity = Robolectric.buildActivity(CallCenterActivity.class, intent).setup().get();
    ShadowActivity shadow = shadowOf(activity);
    // Up to 200 rounds of 50 ms, about 10 seconds. The sleep gives the background HTTP call time
    // to answer, and idle runs what it posted to the main thread.
    for (int i = 0; i < 200 && !activity.isFinishing() && shadow.peekNextStartedActivity() == null
        && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return activity;
  }

  static CallResponse.Response response(Activity activity) {
    CallResponse response = shadowOf(activity).getResultIntent().getParcelableExtra(CallCenterActivity.CALL_RESPONSE_CODE);
    // Every response must agree with the activity's result code, so each Response's code is
    // checked wherever this helper is used.
    assertEquals(response.getResponse().getResponseCode(), shadowOf(activity).getResultCode());
    return response.getResponse();
  }

  @Test
  public void callRunsThroughTheRoomAndReturnsDisconnected() throws Exception {
    Activity activity = start("alice");
    // clone reads a copy of the recorded body and leaves the original buffer unread.
    assertEquals("alice", new JSONObject(servers.requestsTo(CONNECT).get(0).getBody().clone().readUtf8()).getString("userName"));

    ShadowActivity.IntentForResult call = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(CallActivity.class.getName(), call.intent.getComponent().getClassName());
    // With the default stub reply, the call screen gets the room server's base URL as its data and
    // a room id.
    assertEquals("https://rooms.callcenter.example", call.intent.getDataString());
    assertNotNull(call.intent.getStringExtra("org.appspot.apprtc.ROOMID"));

    Activity callScreen = Robolectric.buildActivity(CallActivity.class, call.intent).setup().get();
    ((CallActivity) callScreen).endCall();
    // Hands CallActivity's result back to the call center screen as the system would.
    shadowOf(activity).receiveResult(call.intent, shadowOf(callScreen).getResultCode(), shadowOf(callScreen).getResultIntent());

    assertTrue(activity.isFinishing());
    // 112 is DISCONNECTED's code, since response() below asserts that the result code equals it.
    assertEquals(112, shadowOf(activity).getResultCode());
    assertEquals(CallResponse.Response.DISCONNECTED, response(activity));
  }

  @Test
  public void errorPathsFinishWithTheirCodes() throws Exception {
    // An empty name ends the screen before any connect request is sent.
    Activity activity = start("");
    assertEquals(CallResponse.Response.INVALID_CNIC_NUMBER, response(activity));
    assertTrue(servers.requestsTo(CONNECT).isEmpty());

    // A server error, an empty object and a reply holding only a url all end as
    // CONNECTION_REQUEST_FAILED.
    servers.answerNext(CONNECT, new MockResponse().setResponseCode(500));
    assertEquals(CallResponse.Response.CONNECTION_REQUEST_FAILED, response(start("bob")));

    servers.answerNext(CONNECT, new MockResponse().setBody("{}"));
    assertEquals(CallResponse.Response.CONNECTION_REQUEST_FAILED, response(start("bob")));

    servers.answerNext(CONNECT, new MockResponse().setBody("{\"url\":\"https://rooms.callcenter.example/room\"}"));
    assertEquals(CallResponse.Response.CONNECTION_REQUEST_FAILED, response(start("bob")));

    // OkHttp retries a dropped connection, so the server drops every try.
    for (int i = 0; i < 5; i++) {
      // Five drops outnumber the attempts made, so no try reaches a normal reply.
      servers.answerNext(CONNECT, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
    }
    assertEquals(CallResponse.Response.REQUEST_CREATION_FAILED, response(start("bob")));
  }

  @Test
  public void roomUrlThatIsNotHttpShowsDialogAndStartsNoCall() throws Exception {
    servers.answerNext(CONNECT, new MockResponse().setBody("{\"url\":\"ftp://rooms.callcenter.example/r/42\"}"));
    Activity activity = start("carol");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(dialog);
    assertTrue(dialog.isShowing());
    // The dialog is showing and no activity, call or other, has been started.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
