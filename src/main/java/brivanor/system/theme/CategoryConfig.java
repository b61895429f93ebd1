package brivanor.system.theme;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One theme of the catalog. Type 1 is an image, 2 a video, 3 a libGDX scene.
 */
public class CategoryConfig {
    /** The wallpaper tab's categories; each has a "category_" + name string. */
    public static final List<String> CATEGORIES =
            Collections.unmodifiableList(Arrays.asList("video", "3d", "nature", "abstract", "animal"));

    public String id;
    public int type;
    public String category;
    public String topic;
    public String downloadUrl;
    public String previewUrl;
    public boolean enabled;
    /** Catalog themes are all served by the theme server; a theme that is not shows imageResId. */
    public boolean remote;
    public boolean portrait;
    public int imageResId;
}
