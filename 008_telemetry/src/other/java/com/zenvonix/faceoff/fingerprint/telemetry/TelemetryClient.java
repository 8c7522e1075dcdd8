/*
 * Sends telemetry events to an analytics endpoint over OkHttp and keeps unsent events on the
 * device for a later retry. sendValidationReport and sendFingerprintReport turn a report into
 * JSON, wrap it in a TrackRequest with a timestamp and event code, and pass it to
 * sendTrackRequest. That method reads the public key from manifest metadata, adds the request to
 * any batch held by TelemetryStore, and posts the whole batch without waiting. The shared callback
 * then clears the store, invalidates the license, or saves the batch again, depending on the
 * status code.
 */
package com.zenvonix.faceoff.fingerprint.telemetry;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.Gson;
import com.zenvonix.faceoff.fingerprint.FaceOffConstants;
import com.zenvonix.faceoff.fingerprint.FingerprintLog;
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

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient httpClient;
    private Context context;
    private TelemetryData telemetryData;
    /**
     * Process-wide instance, created lazily by getInstance.
     */
    private static TelemetryClient instance;

    private TelemetryClient(Context context) {
        // Keeping the application context instead of the caller's means an Activity passed in is
        // not held by the long-lived singleton.
        this.context = context.getApplicationContext();
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Only the first call uses the context argument; every later call returns the existing
     * instance whatever context is passed.
     */
    public static TelemetryClient getInstance(Context context) {
        if (instance == null) {
            instance = new TelemetryClient(context);
        }
        return instance;
    }

    public void sendValidationReport(ValidationReport report) {
        String timestamp = FaceOffConstants.DATE_FORMAT.format(new Date());
        String body = new Gson().toJson(report);
        // Event code "201" marks license-validation reports; the report goes into the TrackRequest
        // as an already-serialized JSON string.
        sendTrackRequest(new TrackRequest(timestamp, "201", body));
    }

    public void sendFingerprintReport(FingerprintReport report) {
        String timestamp = FaceOffConstants.DATE_FORMAT.format(new Date());
        String body = new Gson().toJson(report);
        sendTrackRequest(new TrackRequest(timestamp, "202", body));
    }

    public void sendTrackRequest(TrackRequest trackRequest) {
        FingerprintLog.log("Preparing track request:");
        FingerprintLog.log(trackRequest.toLogString());
        try {
            String packageName = context.getPackageName();
            PackageManager manager = context.getPackageManager();
            Bundle meta = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            // A missing metadata bundle or key throws an unchecked NullPointerException that is
            // not caught here, so it reaches the caller and nothing is stored for this request.
            if (meta == null || null == meta.getString(FaceOffConstants.FACE_OFF_KEY)) {
                throw new NullPointerException("add '" + FaceOffConstants.FACE_OFF_KEY + "' in manifest file");
            }
            String publicKey = meta.getString(FaceOffConstants.FACE_OFF_KEY);

            // The call carries the batch, and the async callback saves that same object when the
            // post fails.
            telemetryData = null;
            telemetryData = buildTelemetryData(packageName, trackRequest);

            String json = new Gson().toJson(telemetryData);
            FingerprintLog.log("Telemetry Request: \n" + json);
            // One post carries the whole batch, including earlier requests that failed; the method
            // returns before the server answers.
            postJson("https://analytics-service.example/api/v1.0/Analytics", publicKey, json, telemetryCallback);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private Callback telemetryCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            FingerprintLog.log("Telemetry request failed!");
            // A network failure counts as code -1, which falls to the save branch, so the batch
            // attached as the request tag is kept for retry.
            handleResponseCode(-1, call.request().tag(TelemetryData.class));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            FingerprintLog.log(String.valueOf(response.code()));
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    FingerprintLog.log("Telemetry Done! Response Code: " + response.code());
                } else {
                    FingerprintLog.log("Server response is empty! Response Code: " + response.code());
                }
            } else {
                response.body();
            }
            // Closing releases the connection; the status code can still be read afterwards, and
            // it decides what happens to the store.
            response.close();

            handleResponseCode(response.code(), call.request().tag(TelemetryData.class));
        }
    };

    // Appends the request to any previously stored, unsent telemetry or starts a new batch.
    private TelemetryData buildTelemetryData(String packageName, TrackRequest trackRequest) {

        TelemetryData telemetryData = TelemetryStore.load(context);
        if (null == telemetryData) {
            telemetryData = new TelemetryData();
            // Package name and device ID are set only for a new batch; a loaded batch keeps the
            // values it was saved with.
            telemetryData.setPackageName(packageName);
            telemetryData.setDeviceId(getDeviceUID());
            telemetryData.setTrackRequests(new ArrayList<>());
            telemetryData.getTrackRequests().add(trackRequest);
        } else {
            List<TrackRequest> trackRequests = telemetryData.getTrackRequests();
            // A stored batch whose list is null gets a new one, so the append below cannot fail.
            if (null == trackRequests) {
                trackRequests = new ArrayList<>();
                telemetryData.setTrackRequests(trackRequests);
            }
            trackRequests.add(trackRequest);
        }

        return telemetryData;
    }

    private String getDeviceUID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private Call postJson(String url, String publicKey, String json, Callback callback) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("PublicKey", publicKey)
                .post(requestBody)
                .tag(TelemetryData.class, telemetryData)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(callback);
        return call;
    }

    // 200 clears stored telemetry, 403 invalidates the license, anything else keeps the batch for a later retry.
    private void handleResponseCode(int responseCode, TelemetryData sentData) {
        if (responseCode == HttpURLConnection.HTTP_OK) {
            FingerprintLog.log("Telemetry succeeded!");
            TelemetryStore.clear(context);
        } else if (responseCode == 403) {
            // On 403 the stored batch is left as it is, neither cleared nor saved.
            LicensingHelper.getInstance(context).invalidateLicense();
        } else {
            // Storing the sent batch lets the next sendTrackRequest load it and append its new
            // request to it.
            TelemetryStore.save(context, sentData);
            FingerprintLog.log("Telemetry failed! Response code: " + responseCode);
        }
    }
}
