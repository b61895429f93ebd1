// Stand-in for the interstitial ad networks: no network ever fills here.
package brivanor.system.wallpaper.commercial;

import android.content.Context;
import android.util.Log;

/** Full-screen ads by unit id. Nothing ever loads, so nothing can be shown. */
public class AdManager {
    public static final AdManager instance = new AdManager();
    public static final AdManager interstitial = new AdManager();

    public boolean canShow(String unit) {
        return false;
    }

    public void loadAd(Context context, String unit, AdShowListener listener) {
        Log.i("AdManager", "no network fills " + unit);
    }

    public void showAd(String unit, AdShowListener listener) {
        Log.i("AdManager", "nothing loaded to show for " + unit);
    }

    public void showAd(String unit) {
        showAd(unit, null);
    }
}
