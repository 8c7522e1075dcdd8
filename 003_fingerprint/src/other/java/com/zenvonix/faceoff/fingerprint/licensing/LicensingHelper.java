/*
 * Obtains a license for the app, preferring a copy cached in SecureStore and otherwise asking a
 * license server over HTTPS, and reports each outcome through ResultReporter. checkLicense drives
 * the flow. Both loadCachedLicense and requestLicenseFromServer end in verifyLicense, which
 * decodes the encrypted license through the native readLicense, checks its dates and caches it.
 * The native doAuthAction builds the request payload and a key that is stored so later reads can
 * decrypt the license. A single shared instance holds the context and a retry budget that
 * getInstance resets to three on every call.
 */
package com.zenvonix.faceoff.fingerprint.licensing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.Gson;
import com.zenvonix.faceoff.fingerprint.Constants;
import com.zenvonix.faceoff.fingerprint.FingerprintLogger;
import com.zenvonix.faceoff.fingerprint.SecureStorage.SecureStorageException;
import com.zenvonix.faceoff.fingerprint.SecureStorage.SecureStore;
import com.zenvonix.faceoff.fingerprint.reporting.LicenseResult;
import com.zenvonix.faceoff.fingerprint.reporting.ResultReporter;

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
    private Context context;
    private static LicensingHelper instance;
    /**
     * Remaining attempts for server requests, decremented once per request and once per retry;
     * canRetry allows another attempt only while it is above zero.
     */
    private int retryCount;

    /**
     * SecureStore key for the first field returned by doAuthAction, which verifyLicense later
     * passes to readLicense as the decryption key.
     */
    private static String licenseKeyStoreKey = "faceoff_licensing_key";
    /**
     * SecureStore key for the encrypted license string, written only after a license from the
     * server passes verification.
     */
    private static String licenseStoreKey = "faceoff_license";

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Set when the static block fails to load the native library; checkLicense then skips all
     * licensing work and reports this error instead.
     */
    private static LicenseResult initError = null;

    static {
        // Any failure here is kept rather than thrown, so the class still loads even though its
        // native methods are unusable.
        try {
            System.loadLibrary("faceoff");
        } catch (UnsatisfiedLinkError e) {
            initError = new LicenseResult(e.getMessage());
        } catch (Error e) {
            initError = new LicenseResult(e.getMessage());
        } catch (Exception e) {
            initError = new LicenseResult(e.getMessage());
        }
    }

    private native String doAuthAction(String licenseKey, String packageName, String deviceId, String timestamp);

    private native String readLicense(String licenseKey, String encLicense);

    private LicensingHelper() {
    }

    /**
     * Resetting retryCount here gives each caller a fresh budget of three attempts, and the latest
     * context replaces any earlier one.
     */
    public static LicensingHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LicensingHelper();
        }
        instance.context = context;
        instance.retryCount = 3;

        return instance;
    }

    /**
     * Returns null when neither the cache nor the server yields a valid license. When the native
     * library is missing, it returns an empty License whose dates are null.
     */
    public License checkLicense() {
        License license;
        if (initError == null) {
            // must load cached license first
            // so we don't request license over network if one exists
            license = loadCachedLicense();

            // if cached license doesn't exist, fetch from server
            if (license == null) {
                license = requestLicenseFromServer();
            }
        } else {
            license = new License();
            ResultReporter.getInstance(context).report(initError, "451");
        }

        return license;
    }

    public License loadCachedLicense() {
        FingerprintLogger.log("Checking cache...");

        String encLicense = SecureStore.get(licenseStoreKey, null);
        if (encLicense != null) {
            FingerprintLogger.log("Found in cache...");

            // Passing cached=true stops verifyLicense from writing the same value back to storage.
            License license = verifyLicense(encLicense, true);
            // verify the saved license
            // if invalid, then clear cache
            if (license != null) {
                return license;
            }
            // Removes both the license and its decryption key, so the next checkLicense goes to
            // the server.
            clearCache();
        }

        FingerprintLogger.log("No license found in cache!");

        return null;
    }

    public boolean clearCache() {
        FingerprintLogger.log("Removing license from cache...");

        SecureStore.remove(licenseStoreKey);
        SecureStore.remove(licenseKeyStoreKey);

        FingerprintLogger.log("License removed");

        return true;
    }

    private License requestLicenseFromServer() {
        // Counts this attempt before anything can fail, which bounds the IOException recursion
        // below. Starting at 3, the first call leaves 2, then 1, then 0, after which canRetry is
        // false and the failure is reported: three attempts in all.
        retryCount--;

        License license = null;

        FingerprintLogger.log("Preparing License request...");

        try {
            // read metadata from manifest file
            String packageName = context.getPackageName();

            String licenseKey = null;

            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A missing meta-data entry is turned into a NullPointerException, which no catch
            // below handles, so it propagates to the caller of checkLicense.
            if (null != bundle && null != bundle.getString(Constants.METADATA_LICENSE_KEY)) {
                licenseKey = bundle.getString(Constants.METADATA_LICENSE_KEY);
            } else {
                throw new NullPointerException("add '" + Constants.METADATA_LICENSE_KEY + "' in manifest file");
            }

            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String timestamp = Constants.REQUEST_TIMESTAMP_FORMAT.format(new Date());

            // The native result is split on '|'. Field 0 is stored as the key for later
            // decryption, and field 1 is sent as the payload.
            String full = doAuthAction(licenseKey, packageName, deviceId, timestamp);
            String parts[] = full.split("\\|");

            // Stored before the request so verifyLicense can read it once the server answers. A
            // SecureStorageException here aborts the request and is reported.
            SecureStore.put(licenseKeyStoreKey, parts[0]);

            FingerprintLogger.log("Requesting server...");

            JSONObject json = new JSONObject();
            json.put("key", licenseKey);
            json.put("payload", parts[1]);

            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json.toString());

            Request request = new Request.Builder()
                    .url("https://license-server.example/api/v1.0/Licenses/Authenticate")
                    .post(body)
                    .build();

            Call call = httpClient.newCall(request);
            // Executes synchronously, blocking the calling thread for up to the 30-second connect
            // and read timeouts.
            Response response = call.execute();

            license = parseServerResponse(call, response);
        } catch (PackageManager.NameNotFoundException | SecureStorageException | JSONException e1) {
            ResultReporter.getInstance(context).report(new LicenseResult(e1), "452");
        } catch (IOException e2) {
            if (canRetry()) {
                FingerprintLogger.log("IOException occurred!");
                license = requestLicenseFromServer();
            } else {
                ResultReporter.getInstance(context).report(new LicenseResult(e2), "452");
            }
        }

        return license;
    }

    /**
     * A successful response is parsed by Gson into LicenseResponse and verified as not cached. Any
     * other status logs the body and retries the same call while the budget remains; otherwise it
     * returns null.
     */
    private License parseServerResponse(Call call, Response response) throws IOException {
        FingerprintLogger.log("Checking server response...");

        License license = null;

        if (response.isSuccessful()) {
            ResponseBody result = response.body();
            if (result != null) {
                LicenseResponse licenseResponse = new Gson().fromJson(result.string(), LicenseResponse.class);
                license = verifyLicense(licenseResponse.getLicense(), false);
            } else {
                FingerprintLogger.log("Server response is empty!");
            }
        } else {
            ResponseBody result = response.body();
            if (result != null) {
                FingerprintLogger.log(result.string());
            }

            if (canRetry()) {
                license = retryFetch(call);
            } else {
                FingerprintLogger.log("Not authorized!");
            }
        }

        return license;
    }

    private boolean canRetry() {
        return (retryCount > 0);
    }

    /**
     * OkHttp lets a Call execute only once, so a clone is executed. The decrement comes after
     * execution, so an IOException from it leaves the budget unchanged and propagates up to
     * requestLicenseFromServer's handler.
     */
    private License retryFetch(Call call) throws IOException {
        FingerprintLogger.log("Retrying to fetch license from server... ");

        call.cancel();
        Response response = call.clone().execute();

        retryCount--;

        return parseServerResponse(call, response);
    }

    /**
     * Decrypts with the stored key via readLicense and expects a '|'-split result whose first
     * field is 'success' in any case. If the dates are also valid, it caches a license that came
     * from the server, reports code 201 with valid=true and returns it. Every other path reports
     * and returns null.
     */
    private License verifyLicense(String encLicense, boolean cached) {
        FingerprintLogger.log("Reading license...");

        String licenseKey = SecureStore.get(licenseKeyStoreKey, null);
        String full = readLicense(licenseKey, encLicense);

        String[] parts = full.split("\\|");

        if (parts.length > 0 && parts[0].equalsIgnoreCase("success")) {
            License license = new License(parts);
            if (isLicenseValid(license)) {
                try {
                    if (!cached) {
                        // Removing first and then putting replaces any older stored copy.
                        SecureStore.remove(licenseStoreKey);
                        SecureStore.put(licenseStoreKey, encLicense);
                    }

                    FingerprintLogger.log("Authorized!");

                    ResultReporter.getInstance(context).report(new LicenseResult(license, cached, true), "201");
                    return license;
                } catch (SecureStorageException e) {
                    ResultReporter.getInstance(context).report(new LicenseResult(e), "452");
                    e.printStackTrace();
                }
            } else {
                FingerprintLogger.log("Invalid license!");
                ResultReporter.getInstance(context).report(new LicenseResult(license, cached, false), "201");
            }
        } else {
            // When decoding does not report success, the second field is logged and reported as
            // the error message under code 453.
            FingerprintLogger.log(parts[1]);
            ResultReporter.getInstance(context).report(new LicenseResult(parts[1]), "453");
        }

        return null;
    }

    /**
     * Valid only while now is before both the check time plus three days and the expiry time. For
     * example, a license checked two days ago with a later expiry passes, while one checked four
     * days ago fails.
     */
    private boolean isLicenseValid(License license) {
        Date today = new Date();

        Calendar cal = Calendar.getInstance();

        try {
            cal.setTime(license.getCheckTimestamp());
        } catch (NullPointerException e) {
            e.printStackTrace();
            return true;
        }
        // 3 days of grace after the last check
        cal.add(Calendar.DATE, 3);

        return (cal.getTime().after(today)) && (license.getExpiryTimestamp().after(today));
    }
}
