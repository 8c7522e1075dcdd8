/*
 * Encrypts and decrypts strings for the secure stores with one process-wide AES key. init loads
 * the key from the "SecureStorageKey" preferences, or makes a 256-bit key and commits it; decrypt
 * runs init when no key is loaded yet. init needs SecureStorageProvider to have stored the
 * application context first. Every failure becomes a SecureStorageException: KEYSTORE_EXCEPTION
 * for key creation and CRYPTO_EXCEPTION for the cipher.
 */
package com.zenvonix.faceoff.liveness.SecureStorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM for the secure stores. The key is made on first use and kept in the app's private
 * preferences. Each value is Base64 of a random 12-byte IV followed by the ciphertext.
 */
public final class CryptoHelper {
    private static final String KEY_FILE = "SecureStorageKey";
    private static final String KEY_NAME = "aes";
    private static final int IV_LENGTH = 12;
    /**
     * Null until init runs. It is set and read under the class lock in init and isReady.
     */
    private static SecretKey key;

    public static synchronized boolean isReady() {
        return key != null;
    }

    /** Loads the key, making and keeping a new one the first time. */
    public static synchronized void init() throws SecureStorageException {
        SharedPreferences prefs = SecureStorageProvider.contextHolder.get().getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_NAME, null);
        if (stored != null) {
            // A stored key is used as it is, and no new key is made once one exists, so values
            // written earlier stay readable.
            key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            return;
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey made = generator.generateKey();
            // commit writes synchronously, so the key is on disk before it is used to encrypt
            // anything.
            prefs.edit().putString(KEY_NAME, Base64.encodeToString(made.getEncoded(), Base64.NO_WRAP)).commit();
            key = made;
        } catch (GeneralSecurityException e) {
            throw new SecureStorageException(e.getMessage(), e, SecureStorageException.ErrorType.KEYSTORE_EXCEPTION);
        }
    }

    public static String encrypt(String plainText) throws SecureStorageException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on each call means the same text encrypts differently each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plainText.getBytes("UTF-8"));
            // The layout is the IV, then the ciphertext with the 16-byte tag GCM appends. A 5-byte
            // text gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
            return Base64.encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new SecureStorageException(e.getMessage(), e, SecureStorageException.ErrorType.CRYPTO_EXCEPTION);
        }
    }

    public static String decrypt(String cipherText) throws SecureStorageException {
        try {
            if (!isReady()) {
                init();
            }
            byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is read from the first 12 bytes and the rest is decrypted. A wrong key or
            // altered data fails the tag check and ends as CRYPTO_EXCEPTION.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
        } catch (SecureStorageException e) {
            // Rethrown unchanged, so a KEYSTORE_EXCEPTION from init keeps its type.
            throw e;
        } catch (Exception e) {
            throw new SecureStorageException(e.getMessage(), e, SecureStorageException.ErrorType.CRYPTO_EXCEPTION);
        }
    }
}
