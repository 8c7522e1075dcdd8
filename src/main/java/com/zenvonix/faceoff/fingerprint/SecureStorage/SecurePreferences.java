/*
 * Stores string values encrypted in a private SharedPreferences file, using the context held by
 * SecureStorageProvider.contextHolder. put encrypts through CryptoHelper before writing, get
 * decrypts after reading, and remove deletes the entry directly. Every call therefore needs
 * contextHolder to hold a context.
 */
package com.zenvonix.faceoff.fingerprint.SecureStorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zenvonix.faceoff.liveness.R;
import com.zenvonix.faceoff.liveness.SecureStorage.CryptoHelper;
import com.zenvonix.faceoff.liveness.SecureStorage.SecureStorageException;
import com.zenvonix.faceoff.liveness.SecureStorage.SecureStorageProvider;

public final class SecurePreferences {

    private final static String PREFERENCES_FILE = "SecurePreferences";

    /**
     * Initialises CryptoHelper on first use; an empty ciphertext counts as failure and is raised
     * as a CRYPTO_EXCEPTION instead of being stored as an empty entry.
     */
    public static void put(@NonNull final String key, @NonNull final String value) throws SecureStorageException {
        if (!CryptoHelper.isReady()) {
            CryptoHelper.init();
        }
        final String transformedValue = CryptoHelper.encrypt(value);

        if (TextUtils.isEmpty(transformedValue)) {
            throw new SecureStorageException(
                    SecureStorageProvider.contextHolder.get().getString(R.string.message_problem_encryption),
                    null,
                    SecureStorageException.ErrorType.CRYPTO_EXCEPTION);
        }
        SecurePreferences.putRaw(key, transformedValue);
    }

    @Nullable
    public static String get(@NonNull final String key, @Nullable final String defValue) {
        final String result = SecurePreferences.getRaw(key);
        try {
            if (TextUtils.isEmpty(result)) {
                return defValue;
            }
            return CryptoHelper.decrypt(result);
        } catch (SecureStorageException e) {
            return defValue;
        }
    }

    public static void remove(@NonNull final String key) {
        SecurePreferences.removeRaw(key);
    }

    private static void putRaw(@NonNull final String key, @NonNull final String value) {
        final SharedPreferences prefs = SecureStorageProvider.contextHolder.get().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after put already sees the new ciphertext.
        prefs.edit().putString(key, value).apply();
    }

    @Nullable
    private static String getRaw(@NonNull final String key) {
        final SharedPreferences prefs = SecureStorageProvider.contextHolder.get().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    private static void removeRaw(@NonNull final String key) {
        final SharedPreferences prefs = SecureStorageProvider.contextHolder.get().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        prefs.edit().remove(key).apply();
    }
}
