package brivanor.system.theme;

import android.app.Activity;

/**
 * The splash's libGDX background: GDXApplication's listener for a given or the stored gdx theme.
 */
public class ThemeGdxHelper extends GDXApplication {
    public ThemeGdxHelper(Activity activity) {
        super(activity);
    }

    public void initialGDX(CategoryConfig config) {
        rebind(config);
    }
}
