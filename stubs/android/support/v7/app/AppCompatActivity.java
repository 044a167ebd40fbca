// Stand-in for the Android support library's AppCompatActivity (com.android.support), which no registry here serves.
package android.support.v7.app;

import android.app.Activity;

/** An Activity whose support action bar is the framework's action bar. */
public class AppCompatActivity extends Activity {
    /** Null when the window has no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        // Makes a new wrapper on each call, unlike AppCompat, which caches one bar.
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
