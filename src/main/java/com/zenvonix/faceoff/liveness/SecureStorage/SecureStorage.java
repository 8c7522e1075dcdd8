package com.zenvonix.faceoff.liveness.SecureStorage;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvonix.faceoff.liveness.R;

/**
 * Encrypts values with CryptoHelper and stores the text in the private SharedPreferences file
 * "SecurePreferences". SecureStorageProvider.contextHolder must hold a context.
 */
public final class SecureStorage {

    /**
     * Stores securely a string value
     *
     * @param key         to store the value
     * @param stringValue the string value
     */
    public static void storeSecurely(@NonNull String key, @NonNull String stringValue) throws SecureStorageException {

        // The helper is set up on first use.
        if (!CryptoHelper.isReady()) {
            CryptoHelper.init();
        }


        String data = CryptoHelper.encrypt(stringValue);
        // A null or empty result throws CRYPTO_EXCEPTION and nothing is written.
        if (TextUtils.isEmpty(data)) {
            throw new SecureStorageException(SecureStorageProvider.contextHolder.get().getString(R.string.message_problem_encryption), null, SecureStorageException.ErrorType.CRYPTO_EXCEPTION);
        } else {
            writePreference(key, data);
        }
    }

    /**
     * Retrieve a string value securely
     *
     * @param key          to search the value
     * @param defaultValue default value if key isn't present
     * @return a string with the value or default value if it fails
     */
    @Nullable
    public static String getSecurely(@NonNull String key, @Nullable String defaultValue) {
        String value = readPreference(key);
        try {
            // A missing or empty entry skips decryption. A decryption failure also returns
            // defaultValue, so callers cannot tell the two apart.
            return TextUtils.isEmpty(value) ? defaultValue : CryptoHelper.decrypt(value);
        } catch (SecureStorageException e) {
            return defaultValue;
        }
    }

    /**
     * Delete a value given the key
     *
     * @param key to delete a value
     */
    public static void deleteSecurely(@NonNull String key) {

        erasePreference(key);
    }

    private static void writePreference(@NonNull String key, @NonNull String value) {
        // apply() updates memory at once and writes to disk asynchronously.
        SecureStorageProvider.contextHolder.get().getSharedPreferences("SecurePreferences", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    @Nullable
    private static String readPreference(@NonNull String key) {
        return SecureStorageProvider.contextHolder.get().getSharedPreferences("SecurePreferences", Context.MODE_PRIVATE).getString(key, null);
    }

    private static void erasePreference(@NonNull String key) {
        SecureStorageProvider.contextHolder.get().getSharedPreferences("SecurePreferences", Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
