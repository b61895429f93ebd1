package brivanor.system.theme;

/**
 * The preview opened for landscape themes. Same screen as GDXPreviewActivity.
 */
public class ThemeListActivity extends GDXPreviewActivity {
}
