/*
 * Exists only to capture the application context early: the system creates content providers
 * before the Application's onCreate runs, and CryptoHelper reads the context kept here. Every data
 * method does nothing and returns null or 0.
 */
package com.zenvonix.faceoff.liveness.SecureStorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Declared in the manifest so that the system creates it with the application: it keeps the
 * application context for the secure stores. It serves no data.
 */
public class SecureStorageProvider extends ContentProvider {
    /**
     * Empty until onCreate, so get() returns null before then. Holding the application context
     * means no activity is kept alive by it.
     */
    public static WeakReference<Context> contextHolder = new WeakReference<>(null);

    @Override
    public boolean onCreate() {
        contextHolder = new WeakReference<>(getContext().getApplicationContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
