package brivanor.system.wallpaper.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's secondary screens.
 */
public class AbstractActivity extends FragmentActivity {
}
