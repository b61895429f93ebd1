package brivanor.system.theme;

/**
 * Request codes of the live-wallpaper chooser.
 */
public class ThemeConstants {
    public static final int REQUEST_CODE = 1001;
    public static final int REQUEST_SET = 1002;
}
