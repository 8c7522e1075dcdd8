/*
 * Produces a License by decoding a stored server response through native code and, when none is
 * usable, authenticating natively and posting the result to a license server over HTTP. A single
 * shared instance holds the context, session token, retry budget and a denial flag, so initialize
 * must run before fetchLicense, since requestLicense dereferences the context. A decoded license
 * counts as fresh for 3 days after issue. Between 3 and 7 days it triggers a revalidation request
 * but can still be returned if that request fails without a denial. If the native library failed
 * to load, fetchLicense returns null without touching storage or network.
 */
package com.zenvonix.faceoff.fingerprint.licensing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.Gson;
import com.zenvonix.faceoff.liveness.SecureStorage.Preferences;
import com.zenvonix.faceoff.liveness.SecureStorage.StorageException;
import com.zenvonix.faceoff.liveness.LicenseConstants;
import com.zenvonix.faceoff.liveness.DebugLog;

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

    /**
     * Created lazily by initialize; getInstance returns null until initialize has run once.
     */
    private static LicensingHelper instance;

    private Context context;
    /**
     * Set when a fresh or grace-period check is rejected; fetchLicense then skips the network
     * request until initialize resets it.
     */
    private boolean licenseDenied = false;
    /**
     * Attempt budget shared by requestLicense and retryServerRequest across one whole fetch,
     * including any grace-period revalidation.
     */
    private int retriesLeft;

    /**
     * Preference keys for the session token, the primary license response and the secondary
     * response; all three are written and removed together.
     */
    private static String licenseKeyName = "faceoff_licensing_key";
    private static String licenseCacheKey = "faceoff_license";
    private static String thirdPartyCacheKey = "third_party_license";
    private OkHttpClient httpClient;
    private String sessionToken;

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * A non-null value makes fetchLicense return null immediately, because neither native method
     * below could be called.
     */
    private static NativeLoadError nativeLoadError = null;

    /**
     * The result is split on '|': field 0 becomes the session token and field 1 is the payload
     * sent to the server, so at least one '|' is required.
     */
    native private String doAuthAction(String apiKey, String packageName, String androidId, String date);

    /**
     * Decodes a stored or received license with the session token into '|'-separated fields whose
     * first field is "success" when decoding succeeded.
     */
    native private String readLicense(String token, String licenseCache);

    static {
        // Catching every throwable lets the class load even without the library; the failure is
        // only recorded.
        try {
            System.loadLibrary("faceoff");
        } catch (UnsatisfiedLinkError e) {
            nativeLoadError = new NativeLoadError(e.getMessage());
        } catch (Error e) {
            nativeLoadError = new NativeLoadError(e.getMessage());
        }catch (Exception e) {
            nativeLoadError = new NativeLoadError(e.getMessage());
        }
    }

    private LicensingHelper() {
        // Requests run synchronously via execute, so each attempt blocks its caller, bounded by
        // these connect and read limits.
        this.httpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    }

    public static LicensingHelper initialize(Context context) {
        // Static method to create instance of Singleton class
        if (instance == null) {
            instance = new LicensingHelper();
        }
        // Runs even for an existing instance, so every initialize starts a new cycle with three
        // attempts and no recorded denial.
        instance.context = context;
        instance.retriesLeft = 3;
        instance.licenseDenied = false;
        return instance;
    }

    public static LicensingHelper getInstance() {
        return instance;
    }

    public License fetchLicense() {
        License license = null;
        if (nativeLoadError == null) {
            //Access the global preferences instance to read session token
            sessionToken = Preferences.get(licenseKeyName, null);
            // Check cache first
            license = loadCachedLicense();
            // The network is used only when the cache gave nothing and no earlier check in this
            // cycle was denied.
            if (license == null && !licenseDenied) {
                // At this point no valid cache is found
                license = requestLicense(false);
            }
        }
        return license;
    }

    public License loadCachedLicense() {
        DebugLog.log("Checking cache...");
        String licenseResponse = Preferences.get(licenseCacheKey, null);
        String licenseSecondaryResponse = Preferences.get(thirdPartyCacheKey, null);
        // Both stored responses must be present; if either is missing the cache is ignored and
        // left untouched.
        if (licenseResponse != null && licenseSecondaryResponse != null) {
            DebugLog.log("Found in cache...");
            // Passing cache=true means a failed decode does not set the denial flag, and a license
            // past 3 days may trigger a grace request here.
            License license = processLicense(licenseResponse, licenseSecondaryResponse, true, false);
            if (license != null) {
                // Cache is valid
                return license;
            } else {
                // Cache is invalid
                clearCache();
            }
        }
        DebugLog.log("No valid license found in cache!");
        return null;
    }

    /**
     * Also removes the session token, so the next request starts without one; always returns true.
     */
    public boolean clearCache() {
        DebugLog.log("Removing license from cache...");
        Preferences.remove(licenseCacheKey);
        Preferences.remove(licenseKeyName);
        Preferences.remove(thirdPartyCacheKey);
        DebugLog.log("License removed");
        return true;
    }

    private License requestLicense(boolean inGracePeriod) {
        // The budget drops before each attempt: from 3, attempts leave 2, 1 and 0, so an
        // IOException on the third attempt ends with null.
        retriesLeft--;
        DebugLog.log("Preparing License request...");
        try {
            //Fetch api key from manifest meta data
            String packageName = context.getPackageName();
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;

            // This NullPointerException is not caught below, so a missing API key propagates out
            // of fetchLicense.
            if (bundle == null || null == bundle.getString(LicenseConstants.apiKeyMetaName)) {
                throw new NullPointerException("add '" + LicenseConstants.apiKeyMetaName + "' in manifest file");
            }

            String apiKey = bundle.getString(LicenseConstants.apiKeyMetaName);

            // AndroidId is passed to the native authentication
            @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Current timestamp is passed to the native authentication
            String dateTime = LicenseConstants.dateFormat.format(new Date());

            //Authenticate with the license server
            String response = doAuthAction(apiKey, packageName, androidId, dateTime);
            String[] auth = response.split("\\|");
            sessionToken = auth[0];

            DebugLog.log("Requesting server...");
            //Read license from server
            JSONObject payload = new JSONObject();
            payload.put("key", apiKey);
            payload.put("payload", auth[1]);
            // The body is the JSON object {"key": apiKey, "payload": auth[1]}.
            RequestBody body = RequestBody.create(jsonMediaType, payload.toString());
            Request request = new Request.Builder().url("https://licensing.example/api/v1.0/Licenses/Authenticate").post(body).build();
            Call call = httpClient.newCall(request);
            Response response2 = call.execute();
            return handleServerResponse(call, response2, inGracePeriod);
        } catch (PackageManager.NameNotFoundException | JSONException ignored) {
        } catch (IOException exception) {
            if (canRetry()) {
                DebugLog.log("IOException occurred!");
                return requestLicense(inGracePeriod);
            }
        }
        return null;
    }

    private License handleServerResponse(Call call, Response response, boolean inGracePeriod) throws IOException {
        DebugLog.log("Checking server response...");
        License license = null;
        // A 2xx body is parsed with Gson and both responses are decoded as fresh data,
        // cache=false.
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                Gson gson = new Gson();
                LicenseResponse serverResponse = gson.fromJson(body.string(), LicenseResponse.class);
                license = processLicense(serverResponse.getLicenseResponse(), serverResponse.getThirdPartyResponse(), false, inGracePeriod);
            } else {
                DebugLog.log("Server response is empty!");
            }
        } else {
            ResponseBody body = response.body();
            if (body != null) {
                DebugLog.log(body.string());
            }
            // Non-2xx responses are retried while budget remains; otherwise null is returned.
            if (canRetry())
                license = retryServerRequest(call, inGracePeriod);
            else
                DebugLog.log("Not authorized!");
        }
        return license;
    }

    private boolean canRetry() {
        return retriesLeft > 0;
    }

    /**
     * Cancels the finished call, executes a clone, then spends one attempt and re-checks the
     * result; the original call is passed on so later retries clone it again.
     */
    private License retryServerRequest(Call call, boolean inGracePeriod) throws IOException {
        DebugLog.log("Retrying to fetch license from server... ");
        call.cancel();
        Call newCall = call.clone();
        Response response = newCall.execute();
        retriesLeft--;
        return handleServerResponse(call, response, inGracePeriod);
    }

    /**
     * cache tells whether the strings came from storage; inGracePeriod tells whether this is the
     * revalidation of a cached license.
     */
    private License processLicense(String licenseResponse, String licenseSecondaryResponse, boolean cache, boolean inGracePeriod) {

        DebugLog.log("Reading license...");
        String readLicense = readLicense(sessionToken, licenseResponse);
        String[]  licenseMap = readLicense.split("\\|");

        if(licenseMap.length > 0 && licenseMap[0].equalsIgnoreCase("success")){
            License license = new License(licenseMap);
            // If storing fails, the StorageException is caught and the method falls through to
            // return null.
            if (isCacheValid(license)) {
                try {
                    // Cache license when:
                    // 1. No valid cache is available at the moment
                    // 2. In grace period (we have to revalidate the cached license)
                    if (!cache || inGracePeriod) {
                        Preferences.remove(licenseCacheKey);
                        Preferences.remove(thirdPartyCacheKey);
                        Preferences.put(licenseCacheKey, licenseResponse);
                        Preferences.put(licenseKeyName, sessionToken);
                        Preferences.put(thirdPartyCacheKey, licenseSecondaryResponse);
                    }
                    if (!inGracePeriod) {
                        DebugLog.log("Authorized!");
                    }
                    return license;
                } catch (StorageException e) {
                    e.printStackTrace();
                }
            } else if (cache && isInGracePeriod(license)) {
                DebugLog.log("In grace period");
                //Once cache validity has expired and if we are in grace period, try to get a valid license from server
                // within this grace period
                License serverLicense = requestLicense(true);
                // A network failure without denial keeps the cached license; a denial falls
                // through to null.
                if (serverLicense == null && !licenseDenied) {
                    DebugLog.log("Authorized in Grace!");
                    return license;
                } else if (!licenseDenied) {
                    return serverLicense;
                }
            } else {
                DebugLog.log("Invalid license!");
                // Record the denial for fresh or grace-period checks
                if (!cache || inGracePeriod) {
                    licenseDenied = true;
                }
            }
        }else{
            // On a failed decode, field 1 holds the message that is logged.
            DebugLog.log(licenseMap[1]);

            // Record the denial for fresh or grace-period checks
            if (!cache || inGracePeriod) {
                licenseDenied = true;
            }
        }

        return null;
    }

    /**
     * Valid while issue date plus 3 days and the expiry date are both after now and status is
     * "success"; a null issue date makes setTime throw, which yields false.
     */
    private boolean isCacheValid(License license) {
        if (license != null) {
            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(license.getIssuedDate());
            } catch (NullPointerException exception) {
                exception.printStackTrace();
                return false;
            }
            cal.add(Calendar.DATE, 3);
            Date cacheExpiryDate = cal.getTime();
            return (license.getStatus().equalsIgnoreCase("success") && cacheExpiryDate.after(now) && license.getExpiryDate().after(now));
        }
        return false;
    }

    /**
     * Same test as isCacheValid with a 7-day window, so a license issued at 10:00 on day 0 stays
     * in grace until 10:00 on day 7.
     */
    private boolean isInGracePeriod(License license) {
        if (license != null) {
            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(license.getIssuedDate());
            } catch (NullPointerException exception) {
                exception.printStackTrace();
                return false;
            }
            cal.add(Calendar.DATE, 7);
            Date gracePeriod = cal.getTime();
            return (license.getStatus().equalsIgnoreCase("success") && gracePeriod.after(now) && license.getExpiryDate().after(now));
        }
        return false;
    }
}
