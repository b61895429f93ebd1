package android.app.wallpaper;

/**
 * Host gap, not app code: Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which SDK 35 lacks;
 * without it every WallpaperManager call fails under the host.
 */
public final class WallpaperDescription {
}
