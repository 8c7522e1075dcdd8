/*
 * Sends license telemetry events to an analytics endpoint and keeps batches that were not
 * delivered for a later attempt. track stamps an event with the current time and its payload as
 * JSON. sendTelemetry then reads the license key from the app's manifest meta-data, merges the
 * event into any batch saved by TelemetryStorage, and posts the whole batch asynchronously through
 * OkHttp. The batch travels on the HTTP request as a tag, so the shared callback can pass it to
 * handleResponse, which acts on the status code.
 */
package com.zenvonix.faceoff.fingerprint.reporting;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.Gson;
import com.zenvonix.faceoff.fingerprint.licensing.LicensingHelper;
import com.zenvonix.faceoff.liveness.LicenseConstants;
import com.zenvonix.faceoff.liveness.AppLog;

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

public class TelemetryTracker {

    private static TelemetryTracker instance;

    /**
     * Application context rather than the caller's context, so the long-lived singleton does not
     * hold a shorter-lived one.
     */
    private Context appContext;
    /**
     * Batch most recently built by sendTelemetry; postJson attaches it to the outgoing request as
     * its tag.
     */
    private TelemetryRequest pendingRequest;

    private OkHttpClient httpClient;
    private final static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by every post; OkHttp invokes it on its own background threads after enqueue.
     */
    private Callback responseCallback = new Callback() {

        @Override
        public void onFailure(final Call call, IOException e) {
            AppLog.log("Telemetry request failed!");
            // Network errors and timeouts carry no status code, so -1 is passed, which lands in
            // the save-for-retry branch of handleResponse.
            handleResponse(-1, call.request().tag(TelemetryRequest.class));
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            AppLog.log(String.valueOf(response.code()));
            // isSuccessful accepts any 2xx code, but only 200 clears storage in handleResponse, so
            // a 204 is logged as done here and the batch is still saved.
            if (response.isSuccessful()) {
                ResponseBody responseStream = response.body();
                if (responseStream != null) {
                    AppLog.log("Telemetry Done! Response Code: " + response.code());
                } else {
                    //error
                    AppLog.log("Server response is empty! Response Code: " + response.code());
                }
            } else {
                //error
                ResponseBody errorStream = response.body();
            }
            // Closing releases the body and connection; response.code() still works afterwards
            // because the status line was already read.
            response.close();
            handleResponse(response.code(), call.request().tag(TelemetryRequest.class));
        }
    };

    private TelemetryTracker(Context context) {
        this.appContext = context.getApplicationContext();
        this.httpClient = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
    }

    /**
     * Creates the tracker on the first call and returns that same instance afterwards; later calls
     * ignore their context argument.
     */
    public static TelemetryTracker getInstance(Context context) {
        if (instance == null) {
            instance = new TelemetryTracker(context);
        }
        return instance;
    }

    public void track(LicensePayload payload, String eventId) {
        String timestamp = LicenseConstants.isoDateFormat.format(new Date());
        Gson gson = new Gson();
        // The payload becomes a JSON string, so the request body later carries it as an escaped
        // string field rather than a nested object.
        String payloadStr = gson.toJson(payload);
        sendTelemetry(new TelemetryEvent(timestamp, eventId, payloadStr));
    }

    public void sendTelemetry(TelemetryEvent event) {
        AppLog.log("Preparing track request...");
        try {
            String packageName = appContext.getPackageName();
            Bundle metaData = appContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            String publicKey;

            // A missing meta-data bundle or key stops the send with a NullPointerException that
            // reaches the caller; only NameNotFoundException is caught below.
            if (null == metaData || null == metaData.getString(LicenseConstants.manifestKeyName)) {
                String exceptionMessage = "add '" + LicenseConstants.manifestKeyName + "' in manifest file";
                throw new NullPointerException(exceptionMessage);
            }
            publicKey = metaData.getString(LicenseConstants.manifestKeyName);

            // The call carries this batch, which handleResponse persists if the post fails.
            pendingRequest = null;
            // Each call rebuilds the batch from storage plus this one event, so every earlier
            // unsent event is posted again with it.
            pendingRequest = buildRequest(packageName, publicKey, event);
            Gson gson = new Gson();
            String body = gson.toJson(pendingRequest);
            AppLog.log("Telemetry Request: \n" + body);

            // The post is asynchronous, so this method returns before any result, and
            // handleResponse runs later on a callback thread.
            postJson("https://analytics.example/api/v1.0/Analytics", publicKey, body, responseCallback);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Appends the event to any previously unsent telemetry, or starts a new request
    private TelemetryRequest buildRequest(String packageName, String publicKey, TelemetryEvent event) {
        // load gives null when nothing is stored, which starts a fresh batch using the device's
        // ANDROID_ID as its uuid.
        TelemetryRequest request = TelemetryStorage.load(appContext);
        if (null == request) {
            String deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            request = new TelemetryRequest(packageName, deviceId, publicKey, new ArrayList<>());
            request.getTelemetries().add(event);
        } else {
            List<TelemetryEvent> telemetryEvents = request.getTelemetries();
            if (null == telemetryEvents) {
                telemetryEvents = new ArrayList<>();
            }
            telemetryEvents.add(event);
        }
        return request;
    }

    /**
     * Sends the license key in a PublicKey header and tags the request with pendingRequest as it
     * stands now, so a later sendTelemetry that replaces the field does not change which batch
     * this call reports.
     */
    private Call postJson(String url, String publicKey, String json, Callback callback) {

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("PublicKey", publicKey)
                .post(body)
                .tag(TelemetryRequest.class, pendingRequest)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * 200 deletes the stored batch; 403 clears the licensing cache and neither saves nor clears
     * stored telemetry; -1 and every other code save the sent batch over what was stored.
     */
    private void handleResponse(int resCode, TelemetryRequest sentRequest) {
        if (resCode == HttpURLConnection.HTTP_OK) {
            AppLog.log("Telemetry succeeded!");
            TelemetryStorage.clear(appContext);
        } else if (resCode == 403) {
            LicensingHelper.getInstance(appContext).clearCache();
        } else {
            // Keep the unsent telemetry so it is retried with the next event
            TelemetryStorage.save(appContext, sentRequest);
            AppLog.log("Telemetry failed! Response code: " + resCode);
        }
    }
}
