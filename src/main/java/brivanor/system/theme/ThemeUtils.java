package brivanor.system.theme;

import android.content.Context;

import java.io.File;

/**
 * The theme bridge store and where downloaded theme files live.
 */
public class ThemeUtils {
    private static final String STORE = "theme_bridge";

    public static String getString(Context ctx, String key, String def) {
        return ctx.getSharedPreferences(STORE, Context.MODE_PRIVATE).getString(key, def);
    }

    static void setString(Context ctx, String key, String value) {
        ctx.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static CategoryConfig getThemeObject(Context ctx, String id) {
        return ThemeRepository.getThemeObject(id);
    }

    public static File getThemeVideo(CategoryConfig config, Context ctx) {
        return getThemeFile(ctx, config.id);
    }

    /** The downloaded file of theme id (it exists only once the download has completed). */
    static File getThemeFile(Context ctx, String id) {
        return new File(new File(ctx.getFilesDir(), "themes"), id);
    }
}
