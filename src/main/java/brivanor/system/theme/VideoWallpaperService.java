/*
 * Live wallpaper that plays a muted, looping video on the wallpaper surface. Each engine picks a
 * theme id from three stored keys, loads that theme's downloaded video file or a bundled clip, and
 * leaves the player unprepared. startPlayback then binds the player to the surface, prepares it
 * and starts it from the prepared callback. Showing the wallpaper reloads the media and restarts
 * playback, hiding it or losing the surface stops the player, and destroying the engine releases
 * it.
 */
package brivanor.system.theme;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.IOException;

import brivanor.system.wallpaper.util.AppUtils;

public class VideoWallpaperService extends WallpaperService {
    private Context context = this;

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    class WallpaperEngine extends Engine {
        // Each engine (the live wallpaper and the chooser's preview) has its own player and surface.
        MediaPlayer player;
        /**
         * Theme id chosen by the last loadMedia call.
         */
        String themeId;
        private SurfaceHolder holder;

        /**
         * Takes the first non-empty id from "tmp_theme_id", "real_live_theme" and
         * "tmp_prev_theme_id", in that order, so a temporary choice wins over the live one. Any
         * earlier player is released before a new one is made, so each call leaves at most one
         * player.
         */
        private void loadMedia() {
            themeId = ThemeUtils.getString(getApplicationContext(), "tmp_theme_id", "");
            if (TextUtils.isEmpty(themeId)) {
                themeId = ThemeUtils.getString(getApplicationContext(), "real_live_theme", "");
            }
            if (TextUtils.isEmpty(themeId)) {
                themeId = ThemeUtils.getString(getApplicationContext(), "tmp_prev_theme_id", "");
            }
            final CategoryConfig config = ThemeUtils.getThemeObject(getApplicationContext(), themeId);
            if (player != null) {
                player.release();
                player = null;
            }
            // Only a remote theme has its own video file; a null config or a local one falls back
            // to the bundled raw clip.
            if (config != null&&config.remote) {

                player = new MediaPlayer();

                Uri uri = Uri.fromFile(ThemeUtils.getThemeVideo(config, getApplicationContext()));
                try {
                    player.setDataSource(uri.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    // Without its file the player cannot be prepared, so none is kept.
                    player.release();
                    player = null;
                }
            } else {
                player = MediaPlayer.create(getApplicationContext(), R2.raw.rec_male);
                // create returns a prepared player; once stopped, startPlayback can prepare it again.
                AppUtils.safeStopMediaPlayer(player);
            }
        }


        /**
         * Expects loadMedia to have left the player unprepared with a data source set. prepare is
         * synchronous, and its IOException on an unreadable source is only logged; volume 0 keeps
         * playback silent.
         */
        private void startPlayback(SurfaceHolder holder) {
            if (player != null) {
                player.setSurface(holder.getSurface());
                player.setVolume(0, 0);
                player.setLooping(true);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        AppUtils.safeStartMediaPlayer(mediaPlayer);
                    }
                });
                try {
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Media is loaded as soon as the engine exists, so a player is ready to bind when
         * onSurfaceCreated arrives.
         */
        public WallpaperEngine() {
            super();
            loadMedia();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Kept on the engine so onVisibilityChanged can restart playback on the same surface.
            this.holder = holder;
            startPlayback(this.holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {   //判断视频为显示状态还是播放状态挂起
            super.onVisibilityChanged(visible);
            try {
                // Each show builds a new player from whichever theme id is stored at that moment,
                // so a theme change takes effect the next time the wallpaper becomes visible; the
                // try catches failures from either branch.
                if (visible) {
                    loadMedia();
                    startPlayback(holder);
                } else {
                    AppUtils.safeStopMediaPlayer(player);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops output to the surface being destroyed; the player object is kept until
            // onDestroy or the next loadMedia.
            AppUtils.safeStopMediaPlayer(player);

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The engine is gone for good: its player's decoder and file are freed.
            if (player != null) {
                player.release();
            }
        }
    }
}
