// Stand-in for the analytics service: events go to the log only.
package brivanor.system.wallpaper.util;

import android.util.Log;

/** Writes each event to the log. */
public class Analytics {
    public static void sendParamEvent(String name, String value) {
        Log.i("Analytics", name + " " + value);
    }
}
