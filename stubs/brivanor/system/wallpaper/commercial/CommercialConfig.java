// Stand-in for the remote (server) config: answers from a local store instead of a server.
package brivanor.system.wallpaper.commercial;

import android.content.Context;
import android.content.SharedPreferences;

import brivanor.system.wallpaper.ApplicationLike;

/**
 * Server switches read from the SharedPreferences file "commercial_config" of the application.
 * A run or a test sets a value by writing that file; a missing key answers the caller's default.
 * The stored value is read as the default's type: Boolean, Integer or String.
 */
public class CommercialConfig {

    @SuppressWarnings("unchecked")
    public static <T> T getServerConfig(String key, T def) {
        SharedPreferences store = ApplicationLike.getInstance().getSharedPreferences("commercial_config", Context.MODE_PRIVATE);
        if (!store.contains(key)) {
            return def;
        }
        if (def instanceof Boolean) {
            return (T) Boolean.valueOf(store.getBoolean(key, (Boolean) def));
        }
        if (def instanceof Integer) {
            return (T) Integer.valueOf(store.getInt(key, (Integer) def));
        }
        return (T) store.getString(key, (String) def);
    }

    /** Whether facebook ads are on for a placement; key "facebook_" + placement. */
    public static boolean getFacebookEnabled(String placement, boolean def) {
        return getServerConfig("facebook_" + placement, def);
    }
}
