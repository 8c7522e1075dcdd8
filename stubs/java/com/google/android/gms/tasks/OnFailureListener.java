/*
 * Stand-in for Google Play services' task listener (an AAR on Google's repository only).
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
