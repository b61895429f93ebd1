package brivanor.system.theme;

import android.content.Context;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.File;

/**
 * Builds the libGDX listener of a gdx theme: its downloaded picture drawn over the whole screen.
 */
public class GDXApplication {
    public ApplicationListener gdxListener;
    private final Context context;

    public GDXApplication(Context context) {
        this.context = context;
    }

    /** Builds the listener for the stored gdx theme. */
    public void initialGDX() {
        rebind(null);
    }

    /** Builds the listener for config, or for the stored gdx theme when config is null. */
    public void rebind(CategoryConfig config) {
        CategoryConfig theme = config != null ? config : storedTheme();
        gdxListener = theme == null ? new ThemeListener(null, null)
                : new ThemeListener(theme.id, ThemeUtils.getThemeFile(context, theme.id));
    }

    public void destroy() {
        gdxListener.dispose();
    }

    /** The first of "tmp_theme_id" and "real_gdx_theme" that names a gdx theme. */
    private CategoryConfig storedTheme() {
        for (String key : new String[]{"tmp_theme_id", "real_gdx_theme"}) {
            CategoryConfig c = ThemeUtils.getThemeObject(context, ThemeUtils.getString(context, key, ""));
            if (c != null && c.type == 3) {
                return c;
            }
        }
        return null;
    }

    /** Draws one theme's picture full screen; black when the theme or its file is missing. */
    public static class ThemeListener extends ApplicationAdapter {
        public final String themeId;
        private final File file;
        private SpriteBatch batch;
        private Texture texture;

        ThemeListener(String themeId, File file) {
            this.themeId = themeId;
            this.file = file;
        }

        @Override
        public void create() {
            batch = new SpriteBatch();
            if (file != null && file.exists()) {
                texture = new Texture(Gdx.files.absolute(file.getPath()));
            }
        }

        @Override
        public void resize(int width, int height) {
            batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        }

        @Override
        public void render() {
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            if (texture != null) {
                batch.begin();
                batch.draw(texture, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                batch.end();
            }
        }

        /** Safe to call more than once, and before create(). */
        @Override
        public void dispose() {
            if (batch != null) {
                batch.dispose();
                batch = null;
            }
            if (texture != null) {
                texture.dispose();
                texture = null;
            }
        }
    }
}
