/*
 * Decides whether the app holds a usable license, first from a cache in SecurePreferences and
 * otherwise from the licensing server. checkLicense reads the stored auth token, tries
 * loadCachedLicense, and only then calls fetchLicense. The server reply passes through
 * handleServerResponse into processLicenseResponse. Two native methods build the request payload
 * and decode responses, so every path needs the library that the static block loads. The singleton
 * shares retriesLeft, licenseDenied and authToken across these calls, and each getInstance call
 * restores the first two. Outcomes are reported through TelemetryClient.
 */
package com.zenvonix.faceoff.fingerprint.licensing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.zenvonix.faceoff.fingerprint.FingerprintConstants;
import com.zenvonix.faceoff.fingerprint.MessageLogger;
import com.zenvonix.faceoff.fingerprint.SecureStorage.SecurePreferences;
import com.zenvonix.faceoff.liveness.SecureStorage.SecureStorageException;
import com.zenvonix.faceoff.fingerprint.scanning.LicensePayload;
import com.zenvonix.faceoff.fingerprint.scanning.TelemetryClient;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LicensingHelper {

    private static LicensingHelper instance;
    private Context context;
    private OkHttpClient httpClient;
    /**
     * Set once a server reply, including a grace refetch, rejects the license. While it is set,
     * checkLicense does not contact the server, and only getInstance clears it.
     */
    private boolean licenseDenied = false;
    /**
     * Attempt budget shared by fetchLicense and retryFetch; getInstance sets it to 3 and each
     * attempt decrements it.
     */
    private int retriesLeft;
    /**
     * Holds the first field returned by doAuthAction. It is stored beside the cached response
     * because readLicense needs it to decode that response.
     */
    private String authToken;
    private LicenseCallback callback;

    /**
     * Non-null when the native library failed to load, in which case checkLicense skips all
     * licensing work.
     */
    private static LicensingException initError = null;
    private static String licensingKeyName = "faceoff_licensing_key";
    private static String licenseCacheKey = "faceoff_license";
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    private LicensingHelper() {
        httpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    static {
        // Load failures of any kind are kept rather than thrown, so class initialization still
        // succeeds and checkLicense can report the error.
        try {
            System.loadLibrary("faceoff");
        } catch (UnsatisfiedLinkError e) {
            initError = new LicensingException(e.getMessage());
        } catch (Error e) {
            initError = new LicensingException(e.getMessage());
        } catch (Exception e) {
            initError = new LicensingException(e.getMessage());
        }
    }

    public static LicensingHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LicensingHelper();
        }

        // Each call replaces the context and restores the retry budget and the denial flag, even
        // on an existing instance.
        instance.context = context;
        instance.retriesLeft = 3;
        instance.licenseDenied = false;
        return instance;
    }

    public static LicensingHelper getInstance(Context context, LicenseCallback callback) {
        getInstance(context).callback = callback;
        return instance;
    }

    /**
     * Runs checkLicense off the main thread and hands its result to the callback on the main looper.
     */
    public void checkCachedLicense() {
        new Thread() {
            public void run() {
                final License license = checkLicense();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        callback.onLicenseChecked(license);
                    }
                });
            }
        }.start();
    }

    public License checkLicense() {
        License license;

        if (initError == null) {
            // The token must be loaded before the cache is read, since processLicenseResponse
            // passes it to readLicense.
            authToken = SecurePreferences.get(licensingKeyName, null);
            license = loadCachedLicense();

            if (license == null && !licenseDenied) {
                license = fetchLicense(false);
            }
        } else {
            // Without the native library, an empty License with all fields null is returned and
            // event 451 is reported.
            license = new License();
            TelemetryClient.getInstance(context).trackLicense(new LicensePayload(initError), "451");
        }

        return license;
    }

    public License loadCachedLicense() {
        License license;

        MessageLogger.log("Checking cache...");
        String licenseResponse = SecurePreferences.get(licenseCacheKey, null);

        if (licenseResponse != null) {
            MessageLogger.log("Found in cache...");

            // A cached response goes through the same decoding and validity checks as a server
            // reply. With fromCache set, a valid entry is not stored again, and a failed entry is
            // not treated as a denial unless the grace path runs.
            license = processLicenseResponse(licenseResponse, true, false);

            if (license != null) {
                return license;
            }

            // An entry that no longer yields a license is removed together with its token, so the
            // next check goes to the server.
            clearCachedLicense();
        }

        MessageLogger.log("No valid license found in cache!");

        return null;
    }

    public boolean clearCachedLicense() {
        MessageLogger.log("Removing license from cache...");
        SecurePreferences.remove(licenseCacheKey);
        SecurePreferences.remove(licensingKeyName);

        MessageLogger.log("License removed");
        return true;
    }

    private License fetchLicense(boolean inGrace) {
        // The budget is spent before each attempt. Example: after getInstance sets 3, repeated
        // IOExceptions leave 2, then 1, then 0, and the third failure is reported instead of
        // retried.
        retriesLeft--;
        MessageLogger.log("Preparing License request...");

        try {
            String packageName = context.getPackageName();
            Bundle extras = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;

            // A missing API key entry throws NullPointerException. None of the catch clauses below
            // handle it, so it reaches the caller of checkLicense.
            if (extras == null || null == extras.getString(FingerprintConstants.API_KEY_META_DATA)) {
                throw new NullPointerException("add '" + FingerprintConstants.API_KEY_META_DATA + "' in manifest file");
            }

            String apiKey = extras.getString(FingerprintConstants.API_KEY_META_DATA);
            String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String timestamp = FingerprintConstants.DATE_FORMAT.format(new Date());

            // The code expects at least two pipe-separated fields back: the token kept for
            // decoding the reply, and the payload posted to the server.
            String authData = doAuthAction(apiKey, packageName, uuid, timestamp);
            String[] tokens = authData.split("\\|");
            authToken = tokens[0];

            MessageLogger.log("Requesting server...");
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("key", apiKey);
            jsonObj.put("payload", tokens[1]);

            RequestBody body = RequestBody.create(jsonMediaType, jsonObj.toString());
            Request request = new Request.Builder()
                    .url("https://auth-api.example/api/v1.0/Licenses/Authenticate")
                    .post(body)
                    .build();

            Call call = httpClient.newCall(request);
            // The call runs synchronously, so this must stay off the main thread;
            // checkCachedLicense runs it on a worker thread.
            Response response = call.execute();

            return handleServerResponse(call, response, inGrace);

        } catch (PackageManager.NameNotFoundException | JSONException e) {
            TelemetryClient.getInstance(context).trackLicense(new LicensePayload(e), "452");
        } catch (IOException e) {
            // Network failures retry by recursion while the budget lasts; the last failure is
            // reported and yields null.
            if (canRetry()) {
                MessageLogger.log("IOException occurred!");
                return fetchLicense(inGrace);
            }

            TelemetryClient.getInstance(context).trackLicense(new LicensePayload(e), "452");

            return null;
        }

        return null;
    }

    private License handleServerResponse(Call call, Response response, boolean inGrace) throws IOException {
        MessageLogger.log("Checking server response...");

        License license = null;

        // Gson parses a 2xx body into LicenseResponse, and its response string is decoded as a
        // fresh server result.
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();

            if (responseBody != null) {
                Gson gson = new Gson();
                LicenseResponse licenseResponse = gson.fromJson(responseBody.string(), LicenseResponse.class);
                license = processLicenseResponse(licenseResponse.getResponse(), false, inGrace);
            } else {
                MessageLogger.log("Server response is empty!");
            }
        } else {
            // On a non-2xx reply the error body is read only to log it, and another attempt
            // follows while the budget allows.
            ResponseBody errorBody = response.body();
            String responseBody = errorBody != null ? errorBody.string() : null;

            if (responseBody != null) {
                MessageLogger.log(responseBody);
            }

            if (canRetry()) {
                license = retryFetch(call, inGrace);
            } else {
                MessageLogger.log("Not authorized!");
            }
        }

        return license;
    }

    private boolean canRetry() {
        return retriesLeft > 0;
    }

    private License retryFetch(Call call, boolean inGrace) throws IOException {
        MessageLogger.log("Retrying to fetch license from server... ");
        // An OkHttp Call can execute only once, so the same request is sent again through a clone.
        call.cancel();
        Call newCall = call.clone();
        Response retryResponse = newCall.execute();
        retriesLeft--;

        return handleServerResponse(call, retryResponse, inGrace);
    }

    private License processLicenseResponse(String licenseResponse, boolean fromCache, boolean inGrace) {
        MessageLogger.log("Reading license...");

        // The fields come back pipe-separated: the first is the status, and on failure the second
        // is the message.
        String responsePayload = readLicense(authToken, licenseResponse);
        String[] args = responsePayload.split("\\|");

        if (args.length > 0 && args[0].equalsIgnoreCase("success")) {
            // Store license if is valid

            License license = new License(args);

            if (isLicenseValid(license)) {
                try {
                    // A response is stored only when it came from the server, including a
                    // grace-period refetch; a valid cached response stays as it is.
                    if (!fromCache || inGrace) {
                        // First clear the field if already exists
                        SecurePreferences.remove(licenseCacheKey);
                        SecurePreferences.put(licenseCacheKey, licenseResponse);
                        SecurePreferences.put(licensingKeyName, authToken);
                    }

                    // Grace refetches skip this report, because the caller that started the grace
                    // path sends its own.
                    if (!inGrace) {
                        MessageLogger.log("Authorized!");
                        TelemetryClient.getInstance(context).trackLicense(new LicensePayload(license, fromCache, true, false), "201");
                    }

                    return license;

                } catch (SecureStorageException e) {
                    TelemetryClient.getInstance(context).trackLicense(new LicensePayload(e), "452");
                    e.printStackTrace();
                }
            } else {
                // Example: a cache checked five days ago fails the three-day validity window but
                // sits inside the seven-day grace window. The server is asked again, and the old
                // license remains a fallback.
                if (fromCache && isInGracePeriod(license)) {
                    // Check if in grace period to fetch from server

                    MessageLogger.log("In grace period");
                    License gracePeriodLicense = fetchLicense(true);

                    // A null refetch without a denial keeps the cached license. A denial drops it.
                    // Otherwise the refetched result is reported and returned.
                    if (gracePeriodLicense == null && !licenseDenied) {
                        MessageLogger.log("Authorized in Grace!");
                        TelemetryClient.getInstance(context).trackLicense(new LicensePayload(license, fromCache, true, true), "201");
                        return license;
                    } else if (licenseDenied) {
                        return null;
                    } else {
                        TelemetryClient.getInstance(context).trackLicense(new LicensePayload(gracePeriodLicense, false, isLicenseValid(gracePeriodLicense), false), "201");
                    }

                    return gracePeriodLicense;
                }

                MessageLogger.log("Invalid license!");

                // Only server results mark the license denied. An invalid cached entry is
                // discarded by loadCachedLicense, and then the server is tried.
                if (!fromCache || inGrace) {
                    TelemetryClient.getInstance(context).trackLicense(new LicensePayload(license, fromCache, false, false), "201");
                    licenseDenied = true;
                }
            }
        } else {
            MessageLogger.log(args[1]);

            // A failure status from the server is reported as event 453 with its message and
            // blocks further requests. A failed cache entry only leads to a refetch.
            if (!fromCache || inGrace) {
                TelemetryClient.getInstance(context).trackLicense(new LicensePayload((args[1])), "453");
                licenseDenied = true;
            }
        }

        return null;
    }

    /**
     * Valid means the status is success, the expiry is still ahead, and the last check is no older
     * than three days. Example: a license checked on the 1st at noon is valid from cache until the
     * 4th at noon.
     */
    private boolean isLicenseValid(License license) {

        if (license != null) {
            Date now = new Date();

            // Get cache validity deadline
            Calendar cacheTime = Calendar.getInstance();
            try {
                cacheTime.setTime(license.getCheckTimestamp());
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }
            cacheTime.add(Calendar.DATE, 3);


            Date cacheValidityDeadline = cacheTime.getTime();

            return license.getStatus().equalsIgnoreCase("success") && cacheValidityDeadline.after(now) && license.getExpiryTimestamp().after(now);
        }

        return false;
    }

    /**
     * Applies the same tests as isLicenseValid but with a seven-day window from the check time. A
     * license three to seven days old can therefore qualify for a grace refetch.
     */
    private boolean isInGracePeriod(License license) {
        if (license != null) {
            Date now = new Date();

            // Get grace period deadline
            Calendar cacheTime = Calendar.getInstance();
            try {
                cacheTime.setTime(license.getCheckTimestamp());
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }
            cacheTime.add(Calendar.DATE, 7);

            Date gracePeriodDeadline = cacheTime.getTime();

            return license.getStatus().equalsIgnoreCase("success") && gracePeriodDeadline.after(now) && license.getExpiryTimestamp().after(now);
        }

        return false;
    }

    /**
     * Native; fetchLicense splits its result on the pipe character.
     */
    private native String doAuthAction(String apiKey, String packageName, String uuid, String timestamp);
    /**
     * Native; turns a stored or server response, together with the given token, into
     * pipe-separated license fields.
     */
    private native String readLicense(String authToken, String licenseResponse);
}
