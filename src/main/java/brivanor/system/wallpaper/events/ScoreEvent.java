package brivanor.system.wallpaper.events;

/**
 * Posted to ask the main screen to close from the wallpaper tab.
 */
public class ScoreEvent {
}
