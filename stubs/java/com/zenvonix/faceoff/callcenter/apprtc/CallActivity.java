/*
 * Stand-in for the video call screen (a WebRTC client, not to be had here). It shows the room it
 * was started for and, when the call ends (hang up or back), returns CallResponse DISCONNECTED
 * under call_response_code.
 */
package com.zenvonix.faceoff.callcenter.apprtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvonix.faceoff.callcenter.CallCenterActivity;
import com.zenvonix.faceoff.callcenter.CallResponse;

public class CallActivity extends Activity {
  public static final String EXTRA_ROOMID = "org.appspot.apprtc.ROOMID";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    TextView room = new TextView(this);
    room.setText("Room " + getIntent().getStringExtra(EXTRA_ROOMID) + " on " + getIntent().getData());
    Button hangUp = new Button(this);
    hangUp.setText("Hang up");
    hangUp.setOnClickListener(v -> endCall());
    layout.addView(room);
    layout.addView(hangUp);
    setContentView(layout);
  }

  @Override
  public void onBackPressed() {
    endCall();
  }

  /** Ends the call and hands the caller DISCONNECTED. */
  public void endCall() {
    CallResponse response = new CallResponse(CallResponse.Response.DISCONNECTED);
    Intent data = new Intent();
    data.putExtra(CallCenterActivity.CALL_RESPONSE_CODE, response);
    setResult(response.getResponse().getResponseCode(), data);
    finish();
  }
}
