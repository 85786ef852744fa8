/*
 * Tests the PIN settings reached from the settings screen, the lock timer started by offline mode
 * and the wipe after ten wrong PINs on the lock screen. Setup resets the app and signs a user in.
 * Each test then works through the PIN settings dialog or the lock activity, typing whole PINs
 * with typePin and idling the main looper between steps. Results are read back from the stored
 * user row and from SharedPrefs, polling where writes finish later. storePin seeds a PIN of 1234
 * with a one-minute delay for the tests that start already locked.
 */
package com.branerix.ln.nonconformancereporting.settings.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branerix.android.commonui.core.uicomponents.CUIRowItem;
import com.branerix.android.commonui.core.uicomponents.dialogs.CUIBasicDialogFragment;
import com.branerix.android.commonui.core.uicomponents.dialogs.CUIDialogFragment;
import com.branerix.android.commonui.pin.screen.CUIPINScreenFragment;
import com.branerix.ln.nonconformancereporting.AppTestSupport;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.offline.NCApplication;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.reports.NCR;
import com.branerix.ln.nonconformancereporting.reports.SplashActivity;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.settings.SettingsActivity;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** PIN settings from the settings screen, the auto-lock timer and the wipe after ten wrong PINs. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {
    private Application app;
    private UserData user;

    @Before
    public void setUp() {
        AppTestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        // The signed-in user's id keys every stored-row lookup below.
        user = AppTestSupport.signedInUser(app);
    }

    @After
    public void tearDown() {
        AppTestSupport.settle();
    }

    @Test
    public void pinSetChangedAndTurnedOffKeepsDelayBiometricAndWipe() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.passCodeLayout).performClick();
        idle();
        // The PIN settings open as a dialog fragment found by its tag. Its nested fragment changes
        // as the flow moves between the settings page and PIN entry, so it is fetched again after
        // each step.
        CUIDialogFragment dialog = (CUIDialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(CUIBasicDialogFragment.BASIC_DIALOG_TAG);

        // Turn on: enter and repeat; a mismatch says so and starts over.
        dialog.getCurrentNestedFragment().requireView().findViewById(R.id.turn_on_off_pin).performClick();
        idle();
        CUIPINScreenFragment pin = (CUIPINScreenFragment) dialog.getCurrentNestedFragment();
        // Each typePin enters one whole PIN, first as an entry and then as a repeat. 1234 followed
        // by 5678 fails with the mismatch toast and starts over, so 1234 typed twice is what sets
        // it.
        AppTestSupport.typePin(pin, "1234");
        AppTestSupport.typePin(pin, "5678");
        assertEquals(app.getString(R.string.cui_pin_do_not_match), ShadowToast.getTextOfLatestToast());
        AppTestSupport.typePin(pin, "1234");
        AppTestSupport.typePin(pin, "1234");
        // The PIN ends up in both the user row and SharedPrefs.
        assertEquals("1234", stored().userPin);
        assertEquals("1234", SharedPrefs.getInstance(app).getPin());

        // Lock delay 5 minutes, wipe on, biometric off: each stored without resetting the others.
        dialog.getCurrentNestedFragment().requireView().findViewById(R.id.pin_delay).performClick();
        idle();
        AlertDialog delays = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the delay list is the 5-minute choice, which assertSettings checks as lockTime
        // "5".
        shadowOf(delays.getListView()).performItemClick(2);
        idle();
        ((CUIRowItem) dialog.getCurrentNestedFragment().requireView().findViewById(R.id.pin_enable_wipeout)).getCheckBox().performClick();
        ((CUIRowItem) dialog.getCurrentNestedFragment().requireView().findViewById(R.id.biometric_allowed)).getCheckBox().performClick();
        // The two checkbox clicks above flip wipe on and biometric off, so they rely on wipe
        // starting unchecked and biometric checked.
        idle();
        assertSettings("1234");

        // Change: the old PIN first, then the new one twice.
        dialog.getCurrentNestedFragment().requireView().findViewById(R.id.change_pin).performClick();
        idle();
        pin = (CUIPINScreenFragment) dialog.getCurrentNestedFragment();
        // Changing asks for the old PIN first, as the title shows, then the new PIN and its
        // repeat.
        assertEquals(app.getString(R.string.cui_pin_title_old), ((TextView) pin.requireView().findViewById(R.id.pin_title)).getText().toString());
        AppTestSupport.typePin(pin, "1234");
        AppTestSupport.typePin(pin, "4321");
        AppTestSupport.typePin(pin, "4321");
        assertSettings("4321");

        // Turn off with the current PIN.
        dialog.getCurrentNestedFragment().requireView().findViewById(R.id.turn_on_off_pin).performClick();
        idle();
        // Turning off needs only the current PIN once. The PIN is cleared from the row and prefs
        // while delay, wipe and biometric keep their values.
        AppTestSupport.typePin((CUIPINScreenFragment) dialog.getCurrentNestedFragment(), "4321");
        assertSettings(null);
        assertNull(SharedPrefs.getInstance(app).getPin());
    }

    @Test
    public void offlineUserIsAskedForPinAfterLockDelay() {
        storePin(false);
        // The passcode is marked as already asked for this user before the offline switch is
        // turned on.
        SharedPrefs.getInstance(app).setPasscodeAskedForUser(user.id);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_switch_offline_mode).performClick();
        idle();

        Intent timer = shadowOf(app).getNextStartedService();
        assertEquals(TimerService.class.getName(), timer.getComponent().getClassName());
        // The offline switch starts TimerService with the lock time in milliseconds, so lockTime
        // "1" gives 60000.
        assertEquals(Duration.ofMinutes(1).toMillis(), timer.getLongExtra(PasscodeHelper.PASSCODE_LOCK_TIME, 0));
        // Robolectric does not run started services by itself, so the service is built and started
        // by hand. Idling for 61 seconds then passes the one-minute delay.
        TimerService service = Robolectric.buildService(TimerService.class, timer).create().get();
        service.onStartCommand(timer, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        Intent lock = shadowOf(app).getNextStartedActivity();
        // Other activities may be queued too, so the queue is drained until the lock screen's
        // intent is found.
        while (lock != null && !lock.getComponent().getClassName().equals(TimerPasscodeLockActivity.class.getName())) {
            lock = shadowOf(app).getNextStartedActivity();
        }
        // Turned while the PIN is asked, the screen keeps asking for it.
        ActivityController<TimerPasscodeLockActivity> turned = Robolectric.buildActivity(TimerPasscodeLockActivity.class, lock).setup();
        AppTestSupport.pinScreen(turned.get());
        // recreate() replaces the activity as on a configuration change, so the PIN screen has to
        // be found again on the new instance.
        turned.recreate();
        TimerPasscodeLockActivity lockScreen = turned.get();
        CUIPINScreenFragment pin = AppTestSupport.pinScreen(lockScreen);
        AppTestSupport.typePin(pin, "0000");
        // A wrong PIN keeps the lock screen open; only the stored 1234 finishes it.
        assertFalse(lockScreen.isFinishing());
        AppTestSupport.typePin(pin, "1234");
        assertTrue(lockScreen.isFinishing());
    }

    @Test
    public void tenthWrongPinOnLockScreenErasesDataAndSignsOut() {
        // Wipe is on this time, and one saved NCR row gives the wipe something visible to delete.
        storePin(true);
        NCR ncr = new NCR();
        ncr.ncrId = "77";
        ncr.ncrDescription = "Kept offline";
        ArrayList<NCR> ncrs = new ArrayList<>();
        ncrs.add(ncr);
        NCDBOperations.getInstance(app).saveNCRs(ncrs);
        AppTestSupport.waitFor(() -> !ncrRows().isEmpty());

        TimerPasscodeLockActivity lockScreen = Robolectric.buildActivity(TimerPasscodeLockActivity.class).setup().get();
        CUIPINScreenFragment pin = AppTestSupport.pinScreen(lockScreen);
        for (int i = 0; i < 10; i++) {
            // Ten wrong PINs in a row reach the wipe; the alert that follows is accepted before
            // the effects are checked.
            AppTestSupport.typePin(pin, "9999");
        }
        AppTestSupport.answerAlert(null, AlertDialog.BUTTON_POSITIVE);

        // After the wipe the user's NCR rows and user row are gone, the access token is an empty
        // string and the splash screen is started.
        assertTrue(ncrRows().isEmpty());
        assertTrue(AppTestSupport.storedUsers(app, user.id).isEmpty());
        assertEquals("", LoginSession.getInstance().getAccessToken());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The user set the PIN 1234 with a lock delay of one minute. */
    private void storePin(boolean wipe) {
        user.userPin = "1234";
        // lockTime is stored as text in minutes, "1" here. The row write is polled for because it
        // completes later.
        user.lockTime = "1";
        user.shouldErase = wipe;
        SharedPrefs.getInstance(app).setPin("1234".toCharArray());
        NCDBOperations.getInstance(app).updateUserPasscodeSettings(user);
        AppTestSupport.waitFor(() -> "1234".equals(stored().userPin));
        // These static flags outlive any single activity, so they are set false here before the
        // screens under test are built.
        NCApplication.IS_SPLASH = false;
        NCApplication.IS_APP_BACKGROUND = false;
    }

    private void assertSettings(String pin) {
        // Polls until the row shows the expected PIN, or no PIN when null is passed. It then
        // checks that delay 5, wipe on and biometric off survived the change.
        AppTestSupport.waitFor(() -> pin == null ? stored().userPin == null : pin.equals(stored().userPin));
        UserData row = stored();
        assertEquals("5", row.lockTime);
        assertTrue(row.shouldErase);
        assertFalse(row.hasFingerPrint);
    }

    private UserData stored() {
        // Takes the first row for this user id; an empty result makes get(0) throw.
        return AppTestSupport.storedUsers(app, user.id).get(0);
    }

    private java.util.List<?> ncrRows() {
        // NCReports rows for this user, used to see the saved NCR appear and then vanish after the
        // wipe.
        return AppTestSupport.rows(app, AppTestSupport.query("NCReports", "userId=?", user.id));
    }



    private static void idle() {
        // Runs queued main-looper work so dialogs, fragments and toasts are in place before the
        // next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
