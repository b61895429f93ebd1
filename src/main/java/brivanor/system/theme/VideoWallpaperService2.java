/*
 * Live wallpaper service that renders a silent, looping video; each engine owns one MediaPlayer
 * and one surface holder. Construction calls loadMedia, which resolves a theme id from stored
 * settings and creates a player for that theme's video file or for a bundled clip.
 * onSurfaceCreated and each return to visibility prepare that player and start it on the stored
 * surface. Becoming hidden or losing the surface stops it, and onDestroy releases it.
 */
package brivanor.system.theme;

import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.IOException;

import brivanor.system.wallpaper.util.AppUtils;

public class VideoWallpaperService2 extends WallpaperService {
    @Override
    public Engine onCreateEngine() {

        return new WallpaperEngine();
    }

    /**
     * 监听壁纸一些状态
     */
    class WallpaperEngine extends Engine {
        // Each engine (the live wallpaper and the chooser's preview) has its own player and surface.
        MediaPlayer player;
        private SurfaceHolder holder;
        /**
         * Last id resolved by loadMedia from stored settings.
         */
        String themeId;

        /**
         * Attaches the surface, mutes the player, sets looping and prepares it; playback starts
         * inside the prepared callback. A player left null because its file could not be set is
         * skipped.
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
         * Lookup order is "tmp_theme_id", then "real_live_theme", then "tmp_prev_theme_id",
         * stopping at the first non-empty value. The old player is released first, so the reload
         * on each show does not pile up players.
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
            // A remote theme plays its own file from storage; anything else, including an id with
            // no config, gets the bundled raw clip.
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
         * Loading in the constructor means a player already exists by the first onSurfaceCreated.
         */
        public  WallpaperEngine(){
            super();
            loadMedia();
        }
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Stored on the engine so a later show can restart on this surface.
            this.holder=holder;
            startPlayback(this.holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) { //判断视频为显示状态还是播放状态挂起
            super.onVisibilityChanged(visible);
            try {
                // Showing rebuilds the player from the currently stored id and restarts it on the
                // saved holder, while hiding only stops it; exceptions from either branch are
                // swallowed without logging.
                if (visible) {

                    loadMedia();
                    startPlayback(holder);
                } else {
                    AppUtils.safeStopMediaPlayer(player);
                }
            }
            catch (Exception e){

            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops output to the surface being destroyed; releasing the player waits for
            // onDestroy.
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
