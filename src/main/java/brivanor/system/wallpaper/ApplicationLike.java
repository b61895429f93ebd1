/*
 * Sets up process-wide state at start: the static instance other classes fetch, a one-time install
 * timestamp, the incoming-call manager singleton, and a receiver that turns home-key presses into
 * HomeKeyEvent posts.
 */
package brivanor.system.wallpaper;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import brivanor.system.telephone.IncomingCallManager;
import brivanor.system.wallpaper.broadcast.events.HomeKeyEvent;
import brivanor.system.wallpaper.preference.Prefs;
import de.greenrobot.event.EventBus;

/**
 * The app's Application: records the first install time, starts the incoming-call manager and
 * turns home-key presses into {@link HomeKeyEvent}s.
 */
public class ApplicationLike extends Application {
    private static ApplicationLike sInstance;

    /**
     * Null until onCreate has run.
     */
    public static ApplicationLike getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // 0 means never set, so the time of the first launch is kept from then on.
        if (Prefs.getLong("first_install_time", 0) == 0) {
            Prefs.setLong("first_install_time", System.currentTimeMillis());
        }
        IncomingCallManager.getInstance();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The close-system-dialogs broadcast also fires for other reasons; only "homekey"
                // is forwarded.
                if ("homekey".equals(intent.getStringExtra("reason"))) {
                    EventBus.getDefault().post(new HomeKeyEvent());
                }
            }
        }, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
