/*
 * Sends usage and licensing events to an analytics endpoint without blocking the caller. Each
 * track call loads any unsent batch from TelemetryStorage, appends the new event, and posts the
 * whole batch with the API key as a header. The request is tagged with that batch, and the shared
 * callback hands the status code and the tagged batch to handleResponse. handleResponse then
 * clears storage, saves the batch for the next call, or on 403 clears the cached license through
 * LicensingHelper.
 */
package com.zenvonix.faceoff.fingerprint.scanning;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.Gson;
import com.zenvonix.faceoff.fingerprint.FingerprintConstants;
import com.zenvonix.faceoff.fingerprint.MessageLogger;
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
import okhttp3.ResponseBody;

public class TelemetryClient {

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    private static TelemetryClient instance;
    private OkHttpClient httpClient;
    /**
     * Batch of the latest track call; postRequest attaches it as the request tag.
     */
    private TelemetryRequest lastRequest;
    private Context context;

    /**
     * Both paths end in handleResponse with the batch the call carries. A network failure is passed
     * on as code -1, which lands in the save-for-retry branch.
     */
    private Callback responseCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            MessageLogger.log("Telemetry request failed!");
            handleResponse(-1, call.request().tag(TelemetryRequest.class));
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {

            MessageLogger.log(String.valueOf(response.code()));

            // The body is never read; success and an empty body only change the log line.
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    MessageLogger.log("Telemetry Done! Response Code: " + response.code());
                } else {
                    MessageLogger.log("Server response is empty! Response Code: " + response.code());
                }
            } else {
                response.body();
            }
            // Closing releases the connection, and the status code stays readable afterwards.
            response.close();

            handleResponse(response.code(), call.request().tag(TelemetryRequest.class));
        }
    };

    private TelemetryClient(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        httpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Only the first context is used; contexts passed in later calls are ignored.
     */
    public static TelemetryClient getInstance(Context context) {
        if (instance == null) {
            instance = new TelemetryClient(context);
        }

        return instance;
    }

    public void trackLicense(LicensePayload licensePayload, String eventId) {
        String timestamp = FingerprintConstants.DATE_FORMAT.format(new Date());
        Gson gson = new Gson();

        // The payload is nested inside the event as a JSON string, not as an object.
        String payload = gson.toJson(licensePayload);
        track(new TelemetryEvent(timestamp, eventId, payload));
    }

    public void trackScan(ScanningPayload scanningPayload) {
        String timestamp = FingerprintConstants.DATE_FORMAT.format(new Date());
        Gson gson = new Gson();

        String payload = gson.toJson(scanningPayload);
        track(new TelemetryEvent(timestamp, "202", payload));
    }

    public void track(TelemetryEvent telemetry) {
        MessageLogger.log("Preparing track request...");

        try {
            String packageName = context.getPackageName();
            Bundle extras = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;

            // A missing API key throws NullPointerException, which is not caught here and reaches
            // the caller.
            if (extras == null || null == extras.getString(FingerprintConstants.API_KEY_META_DATA)) {
                throw new NullPointerException("add '" + FingerprintConstants.API_KEY_META_DATA + "' in manifest file");
            }

            String apiKey = extras.getString(FingerprintConstants.API_KEY_META_DATA);

            // The call carries lastRequest, which handleResponse saves on failure, so it must hold
            // the whole batch, backlog included.
            lastRequest = null;
            lastRequest = buildRequest(packageName, apiKey, telemetry);

            // The batch is serialized once here for the log, and once more by the request body
            // built in postRequest.
            String json = new Gson().toJson(lastRequest);
            MessageLogger.log("Telemetry Request: \n" + json);
            postRequest("https://analytics-api.example/api/v1.0/Analytics", apiKey, json, responseCallback);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private TelemetryRequest buildRequest(String packageName, String apiKey, TelemetryEvent telemetry) {
        TelemetryRequest request;
        // Example: with two unsent events stored, the new event is appended and all three go out
        // in one request.
        TelemetryRequest loaded = TelemetryStorage.load(context);

        if (loaded == null) {
            // Build request header
            String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            request = new TelemetryRequest(
                    packageName, uuid, apiKey,
                    new ArrayList<>()
            );

            request.getTelemetries().add(telemetry);
        } else {
            // A stored batch keeps the header fields it was saved with, so the current package
            // name and key are not written into it.
            request = loaded;
            List<TelemetryEvent> telemetries = request.getTelemetries();

            if (telemetries == null) {
                telemetries = new ArrayList<>();
            }

            telemetries.add(telemetry);
        }

        return request;
    }

    private Call postRequest(String url, String publicKey, String json, Callback callback) {
        RequestBody body = RequestBody.create(jsonMediaType, json);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("PublicKey", publicKey)
                .post(body)
                .tag(TelemetryRequest.class, lastRequest)
                .build();

        Call call = httpClient.newCall(request);
        // The call is asynchronous: the callback runs on an OkHttp worker thread, not on the
        // caller's thread.
        call.enqueue(callback);

        return call;
    }

    /**
     * 200 drops the stored backlog. 403 clears the cached license and leaves storage as is. Any
     * other code, including -1, stores the call's batch so the next track call resends it.
     */
    private void handleResponse(int code, TelemetryRequest sentRequest) {
        if (code == HttpURLConnection.HTTP_OK) {
            MessageLogger.log("Telemetry succeeded!");
            TelemetryStorage.clear(context);
        } else if (code == 403) {
            LicensingHelper.getInstance(context).clearCachedLicense();
        } else {
            TelemetryStorage.save(context, sentRequest);
            MessageLogger.log("Telemetry failed! Response code: " + code);
        }
    }
}
