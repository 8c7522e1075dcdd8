/*
 * Answers whether the device has a connected active network, and writes status text to the log
 * under the "CallCenter" tag.
 */
package com.zenvonix.faceoff.callcenter.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Network checks and status messages for the call center screen.
 */
public class ConnectivityChecker {

  /**
   * False when there is no connectivity service, or no active network that is connected.
   */
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  public static void showMessage(String message) {
    // A null message is logged as "null" rather than throwing.
    Log.i("CallCenter", String.valueOf(message));
  }
}
