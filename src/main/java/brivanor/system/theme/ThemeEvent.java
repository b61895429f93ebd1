package brivanor.system.theme;

/**
 * Posted when the catalog is loaded or a theme is chosen; config is null when the stored theme
 * applies.
 */
public class ThemeEvent {
    public CategoryConfig config;

    public ThemeEvent() {
    }
}
