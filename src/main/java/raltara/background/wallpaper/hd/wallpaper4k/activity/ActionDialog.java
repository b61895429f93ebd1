/*
 * Title-less dialog built from dialog_action, whose two buttons each call one method of the
 * callback and then dismiss the dialog. setDialogCallback must run before either button is
 * pressed, because both listeners call the callback with no null check.
 */
package raltara.background.wallpaper.hd.wallpaper4k.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import raltara.background4k.wallpaper.hd.wallpaper.R;

/** Dialog with a close control and an action button; each reports to the callback and dismisses. */
public class ActionDialog extends Dialog {

    /** Told which control closed the dialog. */
    public interface DialogCallback {
        void onClose();

        void onClick();
    }

    private DialogCallback callback;

    public ActionDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView; the framework throws if a feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_action);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first, while the dialog is still showing, and the dialog is
                // dismissed after it returns.
                callback.onClose();
                dismiss();
            }
        });
        findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
                dismiss();
            }
        });
    }

    public void setDialogCallback(DialogCallback callback) {
        this.callback = callback;
    }
}
