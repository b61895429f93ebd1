/*
 * Switches the camera torch on and off. flashFunction starts a background loop that blinks the
 * torch in 300 ms steps while flashEnabled stays true. A LightOffEvent, delivered through the
 * default EventBus, switches it off. Each switch looks up a camera with a flash and records the
 * new state in lightOn only when the call succeeds.
 */
package brivanor.system.telephone.flash;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

import brivanor.system.wallpaper.ApplicationLike;
import brivanor.system.wallpaper.thread.ThreadUtils;
import de.greenrobot.event.EventBus;

/**
 * Blinks the camera torch off the main thread while {@link #flashEnabled} stays true; a
 * {@link LightOffEvent} turns the torch off.
 */
public class FlashlightManager {

    private static final String TAG = "FlashlightManager";
    private static FlashlightManager instance;

    /**
     * Volatile so the loop thread sees a change made from another thread; clearing it ends the
     * loop after the current on-off cycle, with the torch left off.
     */
    public volatile boolean flashEnabled;
    private volatile boolean lightOn;

    /** Asks the manager to turn the torch off. */
    public static class LightOffEvent {
    }

    private FlashlightManager() {
        // Registering here ties event delivery to the single instance that getInstance creates.
        EventBus.getDefault().register(this);
    }

    public static synchronized FlashlightManager getInstance() {
        if (instance == null) {
            instance = new FlashlightManager();
        }
        return instance;
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    public void flashFunction() {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                while (flashEnabled) {
                    setTorch(true);
                    pause();
                    setTorch(false);
                    pause();
                }
            }
        });
    }

    /**
     * EventBus runs onEventAsync methods on a background thread, so the camera call does not block
     * the poster.
     */
    public void onEventAsync(LightOffEvent event) {
        setTorch(false);
    }

    private void setTorch(boolean on) {
        try {
            CameraManager manager = (CameraManager) ApplicationLike.getInstance()
                    .getSystemService(Context.CAMERA_SERVICE);
            manager.setTorchMode(torchCameraId(manager), on);
            // Reached only if setTorchMode did not throw, so getLightStatus reports the last state
            // that was actually applied.
            lightOn = on;
        } catch (Exception e) {
            Log.w(TAG, "torch unavailable", e);
        }
    }

    private static String torchCameraId(CameraManager manager) throws Exception {
        String[] ids = manager.getCameraIdList();
        for (String id : ids) {
            if (Boolean.TRUE.equals(manager.getCameraCharacteristics(id)
                    .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                return id;
            }
        }
        // With no camera reporting a flash the first id is used; an empty list throws here, and
        // setTorch's catch logs it.
        return ids[0];
    }

    private static void pause() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException ignored) {
        }
    }
}
