/*
 * Stand-in for the support library's AppCompatActivity: the served AAR can't go on a Maven class
 * path and needs AppCompat's themes, so the screens run on the plain framework Activity.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
