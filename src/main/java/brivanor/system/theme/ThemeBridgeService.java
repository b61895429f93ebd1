package brivanor.system.theme;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service through which the screens write the theme bridge store.
 */
public class ThemeBridgeService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new ThemeBridgeInterface.Stub() {
            @Override
            public void setString(String key, String value) {
                ThemeUtils.setString(ThemeBridgeService.this, key, value);
            }
        };
    }
}
