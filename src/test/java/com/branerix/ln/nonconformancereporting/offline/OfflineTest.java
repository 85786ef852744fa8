/*
 * Robolectric tests of offline mode. They cover the settings switch, which asks for a PIN once and
 * then lets the list come from SQLite; offline login from the splash screen; NCRs saved offline,
 * which stay unsynced; syncing or discarding that work when going back online; and the offer of
 * offline mode when the network is lost. Every test starts from AppTestSupport.freshProcess with a
 * signed-in user. start puts a login code in LoginSession before building MainActivity.
 * openSettings and returnFromSettings share the mainController and settingsIntent fields, so a
 * call to openSettings must come first. A list reload is detected by a new adapter object.
 */
package com.branerix.ln.nonconformancereporting.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.branerix.android.commonui.pin.screen.CUIPINScreenFragment;
import com.branerix.ln.nonconformancereporting.AppTestSupport;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.newreports.CreateNewNcrActivity;
import com.branerix.ln.nonconformancereporting.reports.MainActivity;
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

import java.util.List;

import standin.StandInServer;

/** Offline mode and syncing the offline work back, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    /**
     * The application the tests read preferences and database rows through.
     */
    private Application app;
    /**
     * The signed-in user. Helpers change its PIN and offline flag and write it back to the
     * database.
     */
    private UserData user;
    /**
     * Set by openSettings and read by returnFromSettings to return the settings result to the
     * list.
     */
    private Intent settingsIntent;
    /**
     * The lifecycle controller of the MainActivity from the latest start. The settings helpers
     * pause, stop, restart and resume it.
     */
    private ActivityController<MainActivity> mainController;

    @Before
    public void setUp() {
        // The process is reset first, so preferences and statics from an earlier test cannot carry
        // over.
        AppTestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        user = AppTestSupport.signedInUser(app);
        SharedPrefs.getInstance(app).setShowOnlyMe(false);
        // A static flag that survives between tests, so it is cleared each time.
        NCApplication.IS_APP_BACKGROUND = false;
    }

    @After
    public void tearDown() {
        AppTestSupport.settle();
    }

    @Test
    public void goingOfflineAsksOnceForPinThenListComesFromDatabase() {
        MainActivity main = start(2);
        // Row count of the online list, compared later with the list read offline.
        int online = waitForList(main);

        SettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.settings_switch_offline_mode).performClick();
        idle();
        // Going offline the first time asks to enable a passcode. Yes opens the PIN screen, where
        // the PIN is typed twice: entry and confirmation.
        AppTestSupport.answerAlert(app.getString(R.string.pleaseEnablePasscode), AlertDialog.BUTTON_POSITIVE);
        CUIPINScreenFragment pin = AppTestSupport.pinScreen(settings);
        AppTestSupport.typePin(pin, "1234");
        AppTestSupport.typePin(pin, "1234");
        assertTrue(SharedPrefs.getInstance(app).isOfflineEnabled());
        // The user row is written later than the preference, so the test waits until the stored
        // PIN appears.
        AppTestSupport.waitFor(() -> "1234".equals(AppTestSupport.storedUsers(app, user.id).get(0).userPin));

        // Back online and offline again: no second question; the list is then read from SQLite.
        settings.findViewById(R.id.settings_switch_offline_mode).performClick();
        idle();
        assertFalse(SharedPrefs.getInstance(app).isOfflineEnabled());
        // Dialogs are counted before the second switch to offline, to prove it shows none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        settings.findViewById(R.id.settings_switch_offline_mode).performClick();
        idle();
        assertTrue(SharedPrefs.getInstance(app).isOfflineEnabled());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The current adapter is kept, so waitForNewList accepts only a list loaded after
        // returning from settings.
        ListAdapter fromServer = shown(main);
        returnFromSettings(main, settings);

        assertEquals(online, waitForNewList(main, fromServer));
        // While offline, refresh and the period arrows are disabled.
        assertFalse(main.findViewById(R.id.refresh).isEnabled());
        assertFalse(main.findViewById(R.id.previousPeriod).isEnabled());
        assertFalse(main.findViewById(R.id.nextPeriod).isEnabled());
    }

    @Test
    public void splashLoginOfflineOpensStoredListAfterPinAndKeepsNewWorkUnsynced() {
        MainActivity online = start(2);
        int stored = waitForList(online);
        // Sets the same state the settings switch leaves, without going through the dialogs again.
        goOfflineWithPin();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_login_button).performClick();
        // The splash login must lead to MainActivity. That screen asks for the stored PIN before
        // it shows the stored list.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        CUIPINScreenFragment pin = AppTestSupport.pinScreen(main);
        AppTestSupport.typePin(pin, "1234");
        assertEquals(stored, waitForList(main));

        // A new NCR saved offline goes to SQLite, unsynced, and shows in the list with the sync icon.
        main.findViewById(R.id.main_activity_fab_new_ncr).performClick();
        Intent createIntent = shadowOf(main).getNextStartedActivity();
        CreateNewNcrActivity create = Robolectric.buildActivity(CreateNewNcrActivity.class, createIntent).setup().get();
        setText(create, R.id.activity_new_ncmr_details_ncr_description, "Dented crate offline");
        setText(create, R.id.activity_new_ncmr_details_order_data, "PO0001001");
        ListAdapter before = shown(main);
        // With offline mode on, Save stores the report in the database instead of sending it.
        create.findViewById(R.id.create_new_ncr_save_button).performClick();
        idle();
        NCR saved = row("Dented crate offline");
        assertNotNull(saved);
        assertFalse(saved.isSynced);
        assertTrue(saved.isSubmit);

        assertTrue(create.isFinishing());
        shadowOf(main).receiveResult(createIntent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        // The list returned to must show one row more than the stored list had.
        assertEquals(stored + 1, waitForNewList(main, before));
        // Exactly one row of this user is unsynced: the NCR just saved.
        assertEquals(1, ncrRows().stream().filter(n -> !n.isSynced).count());
        assertEquals(View.VISIBLE, syncIcon(main, "Dented crate offline").getVisibility());
    }

    @Test
    public void syncAndProceedSendsOfflineWorkAndStoresFaultOnItsRow() {
        waitForList(start(2));
        goOfflineWithPin();
        // Two offline NCRs. One uses an item the list screens know, the other uses NOPE-1, which
        // is expected to fail on sync.
        saveOffline("Offline bolts", "BOLT-M8", null);
        saveOffline("Offline unknown item", "NOPE-1", null);
        int stored = ncrRows().size();
        // A login without a PIN opens the stored list directly, with no PIN screen.
        MainActivity main = offlineLoginWithoutPin();
        assertEquals(stored, waitForList(main));

        SettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.settings_switch_offline_mode).performClick();
        idle();
        // Switching offline mode off with unsynced work asks the syncTestData question. The
        // positive button syncs and proceeds.
        assertEquals(app.getString(R.string.syncTestData), AppTestSupport.alertMessage());
        ListAdapter offlineList = shown(main);
        AppTestSupport.answerAlert(null, AlertDialog.BUTTON_POSITIVE);
        returnFromSettings(main, settings);

        // Sync is asynchronous. The test waits until the good NCR is on the server and the bad
        // one's row has kept a non-empty error message.
        AppTestSupport.waitFor(() -> serverNcr("Offline bolts") != null && row("Offline unknown item") != null
                && row("Offline unknown item").errorMessage != null && !row("Offline unknown item").errorMessage.isEmpty());
        assertTrue(row("Offline unknown item").errorMessage.contains("NOPE-1"));
        // The row shows the fail icon; a tap on it shows the server's message.
        waitForNewList(main, offlineList);
        // The row's icon is clickable once the row carries an error, and the click shows that same
        // message.
        ImageView icon = (ImageView) syncIcon(main, "Offline unknown item");
        icon.performClick();
        assertEquals(row("Offline unknown item").errorMessage, AppTestSupport.alertMessage());
        assertNull(serverNcr("Offline unknown item"));
    }

    @Test
    public void faultCode111DropsRowsAndDiscardDropsOfflineWork() {
        waitForList(start(2));
        goOfflineWithPin();
        // The first NCR already submitted on the server. An offline change to it is expected to
        // make the sync drop its row.
        String submitted = AppTestSupport.server().ncrs().stream().filter(n -> n.submitted).findFirst().get().id;
        saveOffline("Change of a submitted NCR", "BOLT-M8", submitted);
        MainActivity main = offlineLoginWithoutPin();
        waitForList(main);
        SettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.settings_switch_offline_mode).performClick();
        idle();
        AppTestSupport.answerAlert(null, AlertDialog.BUTTON_POSITIVE);
        returnFromSettings(main, settings);
        AppTestSupport.waitFor(() -> row("Change of a submitted NCR") == null);

        // Discard and proceed: the unsynced work is dropped and the list comes from the server; another user's stays.
        SharedPrefs.getInstance(app).setOfflineEnabled(true);
        user.isOffline = true;
        // The current user id decides whose row saveOffline writes. Switching it to another.user
        // and back leaves a row owned by someone else.
        SharedPrefs.getInstance(app).saveCurrentLoggedInUserId("another.user");
        saveOffline("Another user's", "BOLT-M8", null);
        SharedPrefs.getInstance(app).saveCurrentLoggedInUserId(user.id);
        saveOffline("Thrown away", "BOLT-M8", null);
        settings = openSettings(main);
        settings.findViewById(R.id.settings_switch_offline_mode).performClick();
        idle();
        // The negative button discards this user's offline work and proceeds.
        AppTestSupport.answerAlert(null, AlertDialog.BUTTON_NEGATIVE);
        returnFromSettings(main, settings);
        AppTestSupport.waitFor(() -> row("Thrown away") == null);
        assertNull(serverNcr("Thrown away"));
        // Only the current user's offline rows are dropped, so exactly one row of another.user
        // remains.
        assertEquals(1, AppTestSupport.rows(app, AppTestSupport.query("NCReports", "userId=?", "another.user")).size());
    }

    @Test
    public void losingTheNetworkOffersOfflineMode() {
        MainActivity main = start(2);
        waitForList(main);
        // The passcode is marked as already asked for this user before the network drops.
        SharedPrefs.getInstance(app).setPasscodeAskedForUser(user.id);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Each network callback the app registered is told that a network was lost, as the system
        // would report it.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(org.robolectric.shadows.ShadowNetwork.newInstance(1));
        }
        idle();
        Intent lost = shadowOf(app).getNextStartedActivity();
        // Activities started from the application are taken in turn until
        // NetworkLostDialogActivity is found, skipping others started meanwhile.
        while (lost != null && !lost.getComponent().getClassName().equals(NetworkLostDialogActivity.class.getName())) {
            lost = shadowOf(app).getNextStartedActivity();
        }
        NetworkLostDialogActivity dialog = Robolectric.buildActivity(NetworkLostDialogActivity.class, lost).setup().get();
        AppTestSupport.answerAlert(app.getString(R.string.doYouWantToEnableOfflineMode), AlertDialog.BUTTON_POSITIVE);
        assertTrue(SharedPrefs.getInstance(app).isOfflineEnabled());
        assertTrue(dialog.isFinishing());
    }

    // ---- helpers ----

    private MainActivity start(int loginCode) {
        // LoginSession holds the code for MainActivity to read during setup, so it must be set
        // before buildActivity. Offline login uses 4.
        Message message = Message.obtain();
        message.what = loginCode;
        LoginSession.getInstance().setMessageForEventHandling(message);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        return mainController.get();
    }

    /** Offline login (Splash's code 4) of a user who has no PIN. */
    private MainActivity offlineLoginWithoutPin() {
        // The PIN is cleared in the user, the preferences and the database. The test waits until
        // the database row shows it, so start(4) sees no PIN.
        user.userPin = null;
        SharedPrefs.getInstance(app).setPin(null);
        NCDBOperations.getInstance(app).updateUserPasscodeSettings(user);
        AppTestSupport.waitFor(() -> AppTestSupport.storedUsers(app, user.id).get(0).userPin == null);
        return start(4);
    }

    /** What the settings switch leaves when the user goes offline with the PIN 1234 (see the first test). */
    private void goOfflineWithPin() {
        user.userPin = "1234";
        user.isOffline = true;
        SharedPrefs prefs = SharedPrefs.getInstance(app);
        prefs.setPin("1234".toCharArray());
        prefs.setPasscodeAskedForUser(user.id);
        // The database writes finish later than the preferences, so the wait below makes sure the
        // stored PIN is there before a login reads it.
        prefs.setOfflineEnabled(true);
        NCDBOperations.getInstance(app).updateUserPasscodeSettings(user);
        NCDBOperations.getInstance(app).updateUserOfflineStatus(user);
        AppTestSupport.waitFor(() -> "1234".equals(AppTestSupport.storedUsers(app, user.id).get(0).userPin));
    }

    /** An NCR created (no id) or changed offline, stored as the offline save of CreateNewNcrActivity stores it. */
    private void saveOffline(String description, String item, String ncrId) {
        // An empty ncrId stores a new NCR. A real id stores a change to that NCR. For example,
        // saveOffline("Offline bolts", "BOLT-M8", null) stores a new, unsynced row for 3 pcs of
        // BOLT-M8.
        NCR ncr = new NCR();
        ncr.ncrId = ncrId == null ? "" : ncrId;
        ncr.originPosition = "0";
        ncr.originSequence = "0";
        ncr.ncrDescription = description;
        ncr.orderOrigin = "not.appl";
        ncr.item = item;
        ncr.quantity.value = "3";
        ncr.quantity.uom = "pcs";
        ncr.ncrStatus = "Open";
        // Local time, formatted without a zone.
        ncr.reportedDate = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date());
        ncr.isSynced = false;
        // The offline row is marked for submission and unsynced, which is what the sync tests
        // send.
        ncr.isSubmit = true;
        NCDBOperations.getInstance(app).saveNewNCR(ncr);
    }

    private SettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.nav_text_settings).performClick();
        idle();
        // The started intent is kept for returnFromSettings. The list is paused and stopped, as
        // when the settings screen covers it.
        settingsIntent = shadowOf(main).getNextStartedActivity();
        mainController.pause().stop();
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
    }

    private void returnFromSettings(MainActivity main, SettingsActivity settings) {
        // Settings may have finished itself, for example after a dialog answer. Back is pressed
        // only when it has not.
        if (!settings.isFinishing()) {
            settings.onBackPressed();
        }
        // The framework's order: restart, then the result, then resume. The list reacts to the
        // settings result before it runs onResume.
        mainController.restart();
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        mainController.resume();
        idle();
    }

    private int waitForList(MainActivity main) {
        // With no previous adapter, any non-empty list is accepted.
        return waitForNewList(main, null);
    }

    /** Waits until the list shows rows from a load after the one that made the given adapter. */
    private int waitForNewList(MainActivity main, ListAdapter previous) {
        // Each load sets a new adapter, so identity tells a fresh list from the old one. An empty
        // adapter is not accepted, which makes the caller wait for rows.
        AppTestSupport.waitFor(() -> shown(main) != null && shown(main) != previous && shown(main).getCount() > 0);
        // Returns the row count of that new list, which the tests compare with stored or online
        // counts.
        return shown(main).getCount();
    }

    /** The sync state icon of the list row that shows the NCR with this description. */
    private static View syncIcon(MainActivity main, String description) {
        ListView list = main.findViewById(R.id.ncrs_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (description.equals(((NCR) list.getAdapter().getItem(i)).ncrDescription)) {
                // A null convertView makes the adapter build a fresh row for that position. If no
                // row has the description, the test fails with its name.
                return list.getAdapter().getView(i, null, list).findViewById(R.id.image_view_sync_failed);
            }
        }
        throw new AssertionError("no row for " + description);
    }

    private static ListAdapter shown(MainActivity main) {
        ListView list = main.findViewById(R.id.ncrs_list);
        // Returns null when the list view is not in the layout, which waitForNewList treats as not
        // loaded yet.
        return list == null ? null : list.getAdapter();
    }

    private List<NCR> ncrRows() {
        @SuppressWarnings("unchecked")
        List<NCR> rows = (List<NCR>) AppTestSupport.rows(app, AppTestSupport.query("NCReports", "userId=?", user.id));
        return rows;
    }

    private NCR row(String description) {
        // Returns the first row with this description, or null when none is stored, which the
        // waits use to detect deleted rows.
        return ncrRows().stream().filter(n -> description.equals(n.ncrDescription)).findFirst().orElse(null);
    }

    private static StandInServer.Ncr serverNcr(String description) {
        // Looks up the server's NCR by its NCRDescription field. Null means the NCR never reached
        // the server.
        return AppTestSupport.server().ncrs().stream()
                .filter(n -> description.equals(n.fields.get("NCRDescription"))).findFirst().orElse(null);
    }

    private static void setText(Activity activity, int id, String text) {
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
    }



    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
