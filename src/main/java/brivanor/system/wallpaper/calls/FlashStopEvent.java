package brivanor.system.wallpaper.calls;

/**
 * Asks the incoming-call manager to stop the flashlight flashing.
 */
public class FlashStopEvent {
}
