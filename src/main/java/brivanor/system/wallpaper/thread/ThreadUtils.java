/*
 * Sends tasks to one of four places: a cached pool that adds threads as needed, a single scheduler
 * thread for delayed background work, or the main looper, either at once or after a delay. Both
 * executors are static and last for the process; each main-thread call makes a fresh Handler on
 * the main looper.
 */
package brivanor.system.wallpaper.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a shared background pool or on the main thread, now or after a delay.
 */
public final class ThreadUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    private ThreadUtils() {
    }

    public static void run(Runnable task) {
        POOL.execute(task);
    }

    public static void runOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void schedule(long delayMs, Runnable task) {
        // All delayed background tasks share one thread, so a long task holds back the ones due
        // after it.
        SCHEDULER.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public static void scheduleTaskOnUiThread(long delayMs, Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }
}
