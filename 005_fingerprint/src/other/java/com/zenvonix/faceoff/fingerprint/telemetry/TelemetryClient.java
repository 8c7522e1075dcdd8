/*
 * Sends telemetry events from a process-wide singleton. Each event is timestamped and given a type
 * code, "201" for license events and "202" for fingerprint reports. It is then appended to the
 * batch kept by TelemetryStorage, or to a new batch that holds the package name, the device's
 * ANDROID_ID and the license key from manifest meta-data. The whole batch is serialized with Gson
 * and posted asynchronously with the license key in a PublicKey header. The batch rides on the
 * request as its tag, so the callback can give that same object to handleResponseCode, which
 * clears storage on 200, clears the cached license on 403 and otherwise saves the batch.
 */
package com.zenvonix.faceoff.fingerprint.telemetry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.Gson;
import com.zenvonix.faceoff.fingerprint.AppConstants;
import com.zenvonix.faceoff.fingerprint.AppLogger;
import com.zenvonix.faceoff.fingerprint.licensing.LicensingHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TelemetryClient {
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    private static TelemetryClient instance;
    private OkHttpClient httpClient;
    private Context context;
    private TelemetryPayload pendingPayload;
    /**
     * OkHttp runs these callbacks on its own background thread after trackEvent has returned. A
     * network failure is passed on as code -1, which falls into the save branch of
     * handleResponseCode.
     */
    private Callback responseCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            AppLogger.log("Telemetry request failed!");
            handleResponseCode(-1, call.request().tag(TelemetryPayload.class));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            AppLogger.log(String.valueOf(response.code()));
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    AppLogger.log("Telemetry Done! Response Code: " + response.code());
                } else {
                    AppLogger.log("Server response is empty! Response Code: " + response.code());
                }
            } else {
                response.body();
            }
            response.close();
            // The status code is still readable after close, because close only releases the body.
            handleResponseCode(response.code(), call.request().tag(TelemetryPayload.class));

        }
    };

    private TelemetryClient(Context context) {
        // Only the application context is kept, so the singleton holds no Activity.
        this.context = context.getApplicationContext();

        /*
        Using default okHttpClient with related configurations.
        just changing reading and connection establishment timeouts.
            */
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The first call's context is the one used, and later context arguments are ignored.
     */
    public static TelemetryClient getInstance(Context context) {
        if (instance == null) {
            instance = new TelemetryClient(context);
        }
        return instance;
    }


    public void sendLicenseEvent(LicenseEvent event) {
        String timestamp = AppConstants.TIMESTAMP_FORMAT.format(new Date());
        String eventSummary = new Gson().toJson(event);
        trackEvent(new TelemetryEvent(timestamp, "201", eventSummary));
    }
    public void sendFingerprintEvent(FingerprintReport event) {
        String timestamp = AppConstants.TIMESTAMP_FORMAT.format(new Date());
        String eventSummary = new Gson().toJson(event);
        trackEvent(new TelemetryEvent(timestamp, "202", eventSummary));
    }

    public void trackEvent(TelemetryEvent event) {
        AppLogger.log("Preparing track request...");
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle aBundle = applicationInfo.metaData;
            // A missing meta-data entry throws NullPointerException. Only NameNotFoundException is
            // caught below, so this reaches the caller.
            if (aBundle == null || null == aBundle.getString(AppConstants.LICENSE_META_KEY)) {
                throw new NullPointerException("add '" + AppConstants.LICENSE_META_KEY + "' in manifest file");
            }
            String licenseKey = aBundle.getString(AppConstants.LICENSE_META_KEY);
            pendingPayload = null;
            // postJson attaches this field to the request as its tag, so it must be set before
            // postJson runs.
            pendingPayload = getOrCreatePayload(packageName, licenseKey, event);
            String payloadJson = new Gson().toJson(pendingPayload);
            AppLogger.log("Telemetry Request: \n" + payloadJson);
            postJson("https://telemetry.example/api/v1.0/Analytics", licenseKey, payloadJson, responseCallback);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A loaded batch still holds events from earlier failed sends, and they are posted again with
     * this one. Package name, device ID and license key are set only when a new batch is created.
     */
    private TelemetryPayload getOrCreatePayload(String packageName, String licenseKey, TelemetryEvent event) {
        TelemetryPayload payload = TelemetryStorage.loadPayload(context);
        if (payload == null) {
            String uuid = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            payload = new TelemetryPayload(packageName, uuid, licenseKey, new ArrayList<>());
            payload.getTelemetries().add(event);
        } else {
            List<TelemetryEvent> telemetries = payload.getTelemetries();
            if (telemetries == null) {
                telemetries = new ArrayList<>();
            }
            telemetries.add(event);
        }
        return payload;
    }

    /**
     * enqueue returns at once, so the send methods never wait for the network. The callback gets
     * the batch from the request tag, not from pendingPayload, which a later trackEvent may
     * already have replaced.
     */
    private Call postJson(String url, String publicKey, String json, Callback callback) {
        RequestBody body = RequestBody.create(jsonMediaType, json);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("PublicKey", publicKey)
                .post(body)
                .tag(TelemetryPayload.class, pendingPayload)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * On 403 the store is neither cleared nor saved, so an earlier stored batch stays and the new
     * event is kept only if it was already part of that batch. On other codes the saved batch
     * includes the new event, so the next send loads it and retries everything.
     */
    private void handleResponseCode(int response_code, TelemetryPayload sentPayload) {
        if (response_code == HttpURLConnection.HTTP_OK) {
            AppLogger.log("Telemetry succeeded!");
            TelemetryStorage.clearPayload(context);
        } else if (response_code == 403) {
            // forbidden: the cached license is dropped
            LicensingHelper.getInstance(context).clearCachedLicense();
        } else {
            // keep the events so they are sent with the next request
            TelemetryStorage.savePayload(context, sentPayload);
            AppLogger.log("Telemetry failed! Response code: " + response_code);
        }
    }
}
