/*
 * Obtains and checks a license for the app. checkCache starts a worker thread. If a license
 * response is cached, it is decoded and validated. Otherwise requestLicense builds a payload
 * natively from the manifest key, package name, ANDROID_ID and a timestamp, and posts it. The
 * server reply goes through responseCallback into the same handleLicenseResponse path, which
 * validates the dates against a time fetched from a remote clock service. Every outcome ends in
 * deliverResult, which hands the license, or null, to the callback on the main thread. Call
 * getInstance before checkCache, because it sets the context and callback the whole flow uses.
 */
package com.zenvonix.faceoff.fingerprint.licensing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.zenvonix.faceoff.fingerprint.AppLog;
import com.zenvonix.faceoff.fingerprint.SecureStorage.SecureStore;
import com.zenvonix.faceoff.fingerprint.SecureStorage.SecureStoreException;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LicensingHelper {

  static {
    System.loadLibrary("faceoff");
  }

  /**
   * SecureStore keys: licensingKeyName holds the cipher half returned by doAuthAction, and
   * licenseName holds the last license response that passed validation.
   */
  private static String licensingKeyName = "faceoff_licensing_key";
  private static String licenseName = "faceoff_license";
  private static LicensingHelper instance;
  private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
  private LicenseData license;
  private LicenseCallback telemetrySender;
  private Context context;
  /**
   * Retries left for the license request. getInstance resets it to 2, so a request is attempted at
   * most three times.
   */
  private int retryCount;
  private OkHttpClient httpClient;
  private Callback responseCallback = new Callback() {
    @Override
    public void onFailure(Call call, IOException e) {
      AppLog.log("License request failed!");
      // With retryCount 2, the first failure retries (1 left), the second retries (0 left), and
      // the third delivers whatever license currently holds.
      if (retryCount > 0) {
        retryRequest(call);
      }
      else {
        deliverResult();
      }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
      if (response.isSuccessful()) {
        // string() reads and closes the body. The reply is parsed as JSON, and its license field
        // goes to handleLicenseResponse, which runs here on OkHttp's callback thread.
        String responseText = response.body().string();
        if (responseText != null) {
          LicenseResponse licenseResponse = new Gson().fromJson(responseText, LicenseResponse.class);
          handleLicenseResponse(licenseResponse.getLicense(), false);
        }
        else {
          AppLog.log("Server response is empty!");
          deliverResult();
        }
      }
      else {
        // Reading the body closes it, even though its content is not used.
        response.body().string();
        AppLog.log("Not authorized!");
        deliverResult();
      }

    }
  };

  private LicensingHelper() {
    //set timeout to 30 seconds
    httpClient = new OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build();
  }

  /**
   * Singleton accessor. Every call overwrites the context and callback and resets retryCount, so
   * the latest caller receives the results.
   */
  public static LicensingHelper getInstance(Context context, LicenseCallback t) {
    if (instance == null) {
      instance = new LicensingHelper();
    }
    instance.context = context;
    instance.telemetrySender = t;
    instance.retryCount = 2;
    return instance;
  }

  /**
   * Blocks via execute(), so it must run off the main thread; in this class it is reached from the
   * checkCache thread or an OkHttp callback. Falls back to the device clock when offline, on an
   * unsuccessful response, or on an I/O or parse error.
   */
  public Date fetchServerTime() {
    if (AppLog.isOnline(context)) {
      AppLog.log("requesting time...");

      String url = "http://worldclockapi.com/api/json/utc/now";
      Request request = new Request.Builder()
              .url(url)
              .build();

      try {
        Response response = httpClient.newCall(request).execute();
        if (response.isSuccessful()) {
          String responseText = response.body().string();
          if (responseText != null) {
            ServerTimeResponse time = new Gson().fromJson(responseText, ServerTimeResponse.class);
            AppLog.log("Got time: " + time.getDateTime().toString());
              AppLog.log("Got time: " + time.getParsedDate().toString());
              return time.getParsedDate();
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    AppLog.log("Couldn't get time from server");
    return new Date();
  }

  public boolean removeLicense() {
    SecureStore.remove(licenseName);
    SecureStore.remove(licensingKeyName);
    AppLog.log("License removed");
    return true;
  }

  /**
   * Entry point of the check. The cache read and any fallback request run on a new thread, so the
   * blocking time fetch during validation never runs on the caller's thread.
   */
  public void checkCache() {
    AppLog.log("Checking cache...");
    new Thread() {
      @Override
      public void run() {
        String cache;
        cache = SecureStore.getString(licenseName, null);
        if (cache == null) {
          AppLog.log("No license found in cache!");
          requestLicense();
        }
        else {
          // The cache holds the raw license response, which is decoded again with the stored
          // cipher on every check.
          handleLicenseResponse(cache, true);
        }
      }
    }.start();
  }

  private void requestLicense() {
    AppLog.log("Preparing License request...");
    try {
      String pkgName = context.getPackageName();
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
      Bundle aBundle = ai.metaData;
      if (aBundle != null && null != aBundle.getString(AppLog.LICENSE_KEY_META)) {
        //get license from manifest
        String licensingKey = aBundle.getString(AppLog.LICENSE_KEY_META);
        // ANDROID_ID and the formatted current time are passed, with the manifest key and package
        // name, to the native doAuthAction.
        String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String timestamp = AppLog.REQUEST_TIMESTAMP_FORMAT.format(new Date());
        //generate the cipher and payload
        String licenceAndPayload = doAuthAction(licensingKey, pkgName, uuid, timestamp);
        //split cipher + payload
        String[] results = licenceAndPayload.split("\\|");
        //save the cipher after splitting
        SecureStore.put(licensingKeyName, results[0]);
        //create the json request payload
        AppLog.log("Requesting server...");
        JSONObject requestJson = new JSONObject();
        requestJson.put("key", licensingKey);
        requestJson.put("payload", results[1]);
        //make the request
        String url = "https://license-api.example/api/v1.0/License/Authenticate";
        // The cipher must be stored before this post, because handleLicenseResponse reads it back
        // to decode the reply.
        postRequest(url, requestJson.toString(), responseCallback);
      }
      else {
        // None of the catches below handle this, so it propagates out of the worker thread or
        // callback that called requestLicense.
        throw new NullPointerException("add 'faceoff_license_key' in manifest file");
      }
    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    catch (SecureStoreException e) {
      e.printStackTrace();
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void handleLicenseResponse(String licenseResponse, boolean isFromCache) {
    //read the license string
    AppLog.log("Reading license...");
    // Native readLicense combines the stored cipher with the response to produce the
    // pipe-separated text that LicenseData parses.
    String cipher = SecureStore.getString(licensingKeyName, null);
    String licenseStr = readLicense(cipher, licenseResponse);
    license = new LicenseData(licenseStr);
    //validate the license

    if (isLicenseValid(license)) {
      // Replaces the cached response with the one just validated, so a network reply becomes the
      // cache for the next checkCache. If storing throws, the exception is printed and no result
      // is delivered.
      try {
        SecureStore.remove(licenseName);
        SecureStore.put(licenseName, licenseResponse);
        AppLog.log("Authorized!");
        deliverResult();
      }
      catch (SecureStoreException e) {
        e.printStackTrace();
      }
    }
    else {
      license = null;
      AppLog.log("Invalid license!");
      // An invalid cached license is wiped together with its cipher, and a fresh request is made.
      // An invalid network reply is instead reported as null, which keeps the flow from requesting
      // in a loop.
      if (isFromCache) {
        removeLicense();
        requestLicense();
      }
      else {
        deliverResult();
      }
    }
  }

  // valid while the current time is before start date + 3 days and before the end date
  private boolean isLicenseValid(LicenseData licenseData) {
    // Example: a start on day 10 gives a limit of day 13. At day 12 with an end on day 30, both
    // tests pass; from day 13 on, the first test fails because after() is strict.
    Date now = fetchServerTime();
    Calendar startWithBuffer = Calendar.getInstance();
    startWithBuffer.setTime(licenseData.getStartDate());
    startWithBuffer.add(Calendar.DATE, 3);

    return startWithBuffer.getTime().after(now) && licenseData.getEndDate().after(now);
  }

  private Call postRequest(String url, String jsonStr, Callback callback) {
    // request body with Content-Type: application/json
    RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonStr);
    Request request = new Request.Builder()
        .url(url)
        .post(body)
        .build();

    Call call = httpClient.newCall(request);
    call.enqueue(callback);
    return call;
  }

  private void retryRequest(Call call) {
    // retry
    AppLog.log("Retrying to fetch license from server... ");
    // An OkHttp Call can run only once, so it is cancelled and cloned; the clone carries the same
    // request.
    call.cancel();
    call = call.clone();
    call.enqueue(responseCallback);
    // Decremented after enqueueing; onFailure reads it to decide whether to retry again.
    retryCount--;
  }

  private void deliverResult() {
    // Posting to the main looper makes the callback run on the UI thread, whichever thread
    // finished the check.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
          telemetrySender.onLicenseResult(license);
      }
    });
  }

  /**
   * Implemented natively in the faceoff library loaded by the static block.
   */
  private native String readLicense(String cipher, String licenseAndCipher);

  private native String doAuthAction(String appId, String pkgName, String androidId, String tsStr);
}
