/*
 * Reads and writes single typed values in the private preferences file "prefs", looked up again
 * from the application instance on every call. Writes use apply(), so a value is readable at once
 * and reaches disk later. getOnceBoolean builds a one-shot flag from getBoolean and setBoolean.
 */
package brivanor.system.wallpaper.preference;

import android.content.Context;
import android.content.SharedPreferences;

import brivanor.system.wallpaper.ApplicationLike;

/**
 * Typed access to the app's SharedPreferences file "prefs".
 */
public final class Prefs {

    private Prefs() {
    }

    /**
     * Not cached, so every call relies on ApplicationLike.getInstance() returning the running
     * application.
     */
    private static SharedPreferences prefs() {
        return ApplicationLike.getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** True the first time it is asked for key, false on every later call. */
    public static boolean getOnceBoolean(String key) {
        // A missing key reads as false, so the first call stores true and returns true; for any
        // key, call 1 gives true and calls 2, 3 and on give false.
        if (getBoolean(key, false)) {
            return false;
        }
        setBoolean(key, true);
        return true;
    }

    public static boolean isFacebookReceiver() {
        return getBoolean("facebook_receiver", false);
    }
}
