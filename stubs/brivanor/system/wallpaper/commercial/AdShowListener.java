// Stand-in for the ad SDK's full-screen ad callback; no network ever fills here, so it is never called.
package brivanor.system.wallpaper.commercial;

/** Told when a full-screen ad is shown and closed. */
public interface AdShowListener {
    void onAdClosed();

    void onAdShow();
}
