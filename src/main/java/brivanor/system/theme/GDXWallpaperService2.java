/*
 * A second libGDX live wallpaper service with the same GDXApplication setup but no ThemeEvent
 * handling; the preview screen targets it when the first service is running.
 */
package brivanor.system.theme;

import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class GDXWallpaperService2 extends AndroidLiveWallpaperService
{
	private GDXApplication app;

	@Override
	public void onCreateApplication()
	{
		Log.d("##############::", "onCreateApplication");
		app = new GDXApplication(this);

		app.initialGDX();
		initialize(app.gdxListener);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (app != null) {
			app.destroy();
		}
	}
}
