/*
 * Holds the theme catalog, read once from the themes.txt asset and cached, and answers lookups by
 * id, category or topic from it. A concurrent map tracks which themes ThemeDownloader is fetching
 * and at what percent. trySetRemoteValue records the chosen theme in the bridge store. It then
 * either writes an image theme straight to the system wallpaper or opens the live-wallpaper
 * chooser, whose result returns to the activity under REQUEST_SET.
 */
package brivanor.system.theme;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Toast;

import brivanor.system.wallpaper.ApplicationLike;
import brivanor.system.wallpaper.commercial.CommercialConfig;
import brivanor.system.wallpaper.preference.Prefs;
import brivanor.system.wallpaper.thread.ThreadUtils;
import brivanor.system.wallpaper.util.AppUtils;
import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The theme catalog (assets/themes.txt, paths relative to the theme server), the download state
 * of each theme, and applying a theme as the wallpaper.
 */
public class ThemeRepository {
    /**
     * Null until the first getThemes call; after that the same list, possibly empty, is returned
     * for the life of the process.
     */
    private static List<CategoryConfig> themes;
    /**
     * Maps theme id to percent; a present key means a download is running. It is concurrent
     * because the downloader thread writes while screens read.
     */
    private static final Map<String, Integer> downloading = new ConcurrentHashMap<>();

    public static void loadThemeObjectList() {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                // Reads the catalog here so later lookups from the event handlers find it cached;
                // the event carries no config, meaning the stored theme applies.
                getThemes();
                EventBus.getDefault().post(new ThemeEvent());
            }
        });
    }

    public static CategoryConfig getThemeObject(String id) {
        for (CategoryConfig c : getThemes()) {
            // A null id matches nothing and gives null, since equals is called on the catalog's
            // id.
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    public static List<CategoryConfig> getThemeCategory(String category) {
        return themesWhere(true, category);
    }

    public static List<CategoryConfig> getTopicList(String topic) {
        return themesWhere(false, topic);
    }

    /** The catalog's themes whose category (or else topic) is name. */
    private static List<CategoryConfig> themesWhere(boolean byCategory, String name) {
        List<CategoryConfig> list = new ArrayList<>();
        for (CategoryConfig c : getThemes()) {
            if ((byCategory ? c.category : c.topic).equals(name)) {
                list.add(c);
            }
        }
        return list;
    }

    public static int getTopicCount(String topic) {
        return topicThemes(topic).size();
    }

    public static void setTopicBackground(ImageView view, String topic) {
        List<CategoryConfig> list = topicThemes(topic);
        // The first matching theme in catalog order supplies the picture; an empty topic leaves
        // the view as it is.
        if (!list.isEmpty()) {
            ThemeImageLoader.setRemoteImageView(view, list.get(0), view.getContext());
        }
    }

    public static boolean isThemeDownloaded(CategoryConfig config, Context ctx) {
        // Themes that are not remote count as downloaded; every catalog theme is remote, so for
        // them this is whether the file exists.
        return !config.remote || ThemeUtils.getThemeFile(ctx, config.id).exists();
    }

    public static boolean isThemeDownloading(CategoryConfig config) {
        return downloading.containsKey(config.id);
    }

    public static int getDownloadPercent(CategoryConfig config) {
        Integer percent = downloading.get(config.id);
        return percent == null ? 0 : percent;
    }

    static void setDownloadPercent(String id, int percent) {
        downloading.put(id, percent);
    }

    static void downloadEnded(String id) {
        downloading.remove(id);
    }

    /**
     * Stores the theme as "tmp_theme_id" (the id it replaces as "tmp_prev_theme_id"), then sets an
     * image as the system wallpaper and records it as "real_theme_id", or opens the live-wallpaper
     * chooser for the video or gdx service (the second one when the first runs).
     */
    public static void trySetRemoteValue(Activity activity, CategoryConfig config) {
        // The previous id is only copied when one was stored, so after a first choice
        // tmp_prev_theme_id keeps its old value.
        String previous = ThemeUtils.getString(activity, "tmp_theme_id", "");
        if (!previous.isEmpty()) {
            ThemeUtils.setString(activity, "tmp_prev_theme_id", previous);
        }
        // This write happens before either path, so it stands even if setting the wallpaper fails
        // below.
        ThemeUtils.setString(activity, "tmp_theme_id", config.id);
        if (config.type == 1) {
            try (InputStream in = new FileInputStream(ThemeUtils.getThemeFile(activity, config.id))) {
                WallpaperManager.getInstance(activity).setStream(in);
                Prefs.setString("real_theme_id", config.id);
                showSetResult(activity, config.id);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        // Type 2 uses the video service, and any other type reaches the gdx one. When the chosen
        // service is already running, the second class of that kind is offered instead.
        Class<?> service = config.type == 2 ? VideoWallpaperService.class : GDXWallpaperService.class;
        if (AppUtils.isServiceRunning(service.getName())) {
            service = config.type == 2 ? VideoWallpaperService2.class : GDXWallpaperService2.class;
        }
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, service));
        activity.startActivityForResult(intent, ThemeConstants.REQUEST_SET);
    }

    public static void showSetResult(Activity activity, String themeId) {
        Toast.makeText(activity, R.string.set_wallpaper_ok, Toast.LENGTH_SHORT).show();
    }

    public static void setSystemWallpaper(Context ctx, int drawableResId) {
        try {
            WallpaperManager.getInstance(ctx).setResource(drawableResId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static List<CategoryConfig> topicThemes(String topic) {
        // Matches TopicData: "video" and "3d" are looked up as categories, and other names as
        // topics.
        return "video".equals(topic) || "3d".equals(topic) ? getThemeCategory(topic) : getTopicList(topic);
    }

    /**
     * Synchronized so concurrent first calls from a worker and the UI read the asset only once.
     */
    private static synchronized List<CategoryConfig> getThemes() {
        if (themes == null) {
            themes = readCatalog(ApplicationLike.getInstance());
        }
        return themes;
    }

    /** Lines: id|type|category|topic|file|preview|portrait|enabled; '#' starts a comment. */
    private static List<CategoryConfig> readCatalog(Context ctx) {
        // Every download and preview path in the file is appended to this base.
        String base = CommercialConfig.getServerConfig("theme_server", "http://themes.example/");
        List<CategoryConfig> list = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getAssets().open("themes.txt"), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // The bar is escaped because split takes a regex. For
                // "t1|1|nature|love|t1.jpg|t1p.jpg|true|false" the theme is an image in category
                // nature and topic love, with downloadUrl base + "t1.jpg"; it is portrait and
                // disabled.
                String[] f = line.split("\\|");
                CategoryConfig c = new CategoryConfig();
                c.id = f[0];
                c.type = Integer.parseInt(f[1]);
                c.category = f[2];
                c.topic = f[3];
                c.downloadUrl = base + f[4];
                c.previewUrl = base + f[5];
                c.portrait = Boolean.parseBoolean(f[6]);
                c.enabled = Boolean.parseBoolean(f[7]);
                c.remote = true;
                list.add(c);
            }
        } catch (IOException e) {
            // A missing or unreadable asset leaves the themes read so far, which getThemes then
            // caches.
            e.printStackTrace();
        }
        return list;
    }
}
