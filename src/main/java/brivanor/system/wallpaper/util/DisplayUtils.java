/*
 * Converts dp to pixels and reads the screen width from the application's display metrics, and
 * asks ConnectivityManager whether the active network is connected.
 */
package brivanor.system.wallpaper.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import brivanor.system.wallpaper.ApplicationLike;

/**
 * Pixel conversions, screen width and network state.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dp2Px(int dp) {
        float density = ApplicationLike.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, plus 0.5 gives 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth() {
        return ApplicationLike.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null and the result is false.
        return info != null && info.isConnected();
    }
}
