/*
 * Shows the incoming-call screen for a number and looks up caller details in the device contacts.
 * A lazily created singleton registers itself on the default EventBus in its constructor, so its
 * onEventAsync handlers receive flash start and stop events for as long as the instance exists.
 * showActivityPhoneRaltaRa first broadcasts an IncomingCallEvent and then opens
 * IncomingCallerUiActivity with the number as the "phone_call_number" extra, either at once or
 * after a short delay. The static lookups query the PhoneLookup filter URI, read only the first
 * matching row and fall back to null, an empty string or a localized unknown-contact label.
 */
package brivanor.system.telephone;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.main.res.R;
import brivanor.system.telephone.flash.FlashlightManager;
import brivanor.system.telephone.flash.IncomingCallEvent;
import brivanor.system.wallpaper.ApplicationLike;
import brivanor.system.wallpaper.calls.FlashStartEvent;
import brivanor.system.wallpaper.calls.FlashStopEvent;
import brivanor.system.wallpaper.thread.ThreadUtils;
import de.greenrobot.event.EventBus;

public class IncomingCallManager {

    /**
     * Time in milliseconds compared with the current time; a call that arrives within 500 ms of it
     * has its screen launch deferred. For example, a current time of 1,300 against 1,000 gives 300
     * < 500, so the activity opens 500 ms later.
     */
    long lastCallTime;
    private static IncomingCallManager instance;

    private IncomingCallManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static IncomingCallManager getInstance() {
        // Creation and registration happen under the class lock, so two racing threads cannot
        // build two instances that both register for events.
        synchronized (IncomingCallManager.class) {
            if (instance == null) {
                instance = new IncomingCallManager();
            }
        }
        return instance;
    }

    public void showActivityPhoneRaltaRa(final String phoneNumber) {
        // Posted before any launch decision, so listeners hear of the call even when the screen
        // ends up not being opened.
        EventBus.getDefault().post(new IncomingCallEvent(phoneNumber));
        if ((Math.abs(System.currentTimeMillis() - lastCallTime) < 500)) {
            // The deferred launch re-checks sAlive when it runs, so no second screen is started if
            // one became live during the 500 ms wait.
            ThreadUtils.schedule(500, new Runnable() {
                @Override
                public void run() {
                    if (IncomingCallerUiActivity.sAlive) {
                        return;
                    }
                    Intent newIntent = new Intent(ApplicationLike.getInstance(), IncomingCallerUiActivity.class);
                    // NEW_TASK is needed because the start comes from the application context
                    // rather than from an activity.
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.putExtra("phone_call_number", phoneNumber);
                    ApplicationLike.getInstance().startActivity(newIntent);

                }
            });
            return;
        }
        Intent newIntent = new Intent(ApplicationLike.getInstance(), IncomingCallerUiActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("phone_call_number", phoneNumber);
        ApplicationLike.getInstance().startActivity(newIntent);
    }

    public static Uri getPhotoUri(String number) {
        Uri photoUri = null;
        Cursor cur = null;
        try {
            // The number is encoded because it is appended as a path segment; characters such as
            // '#' or '/' would otherwise change the meaning of the URI.
            String contactPhoneNumber = Uri.encode(number);

            cur = ApplicationLike.getInstance().getContentResolver()
                    .query(Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            contactPhoneNumber),
                            new String[]{
                                    ContactsContract.PhoneLookup.PHOTO_URI,
                                    ContactsContract.Contacts._ID}, null, null, null);

            // Only the first matching contact is used; no match leaves photoUri null.
            if (cur.moveToNext()) {

                int columnIndex = cur
                        .getColumnIndexOrThrow(ContactsContract.PhoneLookup.PHOTO_URI);

                String uriString = cur.getString(columnIndex);

                photoUri = Uri.parse(uriString);

            }

            return photoUri;

        } catch (Exception ex) {

            // Any failure, including a null cursor or a missing column, returns whatever was set
            // so far, which is null unless parsing already succeeded.
            return photoUri;

        } finally {

            // Runs after the return value is chosen, so the cursor is closed on every path.
            if (cur != null) {
                cur.close();
            }

        }
    }

    public static String getContactNameFromNumber(String contactPhoneNumber) {

        Cursor cur = null;
        // Empty rather than null is the result for no match or any exception, and
        // getDisplayCallName treats that as unknown.
        String displayName = "";

        try {
            contactPhoneNumber = Uri.encode(contactPhoneNumber);
            cur = ApplicationLike.getInstance().getContentResolver()
                    .query(Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            contactPhoneNumber),
                            new String[]{
                                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                                    ContactsContract.Contacts._ID}, null, null, null);

            if (cur.moveToNext()) {

                int columnIndex = cur
                        .getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME);

                displayName = cur.getString(columnIndex);

            }

        } catch (Exception ex) {

        } finally {

            if (cur != null) {
                cur.close();
            }

        }

        return displayName;
    }

    public static String getDisplayCallName(String number) {
        String name = getContactNameFromNumber(number);
        // isEmpty covers both null and "", so either result shows the localized unknown-contact
        // text.
        if (TextUtils.isEmpty(name)) {
            return ApplicationLike.getInstance().getString(R.string.text_contact_unknown);
        } else {
            return name;
        }
    }

    /**
     * Delivered by EventBus on a background thread because of the onEventAsync name. The off event
     * is posted only while the light is on, but flashEnabled is cleared in every case.
     */
    public void onEventAsync(FlashStopEvent lightEvent) {
        if (FlashlightManager.getInstance().getLightStatus()) {
            EventBus.getDefault().post(new FlashlightManager.LightOffEvent());
        }
        FlashlightManager.getInstance().flashEnabled = false;
    }

    public void onEventAsync(FlashStartEvent flashEvent) {
        // flashEnabled is set before flashFunction is called.
        FlashlightManager.getInstance().flashEnabled = true;
        FlashlightManager.getInstance().flashFunction();
    }

}
