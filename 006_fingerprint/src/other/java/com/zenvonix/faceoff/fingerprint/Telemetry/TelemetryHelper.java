/*
 * Sends telemetry events to an analytics endpoint as batched JSON over OkHttp and keeps unsent
 * batches for retry. trackLicensing and trackScanning serialize their payloads into a Telemetry.
 * trackEvent then reads the license key from manifest metadata, merges the event into any batch
 * saved by SharedPreferenceHelper, and posts it asynchronously. The batch rides on the request as
 * a tag, and the shared callback hands it with the HTTP code to finish. finish clears the saved
 * batch on 200, calls LicensingHelper on 403, and otherwise saves the batch so the next event
 * resends it.
 */
package com.zenvonix.faceoff.fingerprint.Telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.Gson;
import com.zenvonix.faceoff.fingerprint.MessageLogger;
import com.zenvonix.faceoff.fingerprint.a;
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

public class TelemetryHelper {

    private static TelemetryHelper telemetryHelper;
    private Context context;
    private OkHttpClient client;
    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    private TelemetryRequest telemetryRequest;

    /**
     * Keeping only the application context means the static instance holds no Activity; both
     * timeouts are 30 seconds.
     */
    private TelemetryHelper(Context context) {
        this.context = context.getApplicationContext();
        this.client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Lazily creates one shared instance; the context passed on later calls is ignored.
     */
    public static TelemetryHelper getInstance(Context context) {
        if (telemetryHelper == null) {
            telemetryHelper = new TelemetryHelper(context);
        }
        return telemetryHelper;
    }

    private TelemetryRequest getTelemetryRequest(String packageId, String licenseKey, Telemetry telemetry) {

        TelemetryRequest telemetryRequest = SharedPreferenceHelper.getSharedPreferenceTelemetryRequest(context);

        // ANDROID_ID serves as the device uuid; the annotation silences Android lint's
        // hardware-identifier warning.
        @SuppressLint("HardwareIds")
        String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (telemetryRequest == null) {
            telemetryRequest = new TelemetryRequest(packageId, uuid, licenseKey, new ArrayList<>());

            telemetryRequest.getTelemetries().add(telemetry);
        } else {
            // A batch saved after a failed send is reused: its identifiers and platform fields are
            // overwritten with current values, and the new event is added to the list
            // getTelemetries returns.
            telemetryRequest.setPackageId(packageId);
            telemetryRequest.setUuid(uuid);
            telemetryRequest.setLicenseKey(licenseKey);
            telemetryRequest.setPlatform("Android");
            telemetryRequest.setPlatformVersion(Build.VERSION.SDK_INT);

            List<Telemetry> telemetries = telemetryRequest.getTelemetries();
            if (telemetries == null) {
                telemetries = new ArrayList<>();
            }
            telemetries.add(telemetry);
        }
        return telemetryRequest;
    }

    /**
     * The request is tagged with the telemetryRequest field as it is at this moment, so trackEvent
     * must assign the field before calling post; the callback reads the batch back from the tag,
     * not from the field.
     */
    private Call post(String url, String licenseKey, String json, Callback callback) {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("PublicKey", licenseKey)
                .post(body)
                .tag(TelemetryRequest.class, telemetryRequest)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    private Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            MessageLogger.log("Telemetry request failed!");
            // -1 is no HTTP code, so finish takes its saving branch and the batch is retried with
            // the next event.
            finish(-1, call.request().tag(TelemetryRequest.class));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            MessageLogger.log(String.valueOf(response.code()));
            if (response.isSuccessful()) {
                final ResponseBody body = response.body();
                if (body != null) {
                    MessageLogger.log("Telemetry Done! Response Code: " + response.code());
                } else {
                    MessageLogger.log("Server response is empty! Response Code: " + response.code());
                }
            } else {
                response.body();
            }
            response.close();
            finish(response.code(), call.request().tag(TelemetryRequest.class));
        }
    };

    /**
     * Only exactly 200 clears the saved batch; a 201 or 204, like the -1 from onFailure, falls to
     * the last branch and stores the sent batch again. A 403 leaves storage as it was and calls
     * LicensingHelper.a(context).d().
     */
    private void finish(int responseCode, TelemetryRequest sentRequest) {
        if (responseCode == HttpURLConnection.HTTP_OK) {
            MessageLogger.log("Telemetry succeeded!");
            SharedPreferenceHelper.removeSharedPreferenceTelemetryRequest(context);
        } else if (responseCode == 403) {
            LicensingHelper.a(context).d();
        } else {
            SharedPreferenceHelper.setSharedPreferenceTelemetryRequest(context, sentRequest);
            MessageLogger.log("Telemetry failed! Response code: " + responseCode);
        }
    }

    public void trackLicensing(LicensePayload licensePayload, String eventCode) {
        String eventCreatedOn = a.c.format(new Date());
        String payload = new Gson().toJson(licensePayload);
        MessageLogger.log("trackLicensing=> " + payload);

        trackEvent(new Telemetry(eventCreatedOn, eventCode, payload));
    }

    public void trackScanning(ScanningPayload scanningPayload){
        String eventCreatedOn = a.c.format(new Date());
        String payload = new Gson().toJson(scanningPayload);
        // Scanning events always use event code "202", while licensing callers pass their own
        // code.
        trackEvent(new Telemetry(eventCreatedOn, "202", payload));
    }

    public void trackEvent(Telemetry telemetry) {
        MessageLogger.log("Preparing track request...");
        try {
            String packageName = context.getPackageName();
            String licenseKey = null;

            Bundle bundle = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;

            // A missing bundle or key throws NullPointerException, which the catch below does not
            // handle, so it reaches the caller.
            if (bundle != null && bundle.getString(a.a) != null) {
                licenseKey = bundle.getString(a.a);
            } else {
                throw new NullPointerException("add '" + a.a + "' in manifest file");
            }
            // The call carries this batch, which finish() saves on failure.
            telemetryRequest = null;
            telemetryRequest = getTelemetryRequest(packageName, licenseKey, telemetry);
            String json = new Gson().toJson(telemetryRequest);
            MessageLogger.log("Telemetry Request: \n" + json);

            String url = "https://analytics-collector.example/api/v1.0/Analytics";
            // post enqueues the call and returns at once; the outcome arrives later on an OkHttp
            // background thread through callback.
            post(url, licenseKey, json, callback);
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException only prints a stack trace, so nothing is sent or saved for
            // this event.
            e.printStackTrace();
        }

    }
}
