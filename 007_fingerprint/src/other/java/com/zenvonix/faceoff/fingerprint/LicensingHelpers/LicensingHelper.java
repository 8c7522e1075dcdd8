/*
 * Obtains a license for the app, caches it in SecureStorage and reports the result to one listener
 * on the main thread. checkCachedLicense is the entry point: it reads a cached license blob on a
 * background thread, decodes it through the native readLicense and validates it. When nothing is
 * cached, or the cached license fails validation, requestLicense builds a payload with the native
 * doAuthAction and posts it to the server without blocking. The server's license data returns
 * through the same applyLicense path, which caches any license that passes validation.
 */
package com.zenvonix.faceoff.fingerprint.LicensingHelpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.zenvonix.faceoff.fingerprint.AppLogger;
import com.zenvonix.faceoff.fingerprint.SecureStorageHelpers.SecureStorage;
import com.zenvonix.faceoff.fingerprint.SecureStorageHelpers.StorageException;

import java.io.IOException;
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

    private static LicensingHelper instance;
    private static String licenseKeyMetaName = "faceoff-license-key";
    private static String licensingKeyStorageKey = "faceoff_licensing_key";
    private static String licenseCacheKey = "faceoff_license";
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private Context context;
    private LicenseListener listener;
    private OkHttpClient httpClient;
    /**
     * Holds the last decoded license, or null after a failed validation. notifyListener reads this
     * field when its posted runnable runs, so the listener gets whatever value is current at that
     * moment.
     */
    private License license;

    private LicensingHelper(Context context, LicenseListener listener) {
        this.context = context;
        this.listener = listener;
        // Both limits are 30 seconds; a request that exceeds either ends in
        // responseCallback.onFailure.
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Only the first call creates the helper; later calls return that same object and ignore their
     * arguments, so the first context and listener stay in use.
     */
    public static LicensingHelper getInstance(Context context, LicenseListener listener) {
        if (instance == null) {
            instance = new LicensingHelper(context, listener);
        }
        return instance;
    }

    public void checkCachedLicense(){
        AppLogger.log("Checking cache...");

        // Storage reads, native calls and request setup run here rather than on the caller's
        // thread, and results reach the listener only through notifyListener.
        new Thread() {
            public void run() {

                String licenseData = SecureStorage.get(licenseCacheKey, null);

                if (licenseData == null){
                    AppLogger.log("No license found in cache!");
                    requestLicense();
                } else {
                    applyLicense(licenseData, true);
                }
            }
        }.start();
    }

    private void requestLicense(){

        AppLogger.log("Preparing License request...");

        try {
            String packageName = context.getPackageName();
            // A missing meta-data Bundle or a missing key entry stops here, before any native or
            // network call.
            Bundle metaData = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            if (null == metaData || null == metaData.getString(licenseKeyMetaName)) {
                throw new NullPointerException("add 'faceoff_license_key' in manifest file");
            }
            String licenseKey = metaData.getString(licenseKeyMetaName);

            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String currentDate = AppLogger.dateFormat.format(new Date());
            String authPayload = doAuthAction(licenseKey, packageName, androidId, currentDate);

            // the native result holds the licensing key and the request payload, separated by '|'
            String[] authPayloads = authPayload.split("\\|");

            // The first part is stored so applyLicense can decode license data with it later,
            // including cached data on later starts. If storing fails, no request is sent.
            SecureStorage.put(licensingKeyStorageKey, authPayloads[0]);

            AppLogger.log("Requesting server...");

            JSONObject requestJson = new JSONObject();
            requestJson.put("key", licenseKey);
            requestJson.put("payload", authPayloads[1]);

            String url = "https://license-server.example/api/v1.0/License/Authenticate";

            // enqueue returns at once, and the outcome arrives later on an OkHttp thread in
            // responseCallback.
            postRequest(url, requestJson.toString(), responseCallback);

        } catch (PackageManager.NameNotFoundException e) {
            // In these three exception paths the stack trace is only printed, and the listener is
            // not notified.
            e.printStackTrace();
        } catch (StorageException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Callback responseCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            AppLogger.log("License request failed!");

            notifyListener();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()){

                // The body can be read only once. readFromCache is false here, so a license that
                // fails validation is reported instead of requested again.
                String responseJson = response.body().string();

                if (responseJson != null && !responseJson.isEmpty()){
                    AuthResponse parsedResponseJson = new Gson().fromJson(responseJson, AuthResponse.class);

                    applyLicense(parsedResponseJson.getLicenseData(), false);
                } else {
                    AppLogger.log("Server response is empty!");
                    notifyListener();
                }
            } else {
                // Reading the body fully also closes the response.
                response.body().string();
                AppLogger.log("Not authorized!");
                notifyListener();
            }
        }
    };

    private void applyLicense(String licenseData, boolean readFromCache){

        AppLogger.log("Reading license...");

        // This is the key stored by requestLicense, so decoding cached data depends on that key
        // still being in storage.
        String storedLicensingKey = SecureStorage.get(licensingKeyStorageKey, null);

        String licenseJson = readLicense(storedLicensingKey, licenseData);

        license = new License(licenseJson);

        if (isLicenseValid(license)){
            try {
                // The raw blob is cached rather than the decoded JSON, so every later start
                // decodes it again.
                SecureStorage.remove(licenseCacheKey);
                SecureStorage.put(licenseCacheKey, licenseData);
                AppLogger.log("Authorized!");

                notifyListener();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
        else {
            license = null;
            AppLogger.log("Invalid license!");

            // A stale cached license is deleted and replaced by one new request. A server license
            // that fails validation goes straight to the listener as null, which keeps
            // applyLicense and requestLicense from calling each other without end.
            if (readFromCache){
                SecureStorage.remove(licenseCacheKey);
                requestLicense();
            }
            else {
                notifyListener();
            }
        }
    }

    // valid only if issued within the last 3 days and not yet expired
    private boolean isLicenseValid(License license){
        // For example, a license issued on Monday at 10:00 passes only until Thursday at 10:00,
        // and only if its expiry date is also still in the future.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(license.getIssuedDate());
        calendar.add(Calendar.DATE,3);
        Date issuedPlus3Days = calendar.getTime();
        Date currentDate = new Date();
        return (issuedPlus3Days.after(currentDate) && license.getExpiryDate().after(currentDate));
    }

    private Call postRequest(String url, String requestDataJson, Callback responseCallback) {
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, requestDataJson);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(responseCallback);

        return call;
    }

    private void notifyListener(){
        // Posting to the main looper runs onLicenseChecked on the UI thread, whether the
        // background thread or an OkHttp thread called this method.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                listener.onLicenseChecked(license);
            }
        };
        mainHandler.post(myRunnable);
    }

    private native String doAuthAction(String licenseKey, String packageName, String deviceId, String currentDate);
    /**
     * Returns the license JSON that the License constructor parses.
     */
    private native String readLicense(String storedLicensekey, String licenseData);

    static {
        // If the library cannot be loaded, class initialization fails, so no helper can be
        // created.
        System.loadLibrary("faceoff");
    }

}
