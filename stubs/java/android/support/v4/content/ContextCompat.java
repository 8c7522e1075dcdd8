/*
 * Stand-in for the support library's ContextCompat (its AAR can't go on a Maven class path):
 * asks the framework Context.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
  public static int checkSelfPermission(Context context, String permission) {
    return context.checkSelfPermission(permission);
  }
}
