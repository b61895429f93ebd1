// Stand-in for the libGDX Android live wallpaper backend (the real one needs GL and native libraries): nothing is drawn.
package com.badlogic.gdx.backends.android;

import android.service.wallpaper.WallpaperService;

import com.badlogic.gdx.ApplicationListener;

/** Wallpaper service whose subclasses set up their app in onCreateApplication. */
public class AndroidLiveWallpaperService extends WallpaperService {
    /** The listener a GL host would draw; never created or rendered here. */
    protected ApplicationListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        onCreateApplication();
    }

    public void onCreateApplication() {
    }

    public void initialize(ApplicationListener listener) {
        this.listener = listener;
    }

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }
}
