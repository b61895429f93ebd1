/*
 * Exercises the live wallpaper services: the GDX wallpaper's theme switch over the event bus, the
 * two video wallpaper services' choice of clip and theme, and the transparent camera wallpaper
 * with its setup screen. Theme ids are handed to the services through ThemeUtils preference keys
 * before engines are created or shown, and private fields such as player, themeId and camera are
 * read with ReflectionHelpers. Any media the shadow MediaPlayer must open is registered first,
 * including the bundled raw clip in setup. showEngine creates an engine, makes its player emulate
 * device state errors and runs the surface callback before the checks.
 */
package brivanor.system.theme;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;

import brivanor.system.TestHost;
import de.greenrobot.event.EventBus;
import raltara.background.wallpaper.hd.wallpaper4k.activity.ThemeMainActivity;
import raltara.background.wallpaper.hd.wallpaper4k.activity.TransparentPhoneActivity;
import raltara.background.wallpaper.hd.wallpaper4k.service.TransparentScreenWallpaperService;
import raltara.background4k.wallpaper.hd.wallpaper.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        TestHost.serveThemes();
        // The device can play the bundled clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R2.raw.rec_male),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The GDX app's listener carries the theme it draws; casting it to ThemeListener reads that
     * themeId.
     */
    private static String themeOf(GDXApplication gdx) {
        return ((GDXApplication.ThemeListener) gdx.gdxListener).themeId;
    }

    @Test
    public void gdxWallpaperStartsWithTheStoredThemeAndSwapsItOnThemeEvent() {
        // Stored before the service is set up, so the id is read when the service creates its GDX
        // app.
        ThemeUtils.setString(app, "real_gdx_theme", "gdx_neon");
        GDXWallpaperService service = Robolectric.setupService(GDXWallpaperService.class);
        final GDXApplication gdx = ReflectionHelpers.getField(service, "app");
        assertEquals("gdx_neon", themeOf(gdx));
        ThemeEvent event = new ThemeEvent();
        event.config = ThemeRepository.getThemeObject("gdx_galaxy");
        EventBus.getDefault().post(event);
        // The new theme is picked up after the post call returns, so the test waits for the id to
        // change.
        TestHost.waitFor(() -> "gdx_galaxy".equals(themeOf(gdx)));
        // The service keeps the very listener object the GDX app uses, so the theme swap does not
        // replace it.
        assertTrue(ReflectionHelpers.getField(service, "listener") == gdx.gdxListener);
        service.onDestroy();
    }

    private static MediaPlayer playerOf(WallpaperService.Engine engine) {
        // Null when the engine made no player, as for a theme whose video cannot be opened.
        return ReflectionHelpers.getField(engine, "player");
    }

    /** A new engine of service, shown on its surface; as on a device, its player throws when called in a wrong state. */
    private static WallpaperService.Engine showEngine(WallpaperService service) {
        WallpaperService.Engine engine = service.onCreateEngine();
        // Engines without a player skip the emulation step.
        if (playerOf(engine) != null) {
            shadowOf(playerOf(engine)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        }
        // The tests expect playback once the surface exists; idling the main looper runs work
        // posted from that callback.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    @Test
    public void videoWallpapersPlayTheStoredThemesDownloadMutedAndLoopingElseTheBundledClip() throws Exception {
        CategoryConfig theme = ThemeRepository.getThemeObject("video_ocean");
        new ThemeDownloader(app).bind(new ThemeDownloader.DownloadListener() {
            @Override
            public void onDownload(File file) {
                // Registers a one-second clip for the downloaded path so the video engines can
                // open it.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            }

            @Override
            public void onDownloadFailed() {
            }
        }).execute(theme.type, theme.downloadUrl, theme.id);
        File missing = ThemeUtils.getThemeVideo(ThemeRepository.getThemeObject("video_rain"), app);
        // Opening video_rain's expected path throws FileNotFoundException, as it would for a file
        // never downloaded.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing.getPath()), new FileNotFoundException(missing.getPath()));

        // Both video services are held to the same rules within one loop.
        for (WallpaperService service : new WallpaperService[]{Robolectric.setupService(VideoWallpaperService.class),
                Robolectric.setupService(VideoWallpaperService2.class)}) {
            // An empty tmp_theme_id makes each engine fall back to the bundled rec_male clip.
            ThemeUtils.setString(app, "tmp_theme_id", "");
            MediaPlayer clip = playerOf(showEngine(service));
            assertEquals(R2.raw.rec_male, shadowOf(clip).getSourceResId());
            assertTrue(clip.isPlaying());

            // A theme whose video is not on the device plays nothing.
            ThemeUtils.setString(app, "tmp_theme_id", "video_rain");
            assertNull(playerOf(showEngine(service)));

            ThemeUtils.setString(app, "tmp_theme_id", "video_ocean");
            MediaPlayer player = playerOf(showEngine(service));
            // The player's source is the downloaded file, located through getThemeVideo for the
            // theme.
            assertEquals(DataSource.toDataSource(ThemeUtils.getThemeVideo(theme, app).getPath()), shadowOf(player).getDataSource());
            assertTrue(player.isPlaying());
            assertTrue(player.isLooping());
            // A left volume of 0 marks the player as muted.
            assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
            // Each engine has its own player: the later ones leave the first one playing.
            assertTrue(clip.isPlaying());
        }
    }

    @Test
    public void videoWallpaperTakesTheTemporaryThenTheLiveThenThePreviousTheme() {
        // Each step sets a key of higher priority: tmp_prev_theme_id is used first,
        // real_live_theme overrides it, and tmp_theme_id overrides both.
        VideoWallpaperService service = Robolectric.setupService(VideoWallpaperService.class);
        ThemeUtils.setString(app, "tmp_prev_theme_id", "previous");
        WallpaperService.Engine engine = service.onCreateEngine();
        assertEquals("previous", ReflectionHelpers.getField(engine, "themeId"));
        ThemeUtils.setString(app, "real_live_theme", "live");
        // The engine reads its theme again on each visibility change, not only when created.
        engine.onVisibilityChanged(true);
        assertEquals("live", ReflectionHelpers.getField(engine, "themeId"));
        ThemeUtils.setString(app, "tmp_theme_id", "temporary");
        engine.onVisibilityChanged(true);
        assertEquals("temporary", ReflectionHelpers.getField(engine, "themeId"));
    }

    /** Catches what the screens post on the event bus. */
    public static class Catcher {
        /**
         * Holds the last ThemeEvent received; stays null if none was posted while registered.
         */
        ThemeEvent event;

        /**
         * EventBus finds this public method by its onEvent name and argument type when the object
         * is registered.
         */
        public void onEvent(ThemeEvent event) {
            this.event = event;
        }
    }

    @Test
    public void transparentWallpaperOpensTheChooserAndPreviewsTheCameraWhileVisible() {
        TransparentPhoneActivity screen = Robolectric.buildActivity(TransparentPhoneActivity.class).setup().get();
        // Without the camera permission a tap asks for it, and a denial opens no chooser.
        screen.findViewById(R.id.tu).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The request code the screen uses for the camera permission; the denial below is answered
        // with the same code.
        assertEquals(16974613, request.requestCode);
        // Drains any intent already queued, so the null check below sees only what the denial
        // started.
        shadowOf(screen).getNextStartedActivityForResult();
        screen.onRequestPermissionsResult(16974613, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.at), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        // With it, a tap opens the chooser and asks nothing, whose grant would open a second one.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.tu).performClick();
        // The last request is still the first one, so the tap with the permission granted asked
        // nothing.
        assertSame(request, shadowOf(screen).getLastRequestedPermission());
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(TransparentScreenWallpaperService.class.getName(), ((ComponentName) chooser
                .getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
        Catcher catcher = new Catcher();
        // The catcher is registered only around the chooser result, so any event it holds came
        // from handling that result.
        EventBus.getDefault().register(catcher);
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        EventBus.getDefault().unregister(catcher);
        Intent rst = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemeMainActivity.class.getName(), rst.getComponent().getClassName());
        // On RESULT_OK the main screen is started with RESULT_PARAM 101 and the setup screen
        // finishes.
        assertEquals(101, rst.getIntExtra("RESULT_PARAM", 0));
        assertNotNull(catcher.event);
        assertTrue(screen.isFinishing());

        WallpaperService.Engine engine = Robolectric.setupService(TransparentScreenWallpaperService.class).onCreateEngine();
        // The engine opens its camera and starts the preview when it becomes visible.
        engine.onVisibilityChanged(true);
        Camera camera = ReflectionHelpers.getField(engine, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // The preview draws into the engine's own surface holder.
        assertTrue(shadowOf(camera).getPreviewDisplay() == engine.getSurfaceHolder());
        // Hiding the engine stops the preview and releases the camera.
        engine.onVisibilityChanged(false);
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
    }
}
