/*
 * Stand-in for AndroidX's AppCompatActivity: the served AAR can't go on a Maven class path and
 * needs AppCompat's themes, so the screens run on the plain framework Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
