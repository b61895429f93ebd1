package brivanor.system.wallpaper.calls;

/**
 * Asks the incoming-call manager to start the flashlight flashing.
 */
public class FlashStartEvent {
}
