/*
 * Stand-in for the support library's ActivityCompat (its AAR can't go on a Maven class path):
 * hands the permission request to the framework Activity.
 */
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
  /**
   * The support library answers the request itself below API 23; this always calls the framework.
   */
  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    activity.requestPermissions(permissions, requestCode);
  }
}
