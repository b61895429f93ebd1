/*
 * Checks the main screen's bottom tabs, back handling, wallpaper pages, topic list and bar buttons
 * on a 360 by 1000 dp configuration. startMain serves the themes, builds ThemeMainActivity and
 * idles the main looper so work posted during setup has run before any check. Preference values
 * set before startMain, such as 026lst_shw_wllp_tt and real_theme_id, decide which branch back
 * takes. assertTab compares an icon's source drawable and a label's color with the selected ones,
 * and assertStarted reads the next intent started on the application.
 */
package raltara.background.wallpaper.hd.wallpaper4k.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import brivanor.system.TestHost;
import brivanor.system.telephone.IncomingCallerUiActivity;
import brivanor.system.theme.CategoryConfig;
import brivanor.system.theme.ThemeRepository;
import brivanor.system.theme.TopicData;
import brivanor.system.theme.TopicDetailActivity;
import brivanor.system.wallpaper.preference.Prefs;
import raltara.background4k.wallpaper.hd.wallpaper.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ThemeMainActivity startMain() throws Exception {
        TestHost.serveThemes();
        ThemeMainActivity main = Robolectric.buildActivity(ThemeMainActivity.class).setup().get();
        // Runs work posted during creation so lists and layout sizes are in place before the tests
        // read them.
        shadowOf(app.getMainLooper()).idle();
        return main;
    }

    private void assertStarted(Class<?> activity) {
        // Takes the next started intent off the queue, so each call checks the next activity
        // started.
        assertEquals(activity.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void assertTab(ThemeMainActivity main, int icon, int iconOn, int label, boolean on) {
        // getCreatedFromResId gives the drawable resource the icon was loaded from.
        int drawable = shadowOf(((ImageView) main.findViewById(icon)).getDrawable()).getCreatedFromResId();
        assertEquals(on, drawable == iconOn);
        int color = ((TextView) main.findViewById(label)).getCurrentTextColor();
        // A label counts as selected only when its current color is m3.
        assertEquals(on, color == app.getColor(R.color.m3));
    }

    @Test
    public void eachTabHighlightsItsIconAndLabelAndTheCallTabPlaysTheFlash() throws Exception {
        ThemeMainActivity main = startMain();
        // The flash repeats forever: frames may only run as far as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // Tapping each button in turn must select exactly that tab's icon and label and no other.
        int[] buttons = {R.id.l_, R.id.iu, R.id.l3};
        for (int tab = 0; tab < 3; tab++) {
            main.findViewById(buttons[tab]).performClick();
            assertTab(main, R.id.i3, R.drawable.lo, R.id.tv, tab == 0);
            assertTab(main, R.id.ho, R.drawable.lm, R.id.tf, tab == 1);
            assertTab(main, R.id.i2, R.drawable.lq, R.id.tt, tab == 2);
        }
        ViewGroup flash = main.findViewById(R.id.jg);
        // The flash has added no views before its tab is shown.
        assertEquals(0, flash.getChildCount());
        main.findViewById(R.id.iu).performClick();
        // Moving the clock 1500 ms gives the flash time to add its first views.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(flash.getChildCount() > 0);
        assertEquals(View.VISIBLE, flash.getVisibility());
    }

    @Test
    public void promoLayoutTakesFourFifthsOfTheScreenWidth() throws Exception {
        ThemeMainActivity main = startMain();
        // 80 % of the 360 px wide screen, laid out when the screen comes to the front.
        assertEquals(288, main.findViewById(R.id.i7).getWidth());
    }

    @Test
    public void backShowsTheIntroOnceThenFinishesOnTheWallpaperTab() throws Exception {
        ThemeMainActivity main = startMain();
        View intro = main.findViewById(R.id.l6);
        // The first back shows the intro and records that it was shown under 026lst_shw_wllp_tt.
        main.onBackPressed();
        assertEquals(View.VISIBLE, intro.getVisibility());
        assertTrue(Prefs.getBoolean("026lst_shw_wllp_tt", false));
        // While the intro is shown, back does not finish the screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The lc button hides the intro and starts IncomingCallerUiActivity.
        main.findViewById(R.id.lc).performClick();
        assertEquals(View.GONE, intro.getVisibility());
        assertStarted(IncomingCallerUiActivity.class);
        // Once the intro has been shown and closed, back finishes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOffersRateUsOnceAThemeIsSet() throws Exception {
        // With the intro marked as shown and a theme set, back offers the rate dialog instead of
        // the intro.
        Prefs.setBoolean("026lst_shw_wllp_tt", true);
        Prefs.setString("real_theme_id", "nature_lake");
        ThemeMainActivity main = startMain();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work from the click before rate_us_done is read.
        shadowOf(app.getMainLooper()).idle();
        assertTrue(Prefs.getBoolean("rate_us_done", false));
        // The started intent's data ends with the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        // The screen finishes after the link is opened, so the test waits for isFinishing.
        TestHost.waitFor(main::isFinishing);
    }

    @Test
    public void wallpaperTabHasAHomePageAndOnePagePerCategory() throws Exception {
        ThemeMainActivity main = startMain();
        ViewPager pages = main.findViewById(R.id.vl);
        // One home page plus one page per category.
        assertEquals(CategoryConfig.CATEGORIES.size() + 1, pages.getAdapter().getCount());
        assertEquals(app.getString(R.string.d2), pages.getAdapter().getPageTitle(0));
        // Category pages are offset by one for the home page.
        assertEquals(app.getString(R.string.category_video), pages.getAdapter().getPageTitle(1 + CategoryConfig.CATEGORIES.indexOf("video")));
        main.findViewById(R.id.j1).performClick();
        assertStarted(IncomingCallerUiActivity.class);
    }

    @Test
    public void homeListsEveryTopicWithItsCountAndOpensItsThemes() throws Exception {
        ThemeMainActivity main = startMain();
        RecyclerView topics = main.findViewById(R.id.recycle_view);
        // One card per topic in TopicData.TOPICS order, so a topic's index is also its card's
        // child index.
        assertEquals(TopicData.TOPICS.size(), topics.getAdapter().getItemCount());
        View card = topics.getChildAt(TopicData.TOPICS.indexOf("love"));
        assertEquals(app.getString(R.string.topic_love), ((TextView) card.findViewById(R.id.topic_name)).getText());
        // The count label is the size of the topic's list in ThemeRepository, as text.
        assertEquals(ThemeRepository.getTopicList("love").size() + "",
                ((TextView) card.findViewById(R.id.text_wallpaper_count)).getText().toString());
        card.findViewById(R.id.cardview).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The topic id travels in the topic extra, the one TopicDetailActivity is opened with.
        assertEquals("love", intent.getStringExtra("topic"));
    }

    @Test
    public void barButtonsGoBackAndOpenTheActionAndPromoDialogs() throws Exception {
        ThemeMainActivity main = startMain();
        main.findViewById(R.id.k8).performClick();
        // k8 shows the same intro view that back shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.l6).getVisibility());

        main.findViewById(R.id.k0).performClick();
        Dialog action = ShadowDialog.getLatestDialog();
        // k0 opens an ActionDialog, and its btn_action button dismisses it.
        assertTrue(action instanceof ActionDialog && action.isShowing());
        action.findViewById(R.id.btn_action).performClick();
        assertFalse(action.isShowing());

        main.findViewById(R.id.k3).performClick();
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        // k3 opens an AlertDialog whose message is promo_text.
        assertEquals(app.getString(R.string.promo_text), shadowOf(promo).getMessage().toString());
    }
}
