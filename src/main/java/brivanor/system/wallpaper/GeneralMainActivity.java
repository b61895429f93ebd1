package brivanor.system.wallpaper;

import android.support.v4.app.FragmentActivity;

import brivanor.system.wallpaper.events.LayoutRefreshEvent;
import de.greenrobot.event.EventBus;

/**
 * Base of the main screen: subscribes and unsubscribes it on the default EventBus, and asks it to
 * lay its promo panel out again each time it comes to the front.
 */
public class GeneralMainActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new LayoutRefreshEvent());
    }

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
