/*
 * Drives the main NCR list under Robolectric and checks it against the test server's own records.
 * Each test resets the process, starts MainActivity signed in, and waits for the period header and
 * the list to fill. Expected IDs come from serverIds, which filters and orders the server's NCRs
 * for the period that XMLParser reports. Shown IDs come from shownIds, which reads them out of the
 * list rows. The lists are compared with equals, so both membership and order must match.
 */
package com.branerix.ln.nonconformancereporting.reports;

import static com.branerix.ln.nonconformancereporting.AppTestSupport.rows;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.server;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import org.robolectric.RuntimeEnvironment;

import com.branerix.ln.nonconformancereporting.AppTestSupport;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.network.PeriodResponseValues;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.offline.TableQuery;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import standin.StandInServer;

/** The NCR list of a period after sign-in, its periods, refresh, filters and search. */
@RunWith(RobolectricTestRunner.class)
public class NcrListTest {
    /**
     * Application context shared by the SharedPrefs, XMLParser and NCDBOperations singletons that
     * both tests read and write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // Resets app state before each test, so singletons and stored rows from one test don't
        // change what the next one sees.
        AppTestSupport.freshProcess();
    }

    @After
    public void settle() {
        // Runs after each test, even a failed one, through AppTestSupport.
        AppTestSupport.settle();
    }

    /** The server's NCRs of the company reported between the shown period's first and last day, newest first. */
    private static List<String> serverIds(String start, String end, String reportedBy) {
        // Both bounds are cut to dates, so the check below is inclusive on whole days. For
        // example, with a start of day D at 00:00 and an end on day D+6, an NCR reported on D+6 at
        // 18:00 still passes because its date equals the end date.
        LocalDate from = LocalDateTime.parse(start).toLocalDate(), to = LocalDateTime.parse(end).toLocalDate();
        return server().ncrs().stream()
                .filter(n -> n.company.equals("100") && (reportedBy == null || n.reportedBy.equals(reportedBy)))
                .filter(n -> {
                    LocalDate day = LocalDateTime.parse(n.fields.get("ReportedDate")).toLocalDate();
                    return !day.isBefore(from) && !day.isAfter(to);
                })
                .sorted(Comparator.comparing((StandInServer.Ncr n) -> n.fields.get("ReportedDate")).reversed())
                .map(n -> n.id).collect(Collectors.toList());
    }

    /** The period of the last reports answer, as the app keeps it. */
    private PeriodResponseValues parser() {
        // Reads the singleton on every call, so after a period move the new start and end are
        // returned and stale values are not reused.
        return XMLParser.getInstance(context).getPeriodResponseValues();
    }

    private static List<String> shownIds(Activity main) {
        // Cuts each row's text down to its first "NCR" followed by digits. A row like "NCR00042
        // RESIN-A ..." becomes "NCR00042". A row without such a token stays whole and then fails
        // the comparison.
        return rows(main, R.id.ncrs_list).stream().map(r -> r.replaceFirst(".*?(NCR\\d+).*", "$1")).collect(Collectors.toList());
    }

    private static String header(Activity main) {
        // The period header text, which stays empty until the first reports answer has been
        // handled.
        return ((TextView) main.findViewById(R.id.periodText)).getText().toString();
    }

    @Test
    public void periodListIsSortedWithHeaderAndNameStoredAndPeriodsMove() {
        // Turns the only-me setting off, so Home lists every NCR of the period and matches
        // serverIds with a null reporter.
        SharedPrefs.getInstance(context).setShowOnlyMe(false);
        MainActivity main = AppTestSupport.startMain(context);
        // A non-empty header means the period was parsed, so parser() now holds a start and an
        // end.
        waitFor(() -> !header(main).isEmpty());

        // The week of today, its NCRs newest first, the header from the period's first to last day.
        String start = parser().startDate, end = parser().endDate;
        // Both sides are joined with "" and compared as strings, which works whatever numeric type
        // requestYear has.
        assertEquals(LocalDate.now().getYear() + "", RequestProperties.getInstance(context).getCurrentRequestInfo().requestYear + "");
        // Polls because the list can fill after the header does.
        waitFor(() -> serverIds(start, end, null).equals(shownIds(main)));
        // At least two rows, so the newest-first order is actually tested.
        assertTrue(shownIds(main).size() >= 2);
        String dayFormat = "MMM dd";
        // The header is the start as "MMM dd", then " - ", then the end as "MMM dd, yyyy", both in
        // the default locale.
        assertEquals(LocalDateTime.parse(start).format(DateTimeFormatter.ofPattern(dayFormat, Locale.getDefault())) + " - "
                + LocalDateTime.parse(end).format(DateTimeFormatter.ofPattern(dayFormat + ", yyyy", Locale.getDefault())), header(main));
        // The employee's name in the drawer; the NCRs mirrored into SQLite for the signed-in user.
        assertEquals("Pat Miller", ((TextView) main.findViewById(R.id.logged_in_username)).getText().toString());
        TableQuery stored = new TableQuery();
        stored.tableName = "NCReports";
        stored.where = "userId=?";
        stored.selectionArgs = new String[]{SharedPrefs.getInstance(context).getCurrentLoggedInUserId()};
        // Polls until the number of SQLite rows for the signed-in user equals the number of shown
        // NCRs, since the rows are written after the list appears.
        waitFor(() -> NCDBOperations.getInstance(context).getDataCount(stored) == shownIds(main).size());

        // Previous week, then back to this one with next, and refresh keeps it.
        String thisWeek = header(main);
        main.findViewById(R.id.previousPeriod).performClick();
        // Waits for the header to change, which marks that the previous period's answer arrived.
        waitFor(() -> !header(main).equals(thisWeek));
        // Moving back shifts the start by exactly seven days.
        assertEquals(LocalDateTime.parse(start).minusDays(7).toLocalDate(), LocalDateTime.parse(parser().startDate).toLocalDate());
        // The empty-state text is visible exactly when the server has no NCRs for that week, so
        // this holds whether or not the previous week has data.
        assertEquals(serverIds(parser().startDate, parser().endDate, null).isEmpty(),
                main.findViewById(R.id.no_ncrs_text).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.nextPeriod).performClick();
        waitFor(() -> header(main).equals(thisWeek));
        waitFor(() -> serverIds(start, end, null).equals(shownIds(main)));
        ListView list = main.findViewById(R.id.ncrs_list);
        // Keeps the current adapter: refresh returns the same IDs, so only a new adapter shows
        // that the list was reloaded.
        Object before = list.getAdapter();
        main.findViewById(R.id.refresh).performClick();
        waitFor(() -> list.getAdapter() != before && serverIds(start, end, null).equals(shownIds(main)));
        // Refresh stays on the same week.
        assertEquals(thisWeek, header(main));

        // With an unsynced row stored, next period asks to sync or discard and stays on this week.
        NCR unsynced = new NCR();
        unsynced.ncrDescription = "typed offline";
        unsynced.isSynced = false;
        // Saves a local NCR marked not synced, which is the case that guards period moves.
        NCDBOperations.getInstance(context).saveNewNCR(unsynced);
        // Waits until MainActivity has noticed the unsynced row before pressing next.
        waitFor(main::isUnSyncExists);
        main.findViewById(R.id.nextPeriod).performClick();
        // Runs the main looper, so the dialog posted by the click is actually shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The header is unchanged, so the move waits on the dialog.
        assertEquals(thisWeek, header(main));
    }

    @Test
    public void drawerFiltersSettingAndSearchShowOnlyMatches() {
        // Starts with every NCR shown, as in the first test.
        SharedPrefs.getInstance(context).setShowOnlyMe(false);
        MainActivity main = AppTestSupport.startMain(context);
        waitFor(() -> !header(main).isEmpty());
        String start = parser().startDate, end = parser().endDate;
        waitFor(() -> serverIds(start, end, null).equals(shownIds(main)));

        // Toolbar search: by item, by a text that nothing has (empty text), cleared.
        NcrFragment fragment = (NcrFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_frame);
        // The search view belongs to the fragment in container_frame, not to the activity.
        SearchView search = fragment.searchView;
        // Opens the search field before queries are typed into it.
        search.setIconified(false);
        // (other tests add RESIN-A NCRs to the same server: those of this week are found too)
        List<String> resin = serverIds(start, end, null).stream().filter(id -> server().ncr(id).fields.get("Item").equals("RESIN-A"))
                .collect(Collectors.toList());
        // A lowercase query is expected to find upper-case "RESIN-A" items.
        search.setQuery("resin", false);
        waitFor(() -> resin.equals(shownIds(main)));
        // Guards that the search really narrows the list: some rows match but not all.
        assertTrue(!resin.isEmpty() && resin.size() < serverIds(start, end, null).size());
        search.setQuery("no such ncr", false);
        // A query that matches nothing leaves only the empty-state text.
        waitFor(() -> main.findViewById(R.id.no_ncrs_text).getVisibility() == View.VISIBLE);
        search.setQuery("", false);
        // Clearing the query brings back the full list of more than one row.
        waitFor(() -> main.findViewById(R.id.ncrs_list).getVisibility() == View.VISIBLE && shownIds(main).size() > 1);

        // Drawer: reported by me keeps the signed-in user's own NCRs.
        ListView list = main.findViewById(R.id.ncrs_list);
        // Adapter identity again shows that the filter rebuilt the list.
        Object home = list.getAdapter();
        main.findViewById(R.id.nav_text_reported_by_me).performClick();
        waitFor(() -> list.getAdapter() != home);
        // The reporter filter shows the user's own reports in the server's newest-first order.
        assertEquals(serverIds(start, end, "pat.miller"), shownIds(main));

        // Drawer Home with the setting "only assigned to me" returned by Settings.
        main.findViewById(R.id.nav_text_home).performClick();
        // Home first returns to the unfiltered list.
        waitFor(() -> serverIds(start, end, null).equals(shownIds(main)));
        // Changed before the result arrives, since handling the result reads the stored setting.
        SharedPrefs.getInstance(context).setShowOnlyMe(true);
        // Home is a new fragment with its own list.
        NcrFragment homeFragment = (NcrFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_frame);
        ListView homeList = main.findViewById(R.id.ncrs_list);
        Object all = homeList.getAdapter();
        // Calls the fragment's result handler directly with request code 101, RESULT_OK and the
        // only-me action, without starting Settings.
        homeFragment.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("settings_action", "settings_only_me"));
        waitFor(() -> homeList.getAdapter() != all);
        // Taken over every server NCR, of any company and any day; the period limit is applied in
        // the last assertion.
        List<String> assigned = server().ncrs().stream().filter(n -> n.assignedTo.equals("pat.miller")).map(n -> n.id)
                .collect(Collectors.toList());
        // The first check catches any shown NCR that is not assigned to the user.
        assertTrue(assigned.containsAll(shownIds(main)));
        // The second check requires exactly this period's assigned NCRs, in newest-first order.
        assertEquals(serverIds(start, end, null).stream().filter(assigned::contains).collect(Collectors.toList()), shownIds(main));
    }
}
