/*
 * Static helpers with no shared state, called from screens and services. Screen keys map to
 * activity classes, and backToMainActivity builds on that map. The status bar helper fits a spacer
 * view under a translucent bar. The media calls ignore a null player and print any failure instead
 * of throwing it.
 */
package brivanor.system.wallpaper.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import java.util.Random;

import brivanor.system.telephone.IncomingCallerUiActivity;
import brivanor.system.wallpaper.ApplicationLike;
import raltara.background.wallpaper.hd.wallpaper4k.activity.ThemeMainActivity;

/**
 * Screen lookup by key, status bar setup, running-service check and null-safe media player calls.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** "MAIN" and "RST" give the main screen, "CALSCRN" the caller screen, anything else null. */
    public static Class<?> getActivityClazz(String key) {
        // A switch on a String throws NullPointerException for a null key, so callers must pass a
        // non-null one.
        switch (key) {
            case "MAIN":
            case "RST":
                return ThemeMainActivity.class;
            case "CALSCRN":
                return IncomingCallerUiActivity.class;
            default:
                return null;
        }
    }

    public static void backToMainActivity(Activity activity) {
        // The main screen is started before the current one finishes.
        activity.startActivity(new Intent(activity, getActivityClazz("MAIN")));
        activity.finish();
    }

    /** Makes the status bar translucent and sizes statusBarSpace to the status bar height. */
    public static void setStatusBar(Window window, View statusBarSpace) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Context context = window.getContext();
        // The platform's own status_bar_height dimension; getIdentifier returns 0 when it is
        // absent, and getDimensionPixelSize then throws Resources.NotFoundException.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The height is written into the view's existing LayoutParams, which has no visible effect
        // until requestLayout runs.
        statusBarSpace.getLayoutParams().height = context.getResources().getDimensionPixelSize(id);
        statusBarSpace.requestLayout();
    }

    public static boolean isServiceRunning(String className) {
        ActivityManager am = (ActivityManager) ApplicationLike.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many running services as the system will return; a match
        // needs the exact fully qualified class name.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** True with a probability of rate percent. */
    public static boolean isRandomHit(int rate) {
        // nextInt(100) yields 0 to 99, so rate 30 hits on 30 of the 100 values; rate 0 or below
        // never hits, and 100 or above always does.
        return new Random().nextInt(100) < rate;
    }

    public static void safeStopMediaPlayer(MediaPlayer player) {
        if (player == null) {
            return;
        }
        try {
            // stop() throws IllegalStateException in player states that do not allow it; that and
            // any other failure is printed and dropped.
            player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void safeStopMediaPlayer(VideoView videoView) {
        if (videoView == null) {
            return;
        }
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void safeStartMediaPlayer(MediaPlayer player) {
        if (player == null) {
            return;
        }
        try {
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
