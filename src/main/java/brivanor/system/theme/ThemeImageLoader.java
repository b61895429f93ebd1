/*
 * Loads a theme's picture into an ImageView without blocking the main thread. Both public methods
 * go through load, which picks the local file or the preview URL on a worker thread. It optionally
 * blurs the result and hands the bitmap to the UI thread.
 */
package brivanor.system.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import brivanor.system.wallpaper.thread.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a theme's picture: its downloaded file when there is one (not for videos), else its
 * preview from the theme server. Decoded off the main thread.
 */
public class ThemeImageLoader {
    public static void setRemoteImageView(ImageView view, CategoryConfig config, Context ctx) {
        load(view, config, ctx, false);
    }

    public static void setBackgroundBlur(CategoryConfig config, Context ctx, ImageView view) {
        load(view, config, ctx, true);
    }

    private static void load(final ImageView view, final CategoryConfig config, Context ctx, final boolean blur) {
        final File file = ThemeUtils.getThemeFile(ctx, config.id);
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    // Video themes (type 2) always use the preview, since their file is not a
                    // picture; a missing file also falls back to the preview.
                    Bitmap bitmap = config.type != 2 && file.exists()
                            ? BitmapFactory.decodeFile(file.getPath()) : fetch(config.previewUrl);
                    // A file or stream that does not decode leaves the view unchanged.
                    if (bitmap == null) {
                        return;
                    }
                    final Bitmap shown = blur ? blur(bitmap) : bitmap;
                    // Views may only be changed on the main thread.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(shown);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static Bitmap fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws IOException for HTTP error statuses, which load catches and
        // prints.
        try (InputStream in = conn.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            conn.disconnect();
        }
    }

    /** Scales down by 8 and back up, filtered. */
    private static Bitmap blur(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A 1080x1920 bitmap shrinks to 135x240 and is stretched back, and the filtering smears
        // the detail; the max keeps sides under 8 px from reaching 0.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, w / 8), Math.max(1, h / 8), true);
        return Bitmap.createScaledBitmap(small, w, h, true);
    }
}
