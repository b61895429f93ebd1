package brivanor.system.wallpaper.events;

/**
 * Asks the main screen to lay out its promo panel again.
 */
public class LayoutRefreshEvent {
}
