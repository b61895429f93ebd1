package brivanor.system.telephone;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.main.res.R;
import brivanor.system.wallpaper.calls.FlashStartEvent;
import brivanor.system.wallpaper.calls.FlashStopEvent;
import brivanor.system.wallpaper.ui.AbstractActivity;
import de.greenrobot.event.EventBus;

/**
 * Caller screen: the caller's name, number and contact photo (or the unknown-caller label when
 * opened without a number). The torch flashes while it exists; it closes when the call ends.
 */
public class IncomingCallerUiActivity extends AbstractActivity {

    public static boolean sAlive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sAlive = true;
        setContentView(R.layout.activity_incoming_caller);
        String number = getIntent().getStringExtra("phone_call_number");
        TextView name = findViewById(R.id.caller_name);
        if (TextUtils.isEmpty(number)) {
            name.setText(R.string.text_contact_unknown);
        } else {
            name.setText(IncomingCallManager.getDisplayCallName(number));
            ((TextView) findViewById(R.id.caller_number)).setText(number);
            Uri photo = IncomingCallManager.getPhotoUri(number);
            if (photo != null) {
                ((ImageView) findViewById(R.id.caller_photo)).setImageURI(photo);
            }
        }
        findViewById(R.id.btn_end_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new FlashStartEvent());
    }

    public void onEventMainThread(FlashStopEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so the stop event posted here does not come back to this screen.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new FlashStopEvent());
        sAlive = false;
        super.onDestroy();
    }
}
