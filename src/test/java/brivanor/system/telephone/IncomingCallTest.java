/*
 * Robolectric tests of the incoming-call path: a phone-state broadcast reaches the app, which
 * starts the caller screen, shows the contact for the number, and runs the torch until the call
 * goes idle. phone() gives each test a fake contacts provider and one camera with a torch. ring()
 * sends the broadcast, drains the main looper and returns the activity start that followed, and
 * show() builds the screen from it. The last test checks the half-second window kept in
 * IncomingCallManager.lastCallTime, which phone() resets first.
 */
package brivanor.system.telephone;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContentResolver;

import app.main.res.R;
import brivanor.system.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);

    /** The phone's part: one contact, Ada, on 5550100, and a camera with a torch. */
    @Before
    public void phone() {
        // The manager comes from getInstance() and outlives a single test; zeroing lastCallTime
        // stops a ring from an earlier test from falling inside this test's window.
        IncomingCallManager.getInstance().lastCallTime = 0;
        // Registered under ContactsContract.AUTHORITY, so every contacts query the app makes
        // reaches this provider instead.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // addRow needs exactly as many values as the projection has columns, so this stub
                // fits only a two-column query, filled in order with the name and 1.
                MatrixCursor cursor = new MatrixCursor(projection);
                // Only a uri whose last segment is 5550100 gets a row; any other number gets an
                // empty cursor, which is the unknown-contact case.
                if ("5550100".equals(uri.getLastPathSegment())) {
                    cursor.addRow(new Object[]{"Ada", 1});
                }
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // Camera id 0 with default characteristics; the tests read its torch mode back through the
        // shadow.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    /**
     * The number travels in EXTRA_INCOMING_NUMBER.
     */
    private Intent ring(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // idle() runs the receiver and everything it posts for now on the main looper before the
        // started activities are read.
        shadowOf(app.getMainLooper()).idle();
        // Pops one recorded start, or returns null when the ring started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private ActivityController<IncomingCallerUiActivity> show(Intent intent) {
        return Robolectric.buildActivity(IncomingCallerUiActivity.class, intent).setup();
    }

    private String name(ActivityController<IncomingCallerUiActivity> screen) {
        return ((TextView) screen.get().findViewById(R.id.caller_name)).getText().toString();
    }

    @Test
    public void ringingShowsTheContactAndFlashesTheTorchUntilTheCallEnds() {
        ActivityController<IncomingCallerUiActivity> screen = show(ring(TelephonyManager.EXTRA_STATE_RINGING, "5550100"));
        assertEquals("Ada", name(screen));
        assertEquals("5550100", ((TextView) screen.get().findViewById(R.id.caller_number)).getText().toString());
        // The torch may come on only after later work, so waitFor keeps pumping the main looper
        // until the shadow reports it on, for at most 5 s.
        TestHost.waitFor(() -> shadowOf(cameras).getTorchMode("0"));
        // IDLE with no number ends the call.
        ring(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Both must hold together: the screen is finishing and the torch is off again.
        TestHost.waitFor(() -> screen.get().isFinishing() && !shadowOf(cameras).getTorchMode("0"));
        screen.destroy();
    }

    @Test
    public void callerScreenShowsTheUnknownLabelOutsideTheContacts() {
        // The label is read from resources, so the assertion follows the active translation.
        String unknown = app.getString(R.string.text_contact_unknown);
        ActivityController<IncomingCallerUiActivity> stranger = show(ring(TelephonyManager.EXTRA_STATE_RINGING, "5550199"));
        assertEquals(unknown, name(stranger));
        stranger.destroy();
        // An intent with no phone_call_number extra at all also gives the unknown label.
        ActivityController<IncomingCallerUiActivity> noNumber = show(new Intent(app, IncomingCallerUiActivity.class));
        assertEquals(unknown, name(noNumber));
        noNumber.destroy();
    }

    @Test
    public void aSecondRingWithinHalfASecondOpensTheScreenOnlyIfTheFirstIsGone() throws Exception {
        // A caller screen that already exists counts as the first one still alive.
        ActivityController<IncomingCallerUiActivity> screen = show(new Intent(app, IncomingCallerUiActivity.class));
        // The first ring opens a screen at once.
        assertNotNull(ring(TelephonyManager.EXTRA_STATE_RINGING, "5550100"));
        // A second ring a moment later opens nothing at once.
        assertNull(ring(TelephonyManager.EXTRA_STATE_RINGING, "5550100"));
        // This is real time, not looper time: 700 ms passes the half-second window, and with the
        // first screen alive nothing is started later either.
        Thread.sleep(700);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the screen gone, the same two rings repeat.
        screen.destroy();
        assertNotNull(ring(TelephonyManager.EXTRA_STATE_RINGING, "5550100"));
        assertNull(ring(TelephonyManager.EXTRA_STATE_RINGING, "5550100"));
        Thread.sleep(700);
        // This time the deferred second ring does start a screen, carrying the number in
        // phone_call_number.
        assertEquals("5550100", shadowOf(app).getNextStartedActivity().getStringExtra("phone_call_number"));
    }
}
