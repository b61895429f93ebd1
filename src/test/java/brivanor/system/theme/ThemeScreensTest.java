/*
 * Covers the theme list screens: the topic detail rows, a category page of the main screen, the
 * download preview screen and the upload form. Tests run on a 360 by 1000 dp configuration with
 * the themes TestHost serves, and read their expected lists from ThemeRepository, the same data
 * the adapters show. tapFirstCell and previewFor check the routing rule together: a tapped cell
 * starts an activity chosen from the theme's config, and the intent carries the theme id. Flags
 * written through TestHost.config() change that choice partway through a test, so their order
 * matters.
 */
package brivanor.system.theme;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import brivanor.system.TestHost;
import raltara.background.wallpaper.hd.wallpaper4k.activity.ThemeMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ThemeScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void serveThemes() throws Exception {
        TestHost.serveThemes();
    }

    /** The preview the code opens for a tap on the first cell of a row. */
    private Intent tapFirstCell(ViewGroup row) {
        ((ViewGroup) row.findViewById(R2.id.item_1)).getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns from the recorded queue, so each
        // call sees the next tap's result.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String previewFor(CategoryConfig theme) {
        // Type 3 themes open the GDX preview and every other type opens the wallpaper preview; the
        // tests hold each cell tap to this rule.
        return (theme.type == 3 ? GDXPreviewActivity.class : WallpaperPreviewActivity.class).getName();
    }

    @Test
    public void topicDetailShowsRowsOfTwoAroundTheAdRowAndOpensThePreviewTheConfigPicks() {
        List<CategoryConfig> love = ThemeRepository.getTopicList("love");
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent(app, TopicDetailActivity.class).putExtra("topic", "love")).setup().get();
        assertEquals(app.getString(R2.string.topic_love), ((TextView) detail.findViewById(R2.id.topic_name)).getText());
        RecyclerView list = detail.findViewById(R2.id.recycleView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Six themes: rows 0 and 1, the ad row, then row 3 with the last two.
        assertEquals(4, adapter.getItemCount());
        // View type 0 is a row of two themes and type 3 the ad row, which sits at position 2.
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(3, adapter.getItemViewType(2));
        // A holder created with type 3 inflates the ad layout.
        assertNotNull(adapter.createViewHolder(list, 3).itemView.findViewById(R2.id.layout_theme_ad));

        // Rows after the ad row are shifted by one: row 3 shows entries 4 and 5.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        // Position 3 maps to entries 4 and 5: one ad row comes before it, so (3 - 1) * 2 = 4 is
        // its first entry.
        adapter.bindViewHolder(row, 3);
        ((ViewGroup) row.itemView.findViewById(R2.id.item_2)).getChildAt(0).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        // item_2 is the second cell of the row, so its tap opens entry 5 and passes its id.
        assertEquals(previewFor(love.get(5)), preview.getComponent().getClassName());
        assertEquals(love.get(5).id, preview.getStringExtra("theme_id"));

        // commit writes both flags at once so the next tap reads them; with skp_dprevs false and
        // dwl_prv_enabl true the tap goes to the download preview.
        TestHost.config().edit().putBoolean("skp_dprevs", false).putBoolean("dwl_prv_enabl", true).commit();
        assertEquals(WallpaperDownloadPreviewActivity.class.getName(), tapFirstCell((ViewGroup) row.itemView).getComponent().getClassName());
        TestHost.config().edit().putBoolean("dwl_prv_enabl", false).commit();
        // With dwl_prv_enabl false the same cell opens whichever list screen entry 4's portrait
        // flag picks.
        assertEquals((love.get(4).portrait ? PortraitThemeActivity.class : ThemeListActivity.class).getName(),
                tapFirstCell((ViewGroup) row.itemView).getComponent().getClassName());

        // Without a topic the screen opens with an empty list.
        TopicDetailActivity none = Robolectric.buildActivity(TopicDetailActivity.class).setup().get();
        // With no topic extra an adapter is still attached, holding no items.
        assertEquals(0, ((RecyclerView) none.findViewById(R2.id.recycleView)).getAdapter().getItemCount());
    }

    @Test
    public void categoryPageFillsOnThemeEventAndOpensThePreview() throws Exception {
        ThemeMainActivity main = Robolectric.buildActivity(ThemeMainActivity.class).setup().get();
        ViewPager pages = main.findViewById(R2.id.vl);
        // Page 0 is the home page, so each category page sits one past its index in CATEGORIES.
        int nature = 1 + CategoryConfig.CATEGORIES.indexOf("nature");
        pages.setCurrentItem(nature);
        List<CategoryConfig> themes = ThemeRepository.getThemeCategory("nature");
        // The list is reached through the pager adapter's fragment for the nature page, the view
        // the theme event fills.
        final RecyclerView page = ((FragmentPagerAdapter) pages.getAdapter()).getItem(nature).getView().findViewById(R2.id.recycleView);
        // The theme event is handled on the UI thread: the list is unchanged until the main looper runs.
        Thread.sleep(300);
        // The sleep does not run the main looper, so the adapter still reports 0 items here.
        assertEquals(0, page.getAdapter().getItemCount());
        // Three themes: the second row holds the last one alone.
        TestHost.waitFor(() -> page.getChildCount() == 2);
        // Child 1 is the second row, whose first cell holds entry 2.
        Intent preview = tapFirstCell((ViewGroup) page.getChildAt(1));
        assertEquals(previewFor(themes.get(2)), preview.getComponent().getClassName());
        assertEquals(themes.get(2).id, preview.getStringExtra("theme_id"));
    }

    @Test
    public void downloadPreviewOffersPreviewForADownloadedThemeAndOpensIt() {
        // Two themes, so the route each one's type picks is checked on the same screen.
        for (String id : new String[]{"nature_lake", "gdx_neon"}) {
            CategoryConfig theme = ThemeRepository.getThemeObject(id);
            // An array lets the anonymous listener hand the file back; reading it right after
            // execute expects onDownload to have run by then.
            final File[] file = new File[1];
            new ThemeDownloader(app).bind(new ThemeDownloader.DownloadListener() {
                @Override
                public void onDownload(File localFile) {
                    file[0] = localFile;
                }

                @Override
                public void onDownloadFailed() {
                }
            }).execute(theme.type, theme.downloadUrl, id);
            // The downloaded file must have the same length as the stub served from stubs/themes
            // for that id.
            assertEquals(new File("stubs/themes", id + ".png").length(), file[0].length());

            WallpaperDownloadPreviewActivity screen = Robolectric.buildActivity(WallpaperDownloadPreviewActivity.class,
                    new Intent(app, WallpaperDownloadPreviewActivity.class).putExtra("theme_id", id)).setup().get();
            TextView button = screen.findViewById(R2.id.btn_download);
            // A theme already on the device shows the preview label on this button.
            assertEquals(app.getString(R2.string.preview), button.getText());
            button.performClick();
            Intent preview = shadowOf(app).getNextStartedActivity();
            assertEquals(previewFor(theme), preview.getComponent().getClassName());
            assertEquals(id, preview.getStringExtra("theme_id"));
        }
    }

    @Test
    public void uploadMaterialSubmitSendsTheMail() {
        UploadMaterialActivity upload = Robolectric.setupActivity(UploadMaterialActivity.class);
        upload.findViewById(R2.id.submit).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        // Submit starts an ACTION_SENDTO intent with a mailto address and a fixed subject line.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:materials@uploads.example", mail.getDataString());
        assertEquals("upload wallpaper material", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
