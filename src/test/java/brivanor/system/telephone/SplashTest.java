/*
 * Robolectric tests of the splash screen's routes to the main screen, steered by stored
 * preferences and granted permissions. Each test writes the user's history through Prefs, builds
 * the splash, then checks which activity start the application recorded and whether the splash is
 * finishing. "pdcallsplfafa" marks that the first launch is behind; first_install_time and
 * last_time_show_splash set the time windows. idle() moves the main looper clock forward without
 * real waiting.
 */
package brivanor.system.telephone;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.main.res.R;
import brivanor.system.TestHost;
import brivanor.system.wallpaper.preference.Prefs;
import raltara.background.wallpaper.hd.wallpaper4k.activity.ThemeMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private PandaCallerSplashActivity startSplash() {
        // setup() takes the splash through resume and makes it visible, so all it does while
        // starting has happened before this returns.
        return Robolectric.buildActivity(PandaCallerSplashActivity.class).setup().get();
    }

    private void idle(long ms) {
        // Only main-looper work due within ms runs; nothing waits in real time.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent mainStarted() {
        // Pops exactly one recorded start and fails unless it opens the main screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(ThemeMainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A returning user: the first launch is behind, the splash was shown long ago, install was three hours ago. */
    private void returningUser() {
        // getOnceBoolean stores the flag, so the splash finds this key already used.
        Prefs.getOnceBoolean("pdcallsplfafa");
        // Three hours back puts the install outside the two-hour window that sends a returning
        // user straight to main.
        Prefs.setLong("first_install_time", System.currentTimeMillis() - 3 * 3600000L);
    }

    private View choosePair(PandaCallerSplashActivity splash) {
        // The bar must already read 100 when this is called.
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progressBar)).getProgress());
        // btn_start brings up layout_choose, and its setas button is what this returns.
        splash.findViewById(R.id.btn_start).performClick();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_choose).getVisibility());
        return splash.findViewById(R.id.setas);
    }

    @Test
    public void firstLaunchSetsTheRecommendedWallpaperAndOpensMain() {
        PandaCallerSplashActivity splash = startSplash();
        choosePair(splash).performClick();
        // Read by reflection from the shadow's static homeScreenResId field; it must equal
        // wallpaper_recommand_b.
        assertEquals(R.drawable.wallpaper_recommand_b, (int) ReflectionHelpers.getStaticField(ShadowWallpaperManager.class, "homeScreenResId"));
        // The first-launch path sets FIRST_TIME_LAUNCH to true; the returning-user test below
        // finds no such extra.
        assertTrue(mainStarted().getBooleanExtra("FIRST_TIME_LAUNCH", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchSkipOpensMain() {
        PandaCallerSplashActivity splash = startSplash();
        choosePair(splash);
        splash.findViewById(R.id.not_now).performClick();
        mainStarted();
    }

    @Test
    public void returningUserInsideTwoHoursOfInstallGoesStraightToMain() {
        // With first_install_time never set here, the splash finishes during setup and opens main
        // with no FIRST_TIME_LAUNCH extra.
        Prefs.getOnceBoolean("pdcallsplfafa");
        assertTrue(startSplash().isFinishing());
        assertFalse(mainStarted().hasExtra("FIRST_TIME_LAUNCH"));
    }

    @Test
    public void returningUserSkipsTheSplashForHalfAnHourAfterItWasShown() {
        returningUser();
        // At 29 minutes since the last showing the layout has no progress bar; at 31 minutes it
        // has one, so the half-hour boundary lies between the two.
        Prefs.setLong("last_time_show_splash", System.currentTimeMillis() - 29 * 60000L);
        assertNull(startSplash().findViewById(R.id.progressBar));
        Prefs.setLong("last_time_show_splash", System.currentTimeMillis() - 31 * 60000L);
        assertNotNull(startSplash().findViewById(R.id.progressBar));
    }

    @Test
    public void returningUserEndsOnMainWhenEveryAdFails() {
        returningUser();
        // With READ_CONTACTS granted, the permission page stays away and the splash goes on to
        // load and end on main.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        PandaCallerSplashActivity splash = startSplash();
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progressBar)).getProgress());
        mainStarted();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permissionPageShowsOnceWhileNoCallPermissionIsGranted() {
        returningUser();
        PandaCallerSplashActivity splash = startSplash();
        assertFalse(splash.isFinishing());
        // Without any granted permission the permission layout shows and the splash layout is
        // hidden.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_permission).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.ll_splash_layout).getVisibility());
        splash.findViewById(R.id.permission_cta).performClick();
        // The permission request must carry code 3461, and the same code is fed back two lines
        // below.
        assertEquals(3461, shadowOf(splash).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric sends no result on its own, so the test delivers it by hand; 0 is
        // PERMISSION_GRANTED.
        splash.onRequestPermissionsResult(3461, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        mainStarted();

        // The page was shown once already, so with the permission denied again a second splash
        // finishes at once instead of showing it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        PandaCallerSplashActivity second = startSplash();
        assertTrue(second.isFinishing());
    }

    @Test
    public void aForcedSplashLeftWithBackOpensNothingMoreOnceDestroyed() {
        Prefs.getOnceBoolean("pdcallsplfafa");
        // Back before the ad networks answer (the bar still filling), then once they all failed (the bar completing).
        for (boolean adsAnswered : new boolean[]{false, true}) {
            // Built step by step, without visible(), so the test can pause frames before pressing
            // back; forceShowAd is passed as true in the intent.
            ActivityController<PandaCallerSplashActivity> splash = Robolectric.buildActivity(PandaCallerSplashActivity.class,
                    new Intent(app, PandaCallerSplashActivity.class).putExtra("forceShowAd", true)).create().start().resume();
            if (adsAnswered) {
                // The frames advance with the clock only: 100 ms into the 500 ms fill.
                ShadowChoreographer.setPaused(true);
                idle(100);
            }
            // Back, then a full teardown down to destroy.
            splash.get().onBackPressed();
            splash.pause().stop().destroy();
            // Eight seconds of looper time lets any delayed post left behind fire, and none of
            // them may start an activity.
            idle(8000);
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void homeKeyMovesTheSplashOnAfterOneSecond() {
        PandaCallerSplashActivity splash = startSplash();
        // A close-system-dialogs broadcast with reason "homekey" stands for a home key press.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // isAlive drops first, while the splash is not yet finishing; the start of main waits for
        // one more second of looper time.
        TestHost.waitFor(() -> !PandaCallerSplashActivity.isAlive);
        assertFalse(splash.isFinishing());
        idle(1000);
        assertTrue(mainStarted().hasExtra("FIRST_TIME_LAUNCH"));
        assertTrue(splash.isFinishing());
    }
}
