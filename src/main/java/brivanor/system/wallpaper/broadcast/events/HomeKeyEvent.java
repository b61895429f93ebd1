package brivanor.system.wallpaper.broadcast.events;

/**
 * Posted when the home key is pressed; a subscriber that dealt with it may set handled.
 */
public class HomeKeyEvent {
    public boolean handled;
}
