/*
 * Static only: rateUs builds and shows the alert at once, so it needs a live activity on the main
 * thread. The negative button has no listener and just closes the alert.
 */
package raltara.background.wallpaper.hd.wallpaper4k.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import raltara.background4k.wallpaper.hd.wallpaper.R;

import brivanor.system.wallpaper.events.ScoreEvent;
import brivanor.system.wallpaper.preference.Prefs;
import de.greenrobot.event.EventBus;

/** The rate-us dialog: rating stores "rate_us_done", opens the app's store page and posts ScoreEvent. */
public final class RateUsHelper {

    private RateUsHelper() {
    }

    public static void rateUs(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_us_title)
                .setMessage(R.string.rate_us_message)
                .setPositiveButton(R.string.rate_us_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before the store is opened; if both store intents
                        // fail, the exception escapes, ScoreEvent is not posted, and the flag
                        // stays set.
                        Prefs.setBoolean("rate_us_done", true);
                        openStorePage(activity);
                        EventBus.getDefault().post(new ScoreEvent());
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }

    private static void openStorePage(Activity activity) {
        String id = activity.getPackageName();
        try {
            // The market: scheme needs an installed store app; when no activity handles it,
            // ActivityNotFoundException leads to the web listing for the same package id, whose
            // own failure is not caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
