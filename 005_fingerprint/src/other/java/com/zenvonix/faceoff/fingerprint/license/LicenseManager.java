/*
 * Reads a license string from the app's manifest meta-data, decodes it into an AppLicense, and
 * accepts it only when its package name matches the running app and its expiry lies in the future.
 * getInstance keeps one shared instance and replaces its context on every call, so it must run
 * before readLicense. Decoding goes from Base64 text to comma-separated numbers, then to bytes,
 * then to a string split on '|' for AppLicense's constructor.
 */
package com.zenvonix.faceoff.fingerprint.license;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.zenvonix.faceoff.fingerprint.LicenseConfig;

import java.nio.charset.Charset;
import java.util.Date;

public class LicenseManager {

    private static LicenseManager instance;
    private Context context;

    private LicenseManager() {
    }

    public static LicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseManager();
        }
        // Keeping the application context rather than the passed one stops the shared instance
        // from holding on to an Activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public AppLicense readLicense() {
        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String license;
            // A missing meta-data bundle or key is reported as a NullPointerException, which is
            // not caught here and reaches the caller.
            if (null == info.metaData || null == info.metaData.getString(LicenseConfig.METADATA_KEY)) {
                throw new NullPointerException("add '" + LicenseConfig.METADATA_KEY + "' in manifest file");
            }
            license = info.metaData.getString(LicenseConfig.METADATA_KEY);
            // Base64 text holding comma-separated byte values that form "packageName|expiry"
            byte[] data = Base64.decode(license, Base64.DEFAULT);
            String[] bytes = new String(data, Charset.forName("UTF-8")).split(",");
            byte[] finalData = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                // Each token becomes one byte by truncating its int value, so "65" gives 65 and
                // "300" gives 44. A non-numeric token throws NumberFormatException, also uncaught.
                finalData[i] = (byte) Integer.valueOf(bytes[i]).intValue();
            }
            // The bytes are read with the platform default charset, and the escaped '|' split
            // yields the two fields AppLicense expects.
            AppLicense appLicense = new AppLicense(new String(finalData).split("\\|"));
            if (!isValid(appLicense)) {
                return null;
            }
            return appLicense;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }

    private boolean isValid(AppLicense license) {
        String packageName = context.getPackageName();
        Date date = new Date();
        // Returns false for another package or for an expiry at or before now. When the expiry is
        // null, this line throws NullPointerException.
        return packageName.equals(license.getPackageName()) && license.getExpiryDate().after(date);
    }
}
