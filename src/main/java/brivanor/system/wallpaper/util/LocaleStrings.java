package brivanor.system.wallpaper.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import brivanor.system.wallpaper.ApplicationLike;

/**
 * Strings and colors from the app's resources, also strings looked up by resource name.
 */
public final class LocaleStrings {

    private LocaleStrings() {
    }

    public static String getString(int resId) {
        return ApplicationLike.getInstance().getString(resId);
    }

    /** The string resource called name, e.g. "category_" plus a category; empty when there is none. */
    public static String getString(String name) {
        Context context = ApplicationLike.getInstance();
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return resId == 0 ? "" : context.getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(ApplicationLike.getInstance(), resId);
    }
}
