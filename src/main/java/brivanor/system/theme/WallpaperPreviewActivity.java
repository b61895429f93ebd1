package brivanor.system.theme;

/**
 * The direct preview of an image or video theme. Same screen as GDXPreviewActivity.
 */
public class WallpaperPreviewActivity extends GDXPreviewActivity {
}
