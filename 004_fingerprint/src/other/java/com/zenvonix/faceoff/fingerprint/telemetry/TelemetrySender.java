/*
 * Sends usage events to an analytics endpoint and keeps unsent events on the device. sendTrack
 * reads the manifest license key, merges the new event into any backlog loaded from
 * TelemetryStorage, and posts the whole payload with the key in a PublicKey header. The payload
 * travels on the request as a tag, so the response callback can pass exactly that payload to
 * handleResponse. handleResponse clears the backlog on HTTP 200 and otherwise stores the payload
 * for the next send.
 */
package com.zenvonix.faceoff.fingerprint.telemetry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.Gson;
import com.zenvonix.faceoff.fingerprint.AppLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TelemetrySender {
  private static TelemetrySender instance;
  private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
  /**
   * Assigned just before each post, because postRequest tags the request with this field's current
   * value.
   */
  private TelemetryPayload pendingPayload;
  private Context context;
  private OkHttpClient httpClient;
  private Callback responseCallback = new Callback() {
    @Override
    public void onFailure(Call call, IOException e) {
      AppLog.log("Telemetry request failed!");
      // A network failure is reported as code -1, so it takes the same path as any non-200 reply
      // and the payload is saved.
      handleResponse(-1, call.request().tag(TelemetryPayload.class));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
      if (response.isSuccessful()) {
        String responseText = response.body().string();
        if (responseText != null) {
          AppLog.log("Telemetry Done! Response Code: " + response.code());
        }
        else {
          AppLog.log("Server response is empty! Response Code: " + response.code());
        }
      }
      else {
        response.body().string();
        AppLog.log("Telemetry Failed! Response Code: " + response.code());
      }
      // The tag lookup returns the payload this request carried, even if a later sendTrack has
      // since replaced pendingPayload.
      handleResponse(response.code(), call.request().tag(TelemetryPayload.class));
    }
  };

  /**
   * Only the application context is kept, so the singleton does not hold on to an activity.
   */
  private TelemetrySender(Context context) {
    this.context = context.getApplicationContext();

    //set timeout to 30 seconds
    httpClient = new OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build();
  }

  /**
   * The context from the first call is used for the life of the process; contexts passed later are
   * ignored.
   */
  public static TelemetrySender getInstance(Context context) {
    if (instance == null) {
      instance = new TelemetrySender(context);
    }
    return instance;
  }

  public void sendTrack(TelemetryEvent event) {
    AppLog.log("Preparing track request...");
    try {
      String pkgName = context.getPackageName();
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
      Bundle aBundle = ai.metaData;
      if (aBundle != null && null != aBundle.getString(AppLog.LICENSE_KEY_META)) {
        //get license from manifest
        String licensingKey = aBundle.getString(AppLog.LICENSE_KEY_META);

        // build payload
        pendingPayload = null;
        // Example: a stored backlog of two events plus this one posts three. If the reply is not
        // 200, all three are saved and sent again with the next event.
        pendingPayload = buildPayload(pkgName, event);

        //convert payload to json string
        String jsonStr = new Gson().toJson(pendingPayload);
        AppLog.log("Telemetry Request: \n" + jsonStr);

        //make the request
        String url = "https://analytics-api.example/api/v1.0/Analytics";
        postRequest(url, licensingKey, jsonStr, responseCallback);
      }
      else {
        // Not caught here, so a missing manifest key propagates to whoever called sendTrack.
        throw new NullPointerException("add 'faceoff_license_key' in manifest file");
      }
    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  private TelemetryPayload buildPayload(String pkgName, TelemetryEvent event) {
    // A loaded payload keeps its stored package id and device id; only a new payload gets the
    // current ones.
    TelemetryPayload payload = TelemetryStorage.loadTelemetry(context);
    if (payload == null) {
      payload = new TelemetryPayload();
      payload.setPackageId(pkgName);
      payload.setUuid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
      payload.setTelemetries(new ArrayList<TelemetryEvent>());
      payload.getTelemetries().add(event);
    }
    else {
      List<TelemetryEvent> eventList = payload.getTelemetries();
      if (eventList == null) {
        eventList = new ArrayList<>();
      }
      eventList.add(event);
    }
    return payload;
  }

  private Call postRequest(String url, String licensingKey, String jsonStr, Callback callback) {
    // request body with Content-Type: application/json
    RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonStr);
    Request request = new Request.Builder()
        .url(url)
        .addHeader("PublicKey", licensingKey)
        .post(body)
        .tag(TelemetryPayload.class, pendingPayload)
        .build();

    Call call = httpClient.newCall(request);
    call.enqueue(callback);
    return call;
  }

  private void handleResponse(int responseCode, TelemetryPayload sentPayload) {
    // Only exactly 200 clears the backlog; other success codes such as 201 still save the payload
    // as unsent.
    if (responseCode == HttpURLConnection.HTTP_OK) {
      //request was successful; the stored backlog was sent with it, so it is emptied
      AppLog.log("Telemetry succeeded!");
      TelemetryStorage.saveTelemetry(context, null);
    }
    else {
      //unsuccessful
      TelemetryStorage.saveTelemetry(context, sentPayload);
      AppLog.log("Telemetry failed! Response code: " + responseCode + "\nSaved as: " + TelemetryStorage.loadTelemetry(context));
    }
  }


}
