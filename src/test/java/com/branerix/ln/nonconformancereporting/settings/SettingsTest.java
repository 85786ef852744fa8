/*
 * Exercises the settings screen end to end under Robolectric against the test server. It covers
 * the company pick, the site, origin, warehouse and department setup pages, the period and camera
 * pickers, the switches, and the sync alert raised when unsynced reports exist. Setup signs in,
 * stores a user row and sets the current request period, so each test starts with a
 * SettingsActivity that can build a reports request. Picker screens are not launched by the
 * framework: the helpers catch the started intent, build the target activity from it, click a list
 * row by its visible text and hand the result back with receiveResult. Stored choices are checked
 * in SharedPrefs and by raw SQL against the app database.
 */
package com.branerix.ln.nonconformancereporting.settings;

import static com.branerix.ln.nonconformancereporting.AppTestSupport.alertMessage;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.answerAlert;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.server;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.branerix.ln.nonconformancereporting.AppTestSupport;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.reports.NCRequest;
import com.branerix.ln.nonconformancereporting.reports.RequestProperties;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, its pickers and preferences, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Robolectric application context, used for the prefs, the parser and database singletons,
     * and the database file path.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPrefs prefs;

    @Before
    public void signedIn() {
        AppTestSupport.freshProcess();
        AppTestSupport.saveServer(context);
        AppTestSupport.signIn();
        prefs = SharedPrefs.getInstance(context);
        UserData user = new UserData();
        user.id = "5d3b1f0e-7a2c-4c9e-9b1a-0000000000a1";
        user.userName = "pat.miller";
        NCDBOperations.getInstance(context).saveUserDetails(user);
        // The save is waited on by polling until the prefs report this id as the current user, so
        // later steps read the right user.
        waitFor(() -> user.id.equals(prefs.getCurrentLoggedInUserId()));
        XMLParser.getInstance(context).updateUserData(user);
        // The list screen that opens the settings has set the current period (MainActivity.initViews).
        NCRequest period = new NCRequest();
        period.requestPeriodType = "week";
        // The period number comes from Utils for the current week and the year from the device
        // calendar, so the request matches whatever date the test runs on.
        period.requestPeriodNumber = Utils.getPeriodNumber("week");
        period.requestYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        period.isFetchingMasterData = true;
        RequestProperties.getInstance(context).setCurrentRequestInfo(period);
    }

    @Test
    public void companyPickStoresItClearsChoicesAndLoadsMasterData() throws Exception {
        // Company 0200 with one stored warehouse is the starting point. This lets the later pick
        // of 0100 be seen to clear the warehouse list and show the site row.
        prefs.setCompanyCode("0200");
        prefs.setCompanyDesc("Stand-in Distribution");
        prefs.saveWarehouses(new org.json.JSONArray("[{\"wh_id\":\"WHC01\",\"wh_desc\":\"Central Warehouse\"}]"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("0200  -  Stand-in Distribution", text(settings, R.id.settings_textView_company_data));
        assertEquals("WHC01", text(settings, R.id.settings_textView_warehouses_data));
        assertEquals(View.GONE, settings.findViewById(R.id.siteLayout).getVisibility());   // no sites in 0200

        // The company list request meets an expired token: after a refresh it is sent again.
        server().expireAccessTokens();
        settings.findViewById(R.id.companyLayout).performClick();
        // The start is polled for rather than read once, so the test does not depend on when the
        // click's work reaches startActivityForResult.
        Intent pick = waitForStart(settings, CompanyListActivity.class);
        CompanyListActivity companies = Robolectric.buildActivity(CompanyListActivity.class, pick).setup().get();
        ListView list = companies.findViewById(R.id.company_list);
        assertEquals(2, list.getAdapter().getCount());   // logistic and both, not the financial one
        // clickRow matches by contained visible text, so "100" finds the row showing company 0100.
        // The list's result intent is then handed to the settings screen as a RESULT_OK return.
        clickRow(list, "100");
        Intent result = shadowOf(companies).getResultIntent();
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, result);

        // The asserts below run only after sites have been parsed, which is taken as the sign that
        // the company's master data has loaded.
        waitFor(() -> !XMLParser.getInstance(context).getSites().isEmpty());
        assertEquals("0100", prefs.getCompanyCode());
        assertEquals("0100  -  Stand-in Manufacturing", text(settings, R.id.settings_textView_company_data));
        assertTrue(prefs.isSiteImpl());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.siteLayout).getVisibility());
        // Changing the company resets the stored warehouses to an empty JSON array and hides the
        // warehouse text.
        assertEquals("[]", prefs.getWarehouses());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.settings_textView_warehouses_data).getVisibility());
        assertEquals(3, XMLParser.getInstance(context).getOrigins().size());
        // The result intent tells the opening screen which setting changed; here it is the company
        // change.
        assertEquals("settings_company_changed", shadowOf(settings).getResultIntent().getStringExtra("settings_action"));

        // With sites, warehouses need a site first.
        settings.findViewById(R.id.warehousesLayout).performClick();
        // With site implementation on and no site chosen, the warehouse row does not open a page
        // and shows this toast instead.
        assertEquals(settings.getString(R.string.selectSite), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void siteOriginsWarehousesAndDepartmentsAreStoredAndSentWithTheReports() {
        // No company stored yet: the screen loads the user's company and its master data itself.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // No company is stored in this test, so the screen fetches it; the poll waits until 0100
        // is stored before the site row is used.
        waitFor(() -> "0100".equals(prefs.getCompanyCode()));

        settings.findViewById(R.id.siteLayout).performClick();
        SettingsSetupActivity sites = open(settings);
        ListView siteList = sites.findViewById(R.id.sitesList);
        assertEquals(3, siteList.getAdapter().getCount());   // All, North, South
        clickRow(siteList, "NORTH");
        // Choosing a site reloads warehouses for it, so the count drops to that site's two before
        // the page is closed.
        waitFor(() -> XMLParser.getInstance(context).getWarehouses().size() == 2);   // the north plant's
        // done sends Done from the page menu and passes the page's result back, and only then is
        // the site text read.
        done(settings, sites);
        assertEquals("NORTH", text(settings, R.id.settings_textView_site_data));

        settings.findViewById(R.id.originsLayout).performClick();
        SettingsSetupActivity origins = open(settings);
        clickRow(origins.findViewById(R.id.list), "Purchase");
        done(settings, origins);
        assertEquals("Purchase", text(settings, R.id.settings_textView_origins_data));

        settings.findViewById(R.id.warehousesLayout).performClick();
        SettingsSetupActivity warehouses = open(settings);
        ListView whList = warehouses.findViewById(R.id.list);
        // The filter is applied directly through the page's fragment, and the looper is idled so
        // the adapter's filtering finishes before rows are counted.
        BaseFragment page = (BaseFragment) warehouses.getSupportFragmentManager().findFragmentById(R.id.frame_settings_setup);
        page.applyFilter("quarantine");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, whList.getAdapter().getCount());
        // Only one warehouse matches "quarantine". An empty filter restores the full list so WHN01
        // can be clicked.
        page.applyFilter("");
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(whList, "WHN01");
        done(settings, warehouses);
        assertEquals("WHN01", text(settings, R.id.settings_textView_warehouses_data));

        settings.findViewById(R.id.workcentersLayout).performClick();
        SettingsSetupActivity departments = open(settings);
        ListView depList = departments.findViewById(R.id.list);
        // ASM, then All, then QA: since All drops earlier choices, only QA is stored and the
        // request body must not contain ASM.
        clickRow(depList, "ASM");
        clickRow(depList, "All");   // All again: no department filter
        clickRow(depList, "QA");
        done(settings, departments);
        assertEquals("QA", text(settings, R.id.settings_textView_workcenters_data));

        // Each choice is read back from its own table. The origin id is stored in lower case even
        // though its row shows Purchase.
        assertEquals("NORTH", query("SELECT siteID FROM Users"));
        assertEquals("purchase", query("SELECT originID FROM SelectedOrigins"));
        assertEquals("WHN01", query("SELECT wareHouseId FROM SelectedWareHouses"));
        assertEquals("QA", query("SELECT deptId FROM SelectedDepartments"));

        // The period is set with null before the body is built. Each selection stored above must
        // then appear as its own XML element.
        settings.setRequestPeriod(null);
        String body = settings.getReportsRequest().requestBody;
        assertTrue(body, body.contains("<SelectedSite>NORTH</SelectedSite>"));
        assertTrue(body, body.contains("<SelectedOrigin>purchase</SelectedOrigin>"));
        assertTrue(body, body.contains("<SelectedWarehouse>WHN01</SelectedWarehouse>"));
        assertTrue(body, body.contains("<SelectedDepartment>QA</SelectedDepartment>"));
        assertFalse(body, body.contains("ASM"));
    }

    @Test
    public void periodCameraOnlyMeConfirmationAndAnalyticsAreStoredShownAndApplied() {
        // A stored company and analytics turned on give the screen a known starting state, so the
        // switch clicks below turn settings off.
        prefs.setCompanyCode("0100");
        prefs.setCompanyDesc("Stand-in Manufacturing");
        prefs.setAnalytics(true);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();

        settings.findViewById(R.id.periodLayout).performClick();
        // Months is stored as display value 1. Choosing it also marks the result as a period
        // change and makes the request ask for month periods.
        chooseInLatestDialog(settings.getString(R.string.months));
        assertEquals(1, prefs.getDisplayPeriodValue());
        assertEquals(settings.getString(R.string.months), text(settings, R.id.settings_textView_period_data));
        assertEquals("settings_period_changed", shadowOf(settings).getResultIntent().getStringExtra("settings_action"));
        assertTrue(settings.getReportsRequest().requestBody.contains("<PeriodType>month</PeriodType>"));

        settings.findViewById(R.id.cameraLayout).performClick();
        // High is stored as quality position 2, and the same value reaches the Users table, which
        // is polled because that write completes later.
        chooseInLatestDialog(settings.getString(R.string.high));
        assertEquals(2, prefs.getQualityPosition());
        assertEquals(settings.getString(R.string.high), text(settings, R.id.cqText));
        waitFor(() -> "2".equals(query("SELECT cameraImageQuality FROM Users")));

        assertTrue(settings.getReportsRequest().requestBody.contains("<AssignedToMe>true</AssignedToMe>"));   // on at first
        // The only-me switch starts checked. One click turns it off, marks the result as an
        // only-me change and flips AssignedToMe in the request body.
        settings.findViewById(R.id.settings_switch_only_me).performClick();
        assertFalse(prefs.isShowOnlyMe());
        assertEquals("settings_only_me", shadowOf(settings).getResultIntent().getStringExtra("settings_action"));
        assertTrue(settings.getReportsRequest().requestBody.contains("<AssignedToMe>false</AssignedToMe>"));

        settings.findViewById(R.id.settings_switch_confirm_msg).performClick();
        assertFalse(prefs.isNcrConfirmationSet());

        settings.findViewById(R.id.settings_switch_analytics).performClick();
        assertFalse(prefs.isAnalyticsSet());
        // Turning analytics off stores the new value and also raises an alert with the change
        // message.
        assertEquals(settings.getString(R.string.analytics_change_msg), alertMessage());

        // Opened again, the screen shows what is stored.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A new activity instance can only get these values from storage, so each shown value
        // proves it was stored.
        assertEquals(again.getString(R.string.months), text(again, R.id.settings_textView_period_data));
        assertEquals(again.getString(R.string.high), text(again, R.id.cqText));
        assertFalse(((android.widget.Switch) again.findViewById(R.id.settings_switch_only_me)).isChecked());
        assertFalse(((android.widget.Switch) again.findViewById(R.id.settings_switch_confirm_msg)).isChecked());
        assertFalse(((android.widget.Switch) again.findViewById(R.id.settings_switch_analytics)).isChecked());
    }

    @Test
    public void aChangeWhileUnsyncedDataExistsRaisesTheSyncAlert() {
        prefs.setCompanyCode("0100");
        prefs.setCompanyDesc("Stand-in Manufacturing");
        try (SQLiteDatabase db = database()) {   // an NCR saved offline, not yet synced
            // These column values describe an offline, submitted but unsynced report that belongs
            // to the signed-in user.
            db.execSQL("INSERT INTO NCReports (userId, isSynced, isSubmit) VALUES (?, 0, 1)",
                    new Object[]{prefs.getCurrentLoggedInUserId()});
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // With unsynced data the switch still changes, here to on, and the sync alert is raised as
        // well.
        settings.findViewById(R.id.settings_switch_only_me).performClick();
        assertTrue(prefs.isShowOnlyMe());
        assertTrue(((android.widget.Switch) settings.findViewById(R.id.settings_switch_only_me)).isChecked());
        assertEquals(settings.getString(R.string.syncTestData), alertMessage());

        settings.findViewById(R.id.periodLayout).performClick();
        // The period row shows the same sync alert before any picker. Its negative button leaves
        // the period at 0, returns discard_proceed and finishes the screen.
        answerAlert(settings.getString(R.string.syncTestData), Dialog.BUTTON_NEGATIVE);
        assertEquals(0, prefs.getDisplayPeriodValue());
        assertEquals("discard_proceed", shadowOf(settings).getResultIntent().getStringExtra("settings_action"));
        assertTrue(settings.isFinishing());
    }

    private static String text(Activity activity, int id) {
        // Trimmed so leading or trailing spaces in the shown text do not break exact comparisons.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private Intent waitForStart(Activity from, Class<?> screen) {
        ShadowActivity shadow = shadowOf(from);
        // A one-element array lets the lambda record the matching intent, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // The queue is only consumed when something is there to take. Intents for other
            // screens are dropped and polling goes on until the wanted screen appears.
            Intent next = shadow.peekNextStartedActivityForResult() == null ? null : shadow.getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** The setup page the settings screen started, opened as the system would. */
    private SettingsSetupActivity open(SettingsActivity settings) {
        Intent intent = waitForStart(settings, SettingsSetupActivity.class);
        SettingsSetupActivity page = Robolectric.buildActivity(SettingsSetupActivity.class, intent).setup().get();
        // Idles so the page's fragment and list adapter are in place before rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Kept because done() must hand the result back with the intent this page was started for.
        lastSetupIntent = intent;
        return page;
    }

    /**
     * Intent of the most recently opened setup page; open() must run before each done().
     */
    private Intent lastSetupIntent;

    /** Done on the setup page; its result goes back to the settings screen (request 108). */
    private void done(SettingsActivity settings, SettingsSetupActivity page) {
        // Selects Done as if from the action bar. The page must then finish and hold the result
        // code and intent passed on below.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertTrue(page.isFinishing());
        shadowOf(settings).receiveResult(lastSetupIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(ListView list, String shown) {
        // Each row is built with getView rather than read from the shown children, so rows outside
        // the visible area can also be found. The first row whose visible text contains the string
        // is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, shown)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing row fails the test instead of passing silently as a click that did nothing.
        throw new AssertionError(shown + " not listed");
    }

    /**
     * Depth-first: a visible TextView whose text contains the string matches; otherwise each child
     * of a ViewGroup is tried in order. Only TextView visibility is checked, not that of parent
     * groups.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void chooseInLatestDialog(String item) {
        // The latest dialog is cast to a framework AlertDialog, so this only works for list
        // pickers built that way. Its rows are then matched by text like any ListView.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        clickRow(list, item);
    }

    private SQLiteDatabase database() {
        // Opens the app's database file read-write by path; callers close it with
        // try-with-resources.
        return SQLiteDatabase.openDatabase(context.getDatabasePath("com.branerix.LN.NonConformanceReporting.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    private String query(String sql) {
        try (SQLiteDatabase db = database(); Cursor c = db.rawQuery(sql, null)) {
            // Returns the first column of the first row, or null when the result is empty; any
            // later rows are ignored.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
