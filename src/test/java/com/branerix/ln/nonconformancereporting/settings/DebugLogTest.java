/*
 * Drives the debug-log flow in Robolectric. On the settings switch, declining the confirmation
 * alert leaves the debug flag off and starts nothing, while accepting turns it on. The Stop action
 * then turns it off again and opens a mail chooser. The failure-log screen is checked the same way
 * after its alert is accepted. Both tests end in one shared helper that unwraps the chooser,
 * checks the send intent and the attachment authority, and reads the attached file from the app's
 * files directory to show it holds no plain log line.
 */
package com.branerix.ln.nonconformancereporting.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.branerix.ln.nonconformancereporting.AppTestSupport;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

/** The debug switch captures the log; Stop (or the managed-failure screen) mails it encrypted. */
@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    @Before
    public void freshProcess() {
        AppTestSupport.freshProcess();
    }

    @Test
    public void debugSwitchThenStopMailsTheEncryptedLog() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Declined, debug stays off and no log is mailed.
        activity.findViewById(R.id.settings_switch_debug_mode).performClick();
        // Declining comes first, so the later positive answer is shown to be what turns debug on,
        // not the switch click by itself.
        AppTestSupport.answerAlert(null, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(SharedPrefs.getInstance(activity).isDebugEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.settings_switch_debug_mode).performClick();
        AppTestSupport.answerAlert(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(SharedPrefs.getInstance(activity).isDebugEnabled());

        // Stop is found by its visible text anywhere in the window rather than by id. Idling the
        // main looper runs the queued main-thread work before the flag and the started activity
        // are checked.
        AppTestSupport.find(activity.getWindow().getDecorView(), activity.getString(R.string.stopDebug)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SharedPrefs.getInstance(activity).isDebugEnabled());
        assertEncryptedLogMailed(activity);
    }

    @Test
    public void managedFailureScreenOffersTheLog() throws Exception {
        CreateManagedFailedLogActivity activity = Robolectric.buildActivity(CreateManagedFailedLogActivity.class).setup().get();
        // This screen raises its alert as soon as it is set up; accepting it must both mail the
        // log and finish the activity.
        AppTestSupport.answerAlert(null, DialogInterface.BUTTON_POSITIVE);
        assertEncryptedLogMailed(activity);
        assertTrue(activity.isFinishing());
    }

    private static void assertEncryptedLogMailed(Activity activity) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so each test can
        // check one mailing through this helper.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"app-support@vendor.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment has to come from the app's provider authority. Its last path segment is
        // then used as a file name under getFilesDir, so the stored content can be read directly.
        assertEquals("com.branerix.LN.NonConformanceReporting.provider", attachment.getAuthority());

        File log = new File(activity.getFilesDir(), attachment.getLastPathSegment());
        String stored = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The log holds the app's own log lines; the file holds none of them, only the Base64 of
        // the IV, the key-wrapping transformation, the wrapped key and the cipher text.
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains("log file creation started"));
        // ISO-8859-1 maps each byte to one char, so the binary IV, key and cipher bytes survive
        // the conversion and the plain transformation name can still be searched for.
        String decoded = new String(Base64.decode(stored, Base64.NO_WRAP), StandardCharsets.ISO_8859_1);
        assertTrue(decoded.contains("RSA/ECB/OAEPwithSHA-512andMGF1Padding"));
        assertFalse(decoded.contains("log file creation started"));
    }
}
