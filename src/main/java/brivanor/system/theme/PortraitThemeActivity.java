package brivanor.system.theme;

/**
 * The preview opened for portrait themes. Same screen as GDXPreviewActivity.
 */
public class PortraitThemeActivity extends GDXPreviewActivity {
}
