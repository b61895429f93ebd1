package brivanor.system.events;

/**
 * Progress of a theme download, in percent.
 */
public class DownloadProgressEvent {
    public int percent;

    public DownloadProgressEvent(int percent) {
        this.percent = percent;
    }
}
