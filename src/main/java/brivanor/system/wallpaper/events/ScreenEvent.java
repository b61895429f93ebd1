package brivanor.system.wallpaper.events;

/**
 * Screen state change notice for the main screen.
 */
public class ScreenEvent {
}
