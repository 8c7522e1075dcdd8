/*
 * Decides whether the app holds a usable license, first from a license cached in SecureStorage and
 * otherwise by asking a licensing server over HTTP. Native methods from the "liveness" library
 * build the request payload and decode a license payload into pipe-separated fields for License. A
 * license counts as valid for up to three days after its check time, and only before expiry. A
 * cached license up to seven days old triggers a server refresh but is still used if that refresh
 * returns null without a denial. The singleton's context, retry budget, denied flag and authKey
 * are shared by all these steps.
 */
package com.zenvonix.faceoff.liveness.licensing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import com.google.gson.Gson;
import com.zenvonix.faceoff.liveness.DebugLog;
import com.zenvonix.faceoff.liveness.LivenessConfig2;
import com.zenvonix.faceoff.liveness.SecureStorage.SecureStorage;
import com.zenvonix.faceoff.liveness.SecureStorage.SecureStorageException;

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
    /**
     * Set when server data is rejected. While it is set, getLicense makes no server request, until
     * getInstance clears it.
     */
    private boolean denied = false;
    private int remainingRetries;
    /**
     * Holds the first field of doAuthAction's result, or the stored copy of it; readLicense needs
     * it to decode any payload.
     */
    private String authKey;
    private static String licensingKeyName = "faceoff_liveness_licensing_key";
    private static String licenseStorageKey = "faceoff_liveness_license";
    private static String thirdPartyLicenseStorageKey = "third_party_liveness_license";
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Non-null when the native library failed to load; getLicense then returns null.
     */
    private static LicensingException initError = null;
    private Context context;
    private OkHttpClient httpClient;

    /**
     * Helper class to fetch, read and validate licenses
     *
     */

    static {
        // Any load failure is kept in initError instead of being thrown, so the class itself still
        // loads.
        try {
            System.loadLibrary("liveness");
        } catch (UnsatisfiedLinkError ex) {
            initError = new LicensingException(ex.getMessage());
        } catch (Error ex) {
            initError = new LicensingException(ex.getMessage());
        } catch (Exception ex) {
            initError = new LicensingException(ex.getMessage());
        }
    }

    private LicensingHelper() {
        httpClient = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS).build();
    }

    /**
     * Each call swaps in the given context, restores three retries and clears denied, so every
     * call starts with a fresh budget.
     */
    public static LicensingHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LicensingHelper();
        }
        instance.context = context;
        instance.remainingRetries = 3;
        instance.denied = false;
        return instance;
    }
    public static LicensingHelper peekInstance() {
        return instance;
    }

    /**
     * Decodes the cached third-party license from Base64, splits it on "|||" and compares its
     * second entry with this app's package name, ignoring case.
     */
    private boolean isPackageMatch() {
        String thirdPartyLicenseInfo = SecureStorage.getSecurely(thirdPartyLicenseStorageKey, null);
        String[] thirdPartyLicenseData = new String(Base64.decode(thirdPartyLicenseInfo, Base64.DEFAULT)).split("\\|\\|\\|");

        if(thirdPartyLicenseData[1].equalsIgnoreCase(context.getPackageName()) &&
                thirdPartyLicenseData[1].equalsIgnoreCase(context.getPackageName())){
            return true;
        }

        return false;
    }
    /**
     * Spends one retry and reads the licensing key from manifest meta-data. doAuthAction then
     * turns the key, package, Android ID and formatted current time into "authKey|payload", and
     * the key and payload are posted as JSON. An IOException retries recursively while the budget
     * lasts. NameNotFoundException, JSONException or an exhausted budget give null.
     */
    private License fetchLicenseFromServer(boolean bypassDenied) {
        remainingRetries--;
        DebugLog.log("Preparing License request...");
        try {
            String packageName = context.getPackageName();
            Bundle appInfo = context.getPackageManager().getApplicationInfo(
                            packageName, PackageManager.GET_META_DATA)
                    .metaData;
            if (appInfo != null && appInfo.getString(LivenessConfig2.metaDataKey) != null) {
                String licensingKey = appInfo.getString(LivenessConfig2.metaDataKey);
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String key = LivenessConfig2.requestDateFormat.format(new Date());
                String dataString = doAuthAction(licensingKey, packageName, androidId, key);
                // authKey is kept in the field because processLicenseData decodes the reply with
                // it.
                String[] data = dataString.split("\\|");
                authKey = data[0];
                DebugLog.log("Requesting server...");
                JSONObject requestData = new JSONObject();
                requestData.put("key", licensingKey);
                requestData.put("payload", data[1]);
                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, requestData.toString());
                Request request = new Request.Builder()
                        .url("https://licensing.example/api/v1.0/Licenses/Authenticate")
                        .post(body)
                        .build();
                Call licensingCall = httpClient.newCall(request);
                // Blocks until the reply arrives or a 30-second timeout passes, so getLicense must
                // run off the main thread.
                Response response = licensingCall.execute();
                return handleServerResponse(licensingCall, response, bypassDenied);
            } else {
                // No catch below handles this, so it propagates out of getLicense.
                throw new NullPointerException("add '" + LivenessConfig2.metaDataKey + "' in manifest file");
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        } catch (JSONException ignore) {
        } catch (IOException exception) {
            // With a fresh budget of 3, the attempts take it from 3 to 2, 2 to 1 and 1 to 0;
            // hasRetriesLeft is then false and null is returned. retryRequest draws on the same
            // budget.
            if (hasRetriesLeft()) {
                DebugLog.log("IOException occurred!");
                return fetchLicenseFromServer(bypassDenied);
            }
        }
        return null;
    }

    /**
     * A 2xx body goes through Gson to processLicenseData as server data. A non-2xx reply logs its
     * body and retries while the budget lasts. An empty 2xx body gives null with no retry.
     */
    private License handleServerResponse(Call licensingCall, Response response, boolean bypassDenied) throws IOException {
        DebugLog.log("Checking server response...");
        License license = null;
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                Gson gson = new Gson();
                ServerResponse serverResponse = gson.fromJson(responseBody.string(), ServerResponse.class);
                license = processLicenseData(
                        serverResponse.getResponse(),
                        serverResponse.getSecondaryResponse(),
                        false,
                        bypassDenied
                );
            } else {
                DebugLog.log("Server response is empty!");
            }
        } else {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                DebugLog.log(responseBody.string());
            }
            if (hasRetriesLeft()) {
                license = retryRequest(licensingCall, bypassDenied);
            } else {
                DebugLog.log("Not authorized!");
            }
        }
        return license;
    }

    private boolean hasRetriesLeft() {
        return remainingRetries > 0;
    }

    /**
     * An OkHttp Call can run only once, so a clone is executed; the budget drops after the
     * attempt.
     */
    private License retryRequest(Call licensingCall, boolean bypassDenied) throws IOException {
        DebugLog.log("Retrying to fetch license from server... ");
        licensingCall.cancel();
        Response response = licensingCall.clone().execute();
        remainingRetries--;
        return handleServerResponse(licensingCall, response, bypassDenied);
    }

    /**
     * readLicense decodes the payload with authKey into fields. The first field is "success";
     * otherwise the second field holds an error message. Server data that fails sets denied;
     * rejected cache data does not.
     */
    private License processLicenseData(String licensePayload, String thirdPartyLicensePayload, boolean fromCache, boolean bypassDenied) {
        DebugLog.log("Reading license...");
        String validationDataString = readLicense(authKey, licensePayload);
        String[] validationData = validationDataString.split("\\|");
        if (validationData.length > 0 && validationData[0].equalsIgnoreCase("success")) {
            License license = new License(validationData);
            if (isLicenseValid(license)) {
                try {
                    // Writes happen only for server data or a grace refresh, so reading the cache
                    // never rewrites it.
                    if (!fromCache || bypassDenied) {
                        SecureStorage.deleteSecurely(licenseStorageKey);
                        SecureStorage.deleteSecurely(thirdPartyLicenseStorageKey);
                        SecureStorage.storeSecurely(licenseStorageKey, licensePayload);
                        SecureStorage.storeSecurely(licensingKeyName, authKey);
                        SecureStorage.storeSecurely(thirdPartyLicenseStorageKey, thirdPartyLicensePayload);
                    }
                    if (!bypassDenied) {
                        DebugLog.log("Authorized!");
                    }
                    // If a storage write throws, control falls through to the final null.
                    return license;
                } catch (SecureStorageException e) {
                    e.printStackTrace();
                }
            } else {
                // Example: a license checked 5 days ago is past the 3-day limit, so it is not
                // valid, but it is inside the 7-day limit, so it is in grace. If the refresh
                // returns null and denied is unset, this license is kept; if denied is set, the
                // result is null; if the refresh returns a new license, that one is returned.
                if (fromCache && isInGracePeriod(license)){
                    DebugLog.log("In grace period");
                    License graceLicense = fetchLicenseFromServer(true);
                    if (graceLicense == null && !denied) {
                        DebugLog.log("Authorized in Grace!");
                        return license;
                    } else if (denied) {
                        return null;
                    }
                    else{
                        return graceLicense;
                    }
                }
                else {
                    DebugLog.log("Invalid license!");
                    if (!fromCache || bypassDenied) {
                        denied = true;
                    }
                }
            }
        } else {
            DebugLog.log(validationData[1]);
            if (!fromCache || bypassDenied) {
                denied = true;
            }
        }
        return null;
    }

    /**
     * Example: a license checked on day 10 and expiring on day 40 is valid while now is before day
     * 13. Missing dates or a missing status mean invalid.
     */
    private boolean isLicenseValid(License license) {
        if (license != null) {
            if (license.getCheckTimestamp() == null || license.getExpiryTimestamp() == null
                    || license.getStatus() == null) {
                return false;
            }
            Date currentTime = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(license.getCheckTimestamp());
            int days = 3;
            calendar.add(Calendar.DATE, days);
            Date checkTimestamp = calendar.getTime();
            return license.getStatus().equalsIgnoreCase("success") &&
                    checkTimestamp.after(currentTime) &&
                    license.getExpiryTimestamp().after(currentTime);
        }
        return false;
    }

    /**
     * Same test with 7 days, so in the example the grace period runs from day 13 to day 17, with
     * expiry still applying.
     */
    private boolean isInGracePeriod(License license) {
        if (license != null) {
            if (license.getCheckTimestamp() == null || license.getExpiryTimestamp() == null
                    || license.getStatus() == null) {
                return false;
            }
            Date currentTime = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(license.getCheckTimestamp());
            int days = 7;
            calendar.add(Calendar.DATE, days);
            Date checkTimestamp = calendar.getTime();
            return license.getStatus().equalsIgnoreCase("success") &&
                    checkTimestamp.after(currentTime) &&
                    license.getExpiryTimestamp().after(currentTime);
        }
        return false;
    }


    /**
     * The stored authKey is loaded before the cache check because readLicense needs it. The server
     * is asked only if the cache gave nothing and denied is unset.
     */
    public License getLicense() {
        License license;
        if (initError == null) {
            authKey = SecureStorage.getSecurely(licensingKeyName, null);
            license = loadCachedLicense();
            if (license == null && !denied) {
                license = fetchLicenseFromServer(false);
            }
            // A non-null license is returned only if the cached third-party license names this
            // package; otherwise the result is null.
            if (license == null || isPackageMatch())
                return license;
        }
        return null;
    }


    /**
     * Its result is read as a pipe-separated authKey and request payload.
     */
    private native String doAuthAction(
            String licensingKey,
            String packageName,
            String androidId,
            String key
    );


    /**
     * Returns pipe-separated fields that License reads as status, message, package, id, check time
     * and expiry.
     */
    private native String readLicense(String licensingKey, String licenseData);

    /**
     * Needs authKey loaded first. A stored license that is rejected is wiped by clearCache, so
     * getLicense then asks the server unless denied is set.
     */
    public License loadCachedLicense() {
        DebugLog.log("Checking cache...");
        String licensePayload = SecureStorage.getSecurely(licenseStorageKey, null);
        String thirdPartyLicensePayload = SecureStorage.getSecurely(thirdPartyLicenseStorageKey, null);
        if (licensePayload != null && thirdPartyLicensePayload != null) {
            DebugLog.log("Found in cache...");
            License license = processLicenseData(licensePayload, thirdPartyLicensePayload, true, false);
            if (license != null) {
                return license;
            }
            clearCache();
        }
        DebugLog.log("No valid license found in cache!");
        return null;
    }

    /**
     * Removes the three entries that make up a stored license; always returns true.
     */
    public boolean clearCache() {
        DebugLog.log("Removing license from cache...");
        SecureStorage.deleteSecurely(licenseStorageKey);
        SecureStorage.deleteSecurely(licensingKeyName);
        SecureStorage.deleteSecurely(thirdPartyLicenseStorageKey);
        DebugLog.log("License removed");
        return true;
    }

}
