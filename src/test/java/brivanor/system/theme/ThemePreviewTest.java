/*
 * Drives the theme preview screen through Robolectric against the themes TestHost serves. Each
 * case opens GDXPreviewActivity with a theme id, taps the download layout, and checks the button
 * label, the intents the preview starts and the theme ids it stores. Setup binds one
 * ThemeBridgeService instance so the preview's bindService call reaches it. The helpers build on
 * each other: open starts the screen, download finishes a download, and setAs also answers the
 * live-wallpaper chooser. Preference keys written by one step, such as tmp_theme_id and
 * real_theme_id, are read back by later assertions in the same test, so step order matters.
 */
package brivanor.system.theme;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import brivanor.system.TestHost;
import brivanor.system.events.DownloadProgressEvent;
import brivanor.system.wallpaper.preference.Prefs;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemePreviewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        TestHost.serveThemes();
        // The host binds the bridge service the preview asks for.
        ThemeBridgeService bridge = Robolectric.setupService(ThemeBridgeService.class);
        // Maps the ThemeBridgeService component to the binder of the instance set up just above,
        // so a bindService call for that component on the shadow application connects to this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ThemeBridgeService.class), bridge.onBind(null));
    }

    /**
     * Runs the full setup lifecycle with the id in the theme_id extra, the key every preview in
     * these tests is opened with.
     */
    private GDXPreviewActivity open(String id) {
        return Robolectric.buildActivity(GDXPreviewActivity.class,
                new Intent(app, GDXPreviewActivity.class).putExtra("theme_id", id)).setup().get();
    }

    private TextView action(Activity preview) {
        // One TextView carries the download for free label before a download and set as after it,
        // so the tests read the preview's state from its text and visibility.
        return preview.findViewById(R2.id.tv_download);
    }

    /** Taps the download button and waits until the preview has left its progress state. */
    private void download(GDXPreviewActivity preview) {
        // Precondition: the theme is not yet downloaded, so a preview that already shows set as
        // fails here instead of tapping into the wrong action.
        assertEquals(app.getString(R2.string.download_for_free), action(preview).getText());
        preview.findViewById(R2.id.layout_download).performClick();
        // The label's return to VISIBLE is taken as the end of the download, whether it succeeded
        // or failed, which is why the failure tests can call this too.
        TestHost.waitFor(() -> action(preview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void downloadsFromTheThemeServerThenSetAsAppliesTheTheme() {
        GDXPreviewActivity preview = open("gdx_galaxy");
        download(preview);
        // A finished download leaves the percent label as the download string followed by a space
        // and 100%.
        assertEquals(app.getString(R2.string.download) + " 100%", ((TextView) preview.findViewById(R2.id.tv_percent)).getText());
        assertEquals(app.getString(R2.string.set_as), action(preview).getText());

        // The second tap on the same layout now sets the theme, and for this theme it starts the
        // live-wallpaper chooser for a result.
        preview.findViewById(R2.id.layout_download).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(GDXWallpaperService.class.getName(), ((ComponentName) chooser
                .getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
        // Before the chooser answers, the chosen id is only held in tmp_theme_id; the real keys
        // are checked after RESULT_OK below.
        assertEquals("gdx_galaxy", ThemeUtils.getString(app, "tmp_theme_id", ""));

        shadowOf(preview).receiveResult(chooser, Activity.RESULT_OK, null);
        // Runs the work posted on handling the result, so the toast and the preference writes
        // exist before they are read.
        shadowOf(app.getMainLooper()).idle();
        assertEquals(app.getString(R2.string.set_wallpaper_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("gdx_galaxy", Prefs.getString("real_theme_id", ""));
        assertEquals("gdx_galaxy", ThemeUtils.getString(app, "real_gdx_theme", ""));

        // An image is set straight away, without the chooser, and recorded the same way.
        GDXPreviewActivity image = open("nature_lake");
        download(image);
        image.findViewById(R2.id.layout_download).performClick();
        // No chooser result is fed for this theme, so the id must have been written by the tap
        // itself.
        assertEquals("nature_lake", Prefs.getString("real_theme_id", ""));
    }

    /** Downloads the theme, taps "set as" and answers the live-wallpaper chooser with result. */
    private void setAs(String id, int result) {
        GDXPreviewActivity preview = open(id);
        download(preview);
        preview.findViewById(R2.id.layout_download).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivityForResult().intent;
        shadowOf(preview).receiveResult(chooser, result, null);
        // Advances the main looper by 600 ms so delayed work posted after the result has run
        // before the caller's checks.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void aRefusedChooserClearsTheChosenThemeAndTheVideoWallpaperKeepsThePreviousOne() {
        // The first set succeeds and records video_ocean; the second is cancelled and must leave
        // that record alone.
        setAs("video_ocean", Activity.RESULT_OK);
        setAs("gdx_neon", Activity.RESULT_CANCELED);
        // The unset default shows the key now holds an empty string rather than being absent.
        assertEquals("", ThemeUtils.getString(app, "tmp_theme_id", "unset"));
        assertEquals("video_ocean", Prefs.getString("real_theme_id", ""));
        File video = ThemeUtils.getThemeVideo(ThemeRepository.getThemeObject("video_ocean"), app);
        // Registers a one-second clip for the downloaded video path so the shadow media player can
        // open it when the engine is created.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoWallpaperService service = Robolectric.setupService(VideoWallpaperService.class);
        // The engine's themeId field shows the cancelled gdx_neon never reached the video
        // wallpaper.
        assertEquals("video_ocean", ReflectionHelpers.getField(service.onCreateEngine(), "themeId"));
    }

    @Test
    public void aFailedDownloadLeavesNoThemeFile() {
        // A static flag on TestHost that makes the served download fail; download() still returns
        // because the label becomes visible again.
        TestHost.serverFails = true;
        GDXPreviewActivity preview = open("abstract_grid");
        download(preview);
        CategoryConfig theme = ThemeRepository.getThemeObject("abstract_grid");
        // Neither a finished file nor a download still marked as running may remain, so a later
        // tap starts afresh.
        assertFalse(ThemeRepository.isThemeDownloaded(theme, app));
        assertFalse(ThemeRepository.isThemeDownloading(theme));
        assertEquals(app.getString(R2.string.download_for_free), action(preview).getText());
    }

    @Test
    public void backIsHeldWhileADownloadIsUnderWay() {
        TestHost.serverFails = true;
        GDXPreviewActivity preview = open("nature_bridge");
        preview.findViewById(R2.id.layout_download).performClick();
        // Progress reaches the bar through events on the default EventBus: posting 40 sets the bar
        // to 40.
        EventBus.getDefault().post(new DownloadProgressEvent(40));
        assertEquals(40, ((ProgressBar) preview.findViewById(R2.id.layout_progress)).getProgress());
        // While progress is below 100, back is refused and only shows the download_wait toast.
        preview.onBackPressed();
        assertFalse(preview.isFinishing());
        assertEquals(app.getString(R2.string.download_wait), ShadowToast.getTextOfLatestToast());
        // At 100 the download counts as done, so the next back is let through.
        EventBus.getDefault().post(new DownloadProgressEvent(100));
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }
}
