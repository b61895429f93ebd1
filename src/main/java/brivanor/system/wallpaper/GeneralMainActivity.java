package brivanor.system.wallpaper;

import android.support.v4.app.FragmentActivity;

import de.greenrobot.event.EventBus;

/**
 * Base of the main screen: subscribes and unsubscribes it on the default EventBus.
 */
public class GeneralMainActivity extends FragmentActivity {

    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
