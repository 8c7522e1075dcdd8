/*
 * Stand-in for Google Play services' Task (an AAR on Google's repository only): an answer that is
 * already known; each success listener added gets it on the main looper. The stand-in detector
 * never fails, so failure listeners are kept but never called.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Task(T result) {
        this.result = result;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        mainHandler.post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
