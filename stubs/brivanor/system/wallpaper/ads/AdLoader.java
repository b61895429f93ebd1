// Stand-in for the native/banner ad loader of the ad networks: no network ever fills here.
package brivanor.system.wallpaper.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Tries the sources of {@link #setAds} in order. As no network can fill, every source fails:
 * one main-thread task reports onAdLoadFailed for each entry, the last one last.
 */
public class AdLoader {
    private final AdListener listener;

    public AdLoader(View root, AdListener listener) {
        this.listener = listener;
    }

    public void setAds(List<AdInfo> ads) {
        listener.ads = ads;
    }

    // Rendering and click settings: no ad ever renders here, so they change nothing.
    public void setBanner(boolean banner) {
    }

    public void setAutoRefreshOnClick(boolean autoRefreshOnClick) {
    }

    public void setIconCircle() {
    }

    public void setDelayClickRate(int delayClickRate) {
    }

    public void startLoading() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AdInfo info : listener.ads) {
                    Log.i("AdLoader", "no fill from " + info.network + " for " + info.placement + " (" + info.unitId + ")");
                    listener.onAdLoadFailed(info.network);
                }
            }
        });
    }

    /** Callbacks and layout choices of one loader; it knows its loader's list of sources. */
    public static abstract class AdListener {
        List<AdInfo> ads;

        public void onAdLoaded(String network) {
        }

        public void onAdLoadFailed(String network) {
        }

        public void onAdClick(String network) {
        }

        public int getLayoutResId() {
            return 0;
        }

        public int getAdmobLayoutResId() {
            return 0;
        }

        public int getNativeHeight() {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        public int getWidthMargin() {
            return 0;
        }

        /** True when the network is the one of the last source in the loader's list. */
        public boolean isLastPlatForm(String network) {
            return ads != null && !ads.isEmpty() && ads.get(ads.size() - 1).network.equals(network);
        }
    }
}
