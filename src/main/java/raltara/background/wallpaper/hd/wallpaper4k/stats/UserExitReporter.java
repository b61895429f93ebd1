package raltara.background.wallpaper.hd.wallpaper4k.stats;

import brivanor.system.wallpaper.preference.Prefs;
import brivanor.system.wallpaper.util.Analytics;

/** Reports how a new user first leaves the app, once per install (the key the splash uses too). */
public final class UserExitReporter {

    private UserExitReporter() {
    }

    public static void reportNewUserExit(String reason) {
        if (Prefs.getOnceBoolean("new_user_exit_method_reported")) {
            Analytics.sendParamEvent("NEW USER EXIT >>", reason);
        }
    }
}
