/*
 * Runs one call-center connection for the user name passed in the launching intent. It checks the
 * network, POSTs the name as JSON to the call service and reads a room URL from the reply. It then
 * splits that URL at "/r/" into a server URL and a room id, builds the WebRTC settings from
 * preferences, and starts CallActivity for a result. Every outcome, from a failed check to the
 * call screen's own result, ends in finishWithResponse, which returns a CallResponse and a
 * matching result code to this activity's caller. OkHttp callbacks run off the main thread, so UI
 * work is posted back to it.
 */
package com.zenvonix.faceoff.callcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.zenvonix.faceoff.callcenter.network.ConnectivityChecker;
import com.zenvonix.faceoff.callcenter.network.HttpPoster;
import com.zenvonix.faceoff.callcenter.apprtc.CallActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CallCenterActivity extends AppCompatActivity {
  /**
   * Extra key for the CallResponse, both in the intent returned to the caller and in the data
   * CallActivity returns to onActivityResult.
   */
  public static final String CALL_RESPONSE_CODE = "call_response_code";
  /**
   * Required extra from the launcher; null or empty ends the activity at once with
   * INVALID_CNIC_NUMBER.
   */
  public static final String USERNAME = "username";


  private SharedPreferences preferences;
  private TextView statusView;
  private String userName;
  /**
   * Static, so all instances share it; connectToRoom sets it and onActivityResult clears it when
   * the call screen returns.
   */
  private static boolean commandLineRun = false;

  private OkHttpClient httpClient;

  /**
   * These preference keys are resolved once in onCreate, and connectToRoom reads them, so
   * connectToRoom depends on onCreate having run first.
   */
  private String resolutionKey;
  private String fpsKey;

  private String maxBitrateKey;
  private String maxBitrateValueKey;

  private String startAudioBitrateKey;
  private String startAudioBitrateValueKey;




  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Get setting keys.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    resolutionKey = getString(R.string.pref_resolution_key);
    fpsKey = getString(R.string.pref_fps_key);
    maxBitrateKey = getString(R.string.pref_maxvideobitrate_key);
    maxBitrateValueKey = getString(R.string.pref_maxvideobitratevalue_key);
    startAudioBitrateKey = getString(R.string.pref_startaudiobitrate_key);
    startAudioBitrateValueKey = getString(R.string.pref_startaudiobitratevalue_key);

    setContentView(R.layout.activity_call_center);

    statusView = findViewById(R.id.statusTV);

    // A 30-second connect or read timeout surfaces as onFailure in responseCallback.
    httpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    Intent intent = getIntent();
    userName = intent.getStringExtra(USERNAME);
    // The user name is checked before any network work, so an empty name never reaches the server.
    if(isUsernameValid(userName)) { connect(); }
    else { showResponse(CallResponse.Response.INVALID_CNIC_NUMBER); }
  }




  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 is the one connectToRoom passes to startActivityForResult; other codes are
    // ignored.
    if (requestCode == 1) {
      Log.d("CallCenter", "Return: "+ resultCode);
      // The finishWithResponse call below sets the result again, replacing this one with the code
      // carried by the returned CallResponse.
      setResult(resultCode);
      commandLineRun = false;
      CallResponse response = data.getParcelableExtra(CALL_RESPONSE_CODE);
      finishWithResponse(response);
    }
  }

  /**
   * Reads a string from the launching intent's extras when useFromIntents is true, otherwise from
   * shared preferences, and falls back to the default string resource in both cases.
   */
  private String getStringSetting(
          int settingKeyId, String intentKey, int defaultId, boolean useFromIntents) {
    String defaultvalue = getString(defaultId);
    if (useFromIntents) {
      String value = this.getIntent().getStringExtra(intentKey);
      return value != null ? value : defaultvalue;
    } else {
      String attributeName = getString(settingKeyId);
      return this.preferences.getString(attributeName, defaultvalue);
    }
  }

  private boolean getBooleanSetting(
          int settingKeyId, String intentKey, int defaultId, boolean useFromIntents) {
    // Boolean.valueOf yields true only for "true", ignoring case, so any other default text counts
    // as false.
    boolean defaultvalue = Boolean.valueOf(getString(defaultId));
    if (useFromIntents) {
      return this.getIntent().getBooleanExtra(intentKey, defaultvalue);
    } else {
      String attributeName = getString(settingKeyId);
      return this.preferences.getBoolean(attributeName, defaultvalue);
    }
  }

  /**
   * Integer settings are stored as strings in preferences, so they are parsed here. A non-numeric
   * stored value is logged and replaced by the default. The default resource is parsed first and
   * must itself be numeric.
   */
  private int getIntSetting(
          int settingKeyId, String intentKey, int defaultId, boolean useFromIntents) {
    String defaultString = getString(defaultId);
    int defaultValue = Integer.parseInt(defaultString);
    if (useFromIntents) {
      return this.getIntent().getIntExtra(intentKey, defaultValue);
    } else {
      String attributeName = getString(settingKeyId);
      String value = this.preferences.getString(attributeName, defaultString);
      try {
        return Integer.parseInt(value);
      } catch (NumberFormatException e) {
        Log.e("CallCenter", "Wrong setting for: " + attributeName + ":" + value);
        return defaultValue;
      }
    }
  }
  /**
   * Resolves every call setting, then starts CallActivity with the settings as extras. When
   * useValuesFromIntent is true, each setting first comes from the launching intent's extras.
   * responseCallback passes false for every flag and 0 for runTimeMs, so there the settings come
   * from preferences.
   */
  private void connectToRoom(String serverUrl, String roomId, boolean commandLineRun, boolean loopback, boolean useValuesFromIntent, int runTimeMs) {
    CallCenterActivity.commandLineRun = commandLineRun;

    // Video call enabled flag.
    boolean videoCallEnabled = getBooleanSetting(
            R.string.pref_videocall_key, "org.appspot.apprtc.VIDEO_CALL", R.string.pref_videocall_default, useValuesFromIntent);

    // Use screencapture option.
    boolean useScreencapture = getBooleanSetting(
            R.string.pref_screencapture_key, "org.appspot.apprtc.SCREENCAPTURE", R.string.pref_screencapture_default, useValuesFromIntent);

    boolean useCamera2 = getBooleanSetting(
            R.string.pref_camera2_key, "org.appspot.apprtc.CAMERA2", R.string.pref_camera2_default, useValuesFromIntent);

    String videoCodec = getStringSetting(
            R.string.pref_videocodec_key, "org.appspot.apprtc.VIDEOCODEC", R.string.pref_videocodec_default, useValuesFromIntent);

    String audioCodec = getStringSetting(
            R.string.pref_audiocodec_key, "org.appspot.apprtc.AUDIOCODEC", R.string.pref_audiocodec_default, useValuesFromIntent);

    // Check HW codec flag.
    boolean hwCodec = getBooleanSetting(
            R.string.pref_hwcodec_key, "org.appspot.apprtc.HWCODEC", R.string.pref_hwcodec_default, useValuesFromIntent);

    // Check Capture to texture.
    boolean captureToTexture = getBooleanSetting(R.string.pref_capturetotexture_key, "org.appspot.apprtc.CAPTURETOTEXTURE", R.string.pref_capturetotexture_default, useValuesFromIntent);

    // Check FlexFEC.
    boolean flexfecEnabled = getBooleanSetting(
            R.string.pref_flexfec_key, "org.appspot.apprtc.FLEXFEC", R.string.pref_flexfec_default, useValuesFromIntent);

    // Check Disable Audio Processing flag.
    boolean noAudioProcessing = getBooleanSetting(R.string.pref_noaudioprocessing_key, "org.appspot.apprtc.NOAUDIOPROCESSING", R.string.pref_noaudioprocessing_default, useValuesFromIntent);

    boolean aecDump = getBooleanSetting(R.string.pref_aecdump_key, "org.appspot.apprtc.AECDUMP", R.string.pref_aecdump_default, useValuesFromIntent);

    boolean useOpenSLES = getBooleanSetting(R.string.pref_opensles_key, "org.appspot.apprtc.OPENSLES", R.string.pref_opensles_default, useValuesFromIntent);

    boolean disableBuiltInAEC = getBooleanSetting(
            R.string.pref_disable_built_in_aec_key, "org.appspot.apprtc.DISABLE_BUILT_IN_AEC", R.string.pref_disable_built_in_aec_default, useValuesFromIntent);

    boolean disableBuiltInAGC = getBooleanSetting(
            R.string.pref_disable_built_in_agc_key, "org.appspot.apprtc.DISABLE_BUILT_IN_AGC", R.string.pref_disable_built_in_agc_default, useValuesFromIntent);

    boolean disableBuiltInNS = getBooleanSetting(
            R.string.pref_disable_built_in_ns_key, "org.appspot.apprtc.DISABLE_BUILT_IN_NS", R.string.pref_disable_built_in_ns_default, useValuesFromIntent);

    boolean enableLevelControl = getBooleanSetting(R.string.pref_enable_level_control_key, "org.appspot.apprtc.ENABLE_LEVEL_CONTROL", R.string.pref_enable_level_control_default, useValuesFromIntent);

    boolean disableWebRtcAGCAndHPF = getBooleanSetting(R.string.pref_disable_webrtc_agc_and_hpf_key, "org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", R.string.pref_disable_webrtc_agc_and_hpf_default, useValuesFromIntent);

    // Get video resolution from settings.
    int videoWidth = 0;
    int videoHeight = 0;
    if (useValuesFromIntent) {
      videoWidth = this.getIntent().getIntExtra("org.appspot.apprtc.VIDEO_WIDTH", 0);
      videoHeight = this.getIntent().getIntExtra("org.appspot.apprtc.VIDEO_HEIGHT", 0);
    }
    // Intent values win only when at least one of them is non-zero; a pair of zeros falls back to
    // the resolution preference.
    if (videoWidth == 0 && videoHeight == 0) {
      String resolution = this.preferences.getString(this.resolutionKey, this.getString(R.string.pref_resolution_default));
      // Splits on runs of spaces and x characters; for example "1280 x 720" gives 1280 and 720.
      // Any other piece count leaves both at 0.
      String[] dimensions = resolution.split("[ x]+");
      if (dimensions.length == 2) {
        try {
          videoWidth = Integer.parseInt(dimensions[0]);
          videoHeight = Integer.parseInt(dimensions[1]);
        } catch (NumberFormatException e) {
          videoWidth = 0;
          videoHeight = 0;
          Log.e("CallCenter", "Wrong video resolution setting: " + resolution);
        }
      }
    }

    // Get camera fps from settings.
    int cameraFps = 0;
    if (useValuesFromIntent) {
      cameraFps = this.getIntent().getIntExtra("org.appspot.apprtc.VIDEO_FPS", 0);
    }
    if (cameraFps == 0) {
      String fps = this.preferences.getString(this.fpsKey, this.getString(R.string.pref_fps_default));
      // The same split applied to a value such as "30 fps" gives "30" and "fps", and only the
      // first piece is used; a text without exactly two pieces leaves the rate at 0.
      String[] fpsValues = fps.split("[ x]+");
      if (fpsValues.length == 2) {
        try {
          cameraFps = Integer.parseInt(fpsValues[0]);
        } catch (NumberFormatException e) {
          cameraFps = 0;
          Log.e("CallCenter", "Wrong camera fps setting: " + fps);
        }
      }
    }

    boolean captureQualitySlider = getBooleanSetting(R.string.pref_capturequalityslider_key, "org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", R.string.pref_capturequalityslider_default, useValuesFromIntent);



    int videoMaxBitrate = 0;
    if (useValuesFromIntent) {
      videoMaxBitrate = this.getIntent().getIntExtra("org.appspot.apprtc.VIDEO_BITRATE", 0);
    }

    // The bitrate value preference is read only when the chosen bitrate type differs from its
    // default type. Otherwise 0 is sent.
    if (videoMaxBitrate == 0) {
      String bitrateTypeDefault = this.getString(R.string.pref_maxvideobitrate_default);
      String bitrateType = this.preferences.getString(
              this.maxBitrateKey, bitrateTypeDefault);
      if (!bitrateType.equals(bitrateTypeDefault)) {
        String bitrateValue = this.preferences.getString(this.maxBitrateValueKey, this.getString(R.string.pref_maxvideobitratevalue_default));
        videoMaxBitrate = Integer.parseInt(bitrateValue);
      }
    }

    int audioBitrate = 0;
    if (useValuesFromIntent) {
      audioBitrate = this.getIntent().getIntExtra(
              "org.appspot.apprtc.AUDIO_BITRATE", 0);
    }
    // Same rule as the video bitrate: the stored value is used only when the audio bitrate type is
    // not the default.
    if (audioBitrate == 0) {
      String bitrateTypeDefault = this.getString(R.string.pref_startaudiobitrate_default);
      String bitrateType = this.preferences.getString(this.startAudioBitrateKey, bitrateTypeDefault);
      if (!bitrateType.equals(bitrateTypeDefault)) {
        String bitrateValue = this.preferences.getString(this.startAudioBitrateValueKey, this.getString(R.string.pref_startaudiobitratevalue_default));
        audioBitrate = Integer.parseInt(bitrateValue);
      }
    }

    boolean displayHud = getBooleanSetting(R.string.pref_displayhud_key, "org.appspot.apprtc.DISPLAY_HUD", R.string.pref_displayhud_default, useValuesFromIntent);

    boolean tracing = getBooleanSetting(R.string.pref_tracing_key, "org.appspot.apprtc.TRACING", R.string.pref_tracing_default, useValuesFromIntent);

    // Get datachannel options
    boolean dataChannelEnabled = getBooleanSetting(R.string.pref_enable_datachannel_key, "org.appspot.apprtc.DATA_CHANNEL_ENABLED", R.string.pref_enable_datachannel_default, useValuesFromIntent);
    boolean ordered = getBooleanSetting(R.string.pref_ordered_key, "org.appspot.apprtc.ORDERED", R.string.pref_ordered_default, useValuesFromIntent);
    boolean negotiated = this.getBooleanSetting(R.string.pref_negotiated_key, "org.appspot.apprtc.NEGOTIATED", R.string.pref_negotiated_default, useValuesFromIntent);
    int maxRetrMs = getIntSetting(R.string.pref_max_retransmit_time_ms_key, "org.appspot.apprtc.MAX_RETRANSMITS_MS", R.string.pref_max_retransmit_time_ms_default, useValuesFromIntent);
    int maxRetr = getIntSetting(R.string.pref_max_retransmits_key, "org.appspot.apprtc.MAX_RETRANSMITS", R.string.pref_max_retransmits_default, useValuesFromIntent);
    int id = this.getIntSetting(R.string.pref_data_id_key, "org.appspot.apprtc.ID", R.string.pref_data_id_default, useValuesFromIntent);
    String protocol = getStringSetting(R.string.pref_data_protocol_key, "org.appspot.apprtc.PROTOCOL", R.string.pref_data_protocol_default, useValuesFromIntent);

    Log.d("CallCenter", "Connecting to room " + roomId + " at URL " + serverUrl);
    if (this.validateUrl(serverUrl)) {
      Uri uri = Uri.parse(serverUrl);
      Intent intent = new Intent(this, CallActivity.class);
      intent.setData(uri);
      intent.putExtra("org.appspot.apprtc.ROOMID", roomId);
      intent.putExtra("org.appspot.apprtc.LOOPBACK", loopback);
      intent.putExtra("org.appspot.apprtc.VIDEO_CALL", videoCallEnabled);
      intent.putExtra("org.appspot.apprtc.SCREENCAPTURE", useScreencapture);
      intent.putExtra("org.appspot.apprtc.CAMERA2", useCamera2);
      intent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", videoWidth);
      intent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", videoHeight);
      intent.putExtra("org.appspot.apprtc.VIDEO_FPS", cameraFps);
      intent.putExtra("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", captureQualitySlider);
      intent.putExtra("org.appspot.apprtc.VIDEO_BITRATE", videoMaxBitrate);
      intent.putExtra("org.appspot.apprtc.VIDEOCODEC", videoCodec);
      intent.putExtra("org.appspot.apprtc.HWCODEC", hwCodec);
      intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", captureToTexture);
      intent.putExtra("org.appspot.apprtc.FLEXFEC", flexfecEnabled);
      intent.putExtra("org.appspot.apprtc.NOAUDIOPROCESSING", noAudioProcessing);
      intent.putExtra("org.appspot.apprtc.AECDUMP", aecDump);
      intent.putExtra("org.appspot.apprtc.OPENSLES", useOpenSLES);
      intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", disableBuiltInAEC);
      intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", disableBuiltInAGC);
      intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", disableBuiltInNS);
      intent.putExtra("org.appspot.apprtc.ENABLE_LEVEL_CONTROL", enableLevelControl);
      intent.putExtra("org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", disableWebRtcAGCAndHPF);
      intent.putExtra("org.appspot.apprtc.AUDIO_BITRATE", audioBitrate);
      intent.putExtra("org.appspot.apprtc.AUDIOCODEC", audioCodec);
      intent.putExtra("org.appspot.apprtc.DISPLAY_HUD", displayHud);
      intent.putExtra("org.appspot.apprtc.TRACING", tracing);
      intent.putExtra("org.appspot.apprtc.CMDLINE", commandLineRun);
      intent.putExtra("org.appspot.apprtc.RUNTIME", runTimeMs);
      intent.putExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", dataChannelEnabled);

      // Ordering, retransmit, protocol, negotiated and id extras are added only when the data
      // channel is enabled.
      if (dataChannelEnabled) {
        intent.putExtra("org.appspot.apprtc.ORDERED", ordered);
        intent.putExtra("org.appspot.apprtc.MAX_RETRANSMITS_MS", maxRetrMs);
        intent.putExtra("org.appspot.apprtc.MAX_RETRANSMITS", maxRetr);
        intent.putExtra("org.appspot.apprtc.PROTOCOL", protocol);
        intent.putExtra("org.appspot.apprtc.NEGOTIATED", negotiated);
        intent.putExtra("org.appspot.apprtc.ID", id);
      }

      // The file-related extras are copied only if the launching intent actually carries them, so
      // CallActivity sees no key at all otherwise.
      if (useValuesFromIntent) {
        if (this.getIntent().hasExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA")) {
          String videoFileAsCamera = this.getIntent().getStringExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA");
          intent.putExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA", videoFileAsCamera);
        }

        if (this.getIntent().hasExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE")) {
          String saveRemoteVideoToFile = this.getIntent().getStringExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE");
          intent.putExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE", saveRemoteVideoToFile);
        }

        if (this.getIntent().hasExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH")) {
          int videoOutWidth = this.getIntent().getIntExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", 0);
          intent.putExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", videoOutWidth);
        }

        if (this.getIntent().hasExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT")) {
          int videoOutHeight = this.getIntent().getIntExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", 0);
          intent.putExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", videoOutHeight);
        }
      }

      // The result returns through onActivityResult with request code 1. If validateUrl failed,
      // nothing starts and only its dialog is left on screen.
      this.startActivityForResult(intent, 1);
    }

  }

  /**
   * Accepts only URLs that URLUtil recognises as http or https. Any other text shows a
   * non-cancelable dialog whose button just dismisses it, and returns false.
   */
  private boolean validateUrl(String url) {
    if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
      return true;
    } else {
      new AlertDialog.Builder(this)
              .setTitle(this.getText(R.string.invalid_url_title))
              .setMessage(this.getString(R.string.invalid_url_text, url))
              .setCancelable(false)
              .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  dialog.cancel();
                }
              }).create().show();
      return false;
    }
  }

  /**
   * Without an available network, no request is made and the activity finishes with
   * NO_INTERNET_CONNECTIVITY.
   */
  private void connect() {
    if(ConnectivityChecker.isNetworkAvailable(this)) {
      requestCall(userName);
    } else {
      showResponse(CallResponse.Response.NO_INTERNET_CONNECTIVITY);
    }
  }

  /**
   * Sends a body of the form {"userName": name}; the reply arrives asynchronously in
   * responseCallback.
   */
  private void requestCall(String userName) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("userName", userName);
      HttpPoster.post(httpClient, "https://callcenter.example/api/v1.0/Call/Connect", jsonObject.toString(), responseCallback);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * Handles the call-service reply on an OkHttp worker thread. Each path either posts
   * connectToRoom to the main thread or ends through showResponse.
   */
  private Callback responseCallback = new Callback() {

    @Override
    public void onFailure(Call call, IOException e) {
      // Network errors and timeouts land here. OkHttp also calls onFailure for calls cancelled in
      // onStop, so stopping mid-request finishes with REQUEST_CREATION_FAILED.
      showResponse(CallResponse.Response.REQUEST_CREATION_FAILED);
    }

    @Override
    public void onResponse(Call call, final Response response) {
      try {
        if (response.isSuccessful()) {
          ResponseBody responseBody = response.body();
          if(responseBody != null) {
            // string() consumes the body. A reply that is not a JSON object, has no "url" field or
            // has a non-string "url" throws, and that throw is caught below.
            JSONObject callResponse = new JSONObject(responseBody.string());
            final String roomUrl = (String) callResponse.get("url");
            Log.d("CallCenter", "onResponse: " +roomUrl);

            // The room URL must contain "/r/"; if it does not, extractServerUrl throws and the
            // reply is reported as CONNECTION_REQUEST_FAILED.
            final String serverUrl = extractServerUrl(roomUrl);
            final String  roomId = extractRoomId(roomUrl);
            // The dialog and the call screen need the main thread, not OkHttp's.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                connectToRoom(serverUrl, roomId, false, false, false, 0);
              }
            });
          } else {
            showResponse(CallResponse.Response.EMPTY_SERVER_RESPONSE);
          }
        } else {
          // The body of an unsuccessful reply is never read, so it is closed explicitly here.
          response.close();
          showResponse(CallResponse.Response.CONNECTION_REQUEST_FAILED);
        }
      } catch(Exception e) {
        showResponse(CallResponse.Response.CONNECTION_REQUEST_FAILED);
      }
    }
  };

  /**
   * Safe to call from OkHttp's worker thread because all view access is posted to the main thread.
   * Shows the status message in the view and through ConnectivityChecker, then always finishes the
   * activity.
   */
  public void showResponse(final CallResponse.Response status) {
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        statusView.setText(status.getResponseMessage());
        ConnectivityChecker.showMessage(status.getResponseMessage());
        CallResponse response = new CallResponse(status);
        finishWithResponse(response);
      }
    });
  }

  /**
   * Reuses the launching intent, so the caller gets back its own extras plus the response. The
   * result code is the enum's number; for example, CONNECTION_REQUEST_FAILED returns 124.
   */
  public void finishWithResponse(CallResponse response) {
    Intent intent = getIntent();
    intent.putExtra(CALL_RESPONSE_CODE, response);
    setResult(response.getResponse().getResponseCode(), intent);
    finish();
  }

  @Override
  protected void onStop() {
    super.onStop();
    //Cancel on-going requests since Call Center was stopped/minimized/closed
    for (Call call : httpClient.dispatcher().queuedCalls()) {
      call.cancel();
    }
    for (Call call : httpClient.dispatcher().runningCalls()) {
      call.cancel();
    }
  }


  private String extractServerUrl(String roomUrl) {
    int index = roomUrl.indexOf("/r/");
    return roomUrl.substring(0, index);
  }

  private String extractRoomId(String roomUrl) {
    int index = roomUrl.indexOf("/r/") + 3;
    return roomUrl.substring(index);
  }

  private boolean isUsernameValid(String userName) {
    return userName != null && !userName.isEmpty();
  }
}
