/*
 * Fetches a theme file over HTTP into a ".part" file next to its final location, then renames it
 * once the body is fully read. While it runs, ThemeRepository holds the theme's percent so screens
 * can show progress, and each percent change is also posted as a DownloadProgressEvent. At the end
 * the percent entry is removed, DownloadFinishedEvent is posted, and the bound listener hears
 * success or failure.
 */
package brivanor.system.theme;

import android.content.Context;

import brivanor.system.events.DownloadFinishedEvent;
import brivanor.system.events.DownloadProgressEvent;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a theme's file into the theme folder, on the calling (background) thread. Progress and
 * the end go to the event bus; the file only takes its final name once complete.
 */
public class ThemeDownloader {
    public interface DownloadListener {
        void onDownload(File file);

        void onDownloadFailed();
    }

    private final Context context;
    private DownloadListener listener;

    public ThemeDownloader(Context context) {
        this.context = context;
    }

    public ThemeDownloader bind(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Blocks until done, so call it off the main thread, and only after bind, since both outcomes
     * call the listener.
     */
    public void execute(int type, String url, String id) {
        File target = ThemeUtils.getThemeFile(context, id);
        File temp = new File(target.getPath() + ".part");
        // Setting 0 first makes isThemeDownloading true before any byte arrives.
        ThemeRepository.setDownloadPercent(id, 0);
        boolean ok = false;
        try {
            target.getParentFile().mkdirs();
            download(url, id, temp);
            ok = temp.renameTo(target);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed request, copy or rename leaves no partial file behind.
        if (!ok) {
            temp.delete();
        }
        // The entry is removed before the event is posted, so handlers already see the theme as
        // not downloading.
        ThemeRepository.downloadEnded(id);
        EventBus.getDefault().post(new DownloadFinishedEvent());
        if (ok) {
            listener.onDownload(target);
        } else {
            listener.onDownloadFailed();
        }
    }

    private void download(String url, String id, File temp) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            // Any status other than 200 goes down the failure path in execute.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            long total = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int last = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // getContentLength is -1 when the length is unknown, which keeps percent at 0;
                    // with 1,000,000 bytes in total, 16,384 bytes read gives 1. Only changes are
                    // published, so there are at most about 101 events.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != last) {
                        last = percent;
                        ThemeRepository.setDownloadPercent(id, percent);
                        EventBus.getDefault().post(new DownloadProgressEvent(percent));
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
