package brivanor.system.wallpaper.view;

import android.app.Activity;
import android.app.AlertDialog;

import brivanor.system.wallpaper.R;

/**
 * The promo message, shown as an alert with a close button.
 */
public class PromoDialog {

    public void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.promo_text)
                .setPositiveButton(R.string.close, null)
                .show();
    }
}
