// Stand-in for the Android support library's ContextCompat (com.android.support), which no registry here serves.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** Starts a foreground service where the platform has the call, else a plain service. */
public class ContextCompat {
    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
