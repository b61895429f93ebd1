package brivanor.system.events;

/**
 * Posted when a theme download has finished.
 */
public class DownloadFinishedEvent {
}
