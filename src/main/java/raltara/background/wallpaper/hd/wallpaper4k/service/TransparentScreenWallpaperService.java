/*
 * Each engine holds at most one open camera: it opens the camera when the engine becomes visible
 * and releases it when the engine is hidden, loses its surface or is destroyed. Both preview
 * methods check the camera field first, so repeated visibility changes neither open the camera
 * twice nor release it twice.
 */
package raltara.background.wallpaper.hd.wallpaper4k.service;

import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * "Transparent screen" live wallpaper: shows the back camera's preview while visible and releases
 * the camera when hidden or destroyed.
 */
public class TransparentScreenWallpaperService extends WallpaperService {

    private static final String TAG = "TransparentWallpaper";

    @Override
    public Engine onCreateEngine() {
        return new CameraEngine();
    }

    private class CameraEngine extends Engine {

        /**
         * Null whenever no camera is held; the two preview methods use it as their open or closed
         * flag.
         */
        private Camera camera;

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                startPreview();
            } else {
                stopPreview();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // The camera is let go before super tears down the surface it draws on.
            stopPreview();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            stopPreview();
            super.onDestroy();
        }

        private void startPreview() {
            if (camera != null) {
                return;
            }
            try {
                // Camera.open() returns null on a device with no back-facing camera; the next line
                // then throws, and the catch handles it.
                camera = Camera.open();
                camera.setPreviewDisplay(getSurfaceHolder());
                camera.startPreview();
            } catch (Exception e) {
                Log.w(TAG, "camera preview unavailable", e);
                // Releases a camera that opened but could not start its preview, so the next
                // visibility change starts over from a null field.
                stopPreview();
            }
        }

        private void stopPreview() {
            if (camera == null) {
                return;
            }
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
