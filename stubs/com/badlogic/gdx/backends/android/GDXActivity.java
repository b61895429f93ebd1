// Stand-in for the libGDX Android activity backend (the real one needs GL and native libraries): a placeholder view takes the GL view's place.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.ApplicationListener;

import de.greenrobot.event.EventBus;

/** Activity hosting a libGDX listener inside the layout given by {@link #getGDXLayout()}. */
public abstract class GDXActivity extends Activity {
    /** The listener a GL view would draw; never created or rendered here. */
    protected ApplicationListener listener;

    public abstract ViewGroup getGDXLayout();

    protected boolean requestDismissStatusAndNavigation() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (requestDismissStatusAndNavigation()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void initialize(ApplicationListener listener) {
        this.listener = listener;
        getGDXLayout().addView(new View(this), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
