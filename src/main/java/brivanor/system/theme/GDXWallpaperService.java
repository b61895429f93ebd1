/*
 * Runs a libGDX live wallpaper built from GDXApplication. Unlike GDXWallpaperService2, it also
 * listens on EventBus for ThemeEvent to swap the scene config while it runs.
 */
package brivanor.system.theme;

import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

import de.greenrobot.event.EventBus;

public class GDXWallpaperService extends AndroidLiveWallpaperService
{
    private GDXApplication app;

    @Override
    public void onCreateApplication()
    {
        Log.d("##############::","onCreateApplication");
        app = new GDXApplication(this);

        app.initialGDX();
        initialize(app.gdxListener);

        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(app != null) {
            app.destroy();
        }

        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on a background thread; the old listener is disposed before rebinding the new config,
     * then initialize is called again.
     */
    public void onEventAsync(ThemeEvent event) {
        app.gdxListener.dispose();
        app.rebind(event.config);
        initialize(app.gdxListener);
    }
}
