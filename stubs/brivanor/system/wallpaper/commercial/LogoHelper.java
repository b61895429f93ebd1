// Stand-in for the vendor's logo helper: it only records that it was asked.
package brivanor.system.wallpaper.commercial;

import android.util.Log;

/** Logs requests to hide the logo. */
public class LogoHelper {
    public static void tryHideLogo() {
        Log.i("LogoHelper", "asked to hide the logo");
    }
}
