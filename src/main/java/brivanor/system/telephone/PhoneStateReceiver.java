package brivanor.system.telephone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import brivanor.system.wallpaper.calls.FlashStopEvent;
import de.greenrobot.event.EventBus;

/**
 * Starts the call part: a ringing call with a number opens the caller screen; back to idle stops
 * the flash and closes the caller screen.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && !TextUtils.isEmpty(number)) {
            IncomingCallManager manager = IncomingCallManager.getInstance();
            manager.showActivityPhoneRaltaRa(number);
            manager.lastCallTime = System.currentTimeMillis();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            EventBus.getDefault().post(new FlashStopEvent());
        }
    }
}
