package brivanor.system.theme;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import brivanor.system.TestHost;
import de.greenrobot.event.EventBus;
import raltara.background.wallpaper.hd.wallpaper4k.activity.ThemeMainActivity;
import raltara.background.wallpaper.hd.wallpaper4k.activity.TransparentPhoneActivity;
import raltara.background.wallpaper.hd.wallpaper4k.service.TransparentScreenWallpaperService;
import raltara.background4k.wallpaper.hd.wallpaper.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

    private static String themeOf(GDXApplication gdx) {
        return ((GDXApplication.ThemeListener) gdx.gdxListener).themeId;
    }

    @Test
    public void gdxWallpaperStartsWithTheStoredThemeAndSwapsItOnThemeEvent() {
        ThemeUtils.setString(app, "real_gdx_theme", "gdx_neon");
        GDXWallpaperService service = Robolectric.setupService(GDXWallpaperService.class);
        final GDXApplication gdx = ReflectionHelpers.getField(service, "app");
        assertEquals("gdx_neon", themeOf(gdx));
        ThemeEvent event = new ThemeEvent();
        event.config = ThemeRepository.getThemeObject("gdx_galaxy");
        EventBus.getDefault().post(event);
        TestHost.waitFor(() -> "gdx_galaxy".equals(themeOf(gdx)));
        assertTrue(ReflectionHelpers.getField(service, "listener") == gdx.gdxListener);
        service.onDestroy();
    }

    @Test
    public void videoWallpaperPlaysTheStoredThemesDownloadMutedAndLoopingElseTheBundledClip() {
        VideoWallpaperService service = Robolectric.setupService(VideoWallpaperService.class);
        service.onCreateEngine();
        assertEquals(R2.raw.rec_male, shadowOf(service.player).getSourceResId());

        CategoryConfig theme = ThemeRepository.getThemeObject("video_ocean");
        new ThemeDownloader(app).bind(new ThemeDownloader.DownloadListener() {
            @Override
            public void onDownload(File file) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            }

            @Override
            public void onDownloadFailed() {
            }
        }).execute(theme.type, theme.downloadUrl, theme.id);
        ThemeUtils.setString(app, "tmp_theme_id", "video_ocean");
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        shadowOf(app.getMainLooper()).idle();
        MediaPlayer player = service.player;
        assertEquals(DataSource.toDataSource(ThemeUtils.getThemeVideo(theme, app).getPath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
    }

    @Test
    public void videoWallpaperTakesTheTemporaryThenTheLiveThenThePreviousTheme() {
        VideoWallpaperService service = Robolectric.setupService(VideoWallpaperService.class);
        ThemeUtils.setString(app, "tmp_prev_theme_id", "previous");
        WallpaperService.Engine engine = service.onCreateEngine();
        assertEquals("previous", service.themeId);
        ThemeUtils.setString(app, "real_live_theme", "live");
        engine.onVisibilityChanged(true);
        assertEquals("live", service.themeId);
        ThemeUtils.setString(app, "tmp_theme_id", "temporary");
        engine.onVisibilityChanged(true);
        assertEquals("temporary", service.themeId);
    }

    /** Catches what the screens post on the event bus. */
    public static class Catcher {
        ThemeEvent event;

        public void onEvent(ThemeEvent event) {
            this.event = event;
        }
    }

    @Test
    public void transparentWallpaperOpensTheChooserAndPreviewsTheCameraWhileVisible() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TransparentPhoneActivity screen = Robolectric.buildActivity(TransparentPhoneActivity.class).setup().get();
        screen.findViewById(R.id.tu).performClick();
        assertEquals(16974613, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(screen).getNextStartedActivityForResult();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(TransparentScreenWallpaperService.class.getName(), ((ComponentName) chooser
                .getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
        Catcher catcher = new Catcher();
        EventBus.getDefault().register(catcher);
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        EventBus.getDefault().unregister(catcher);
        Intent rst = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemeMainActivity.class.getName(), rst.getComponent().getClassName());
        assertEquals(101, rst.getIntExtra("RESULT_PARAM", 0));
        assertNotNull(catcher.event);
        assertTrue(screen.isFinishing());

        WallpaperService.Engine engine = Robolectric.setupService(TransparentScreenWallpaperService.class).onCreateEngine();
        engine.onVisibilityChanged(true);
        Camera camera = ReflectionHelpers.getField(engine, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).getPreviewDisplay() == engine.getSurfaceHolder());
        engine.onVisibilityChanged(false);
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
    }
}
