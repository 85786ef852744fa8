/*
 * Robolectric tests that open CreateNewNcrActivity from MainActivity's new-NCR button and drive it
 * as a user would: they type into fields, click drill-downs and pick rows in dialog fragments
 * through AppTestSupport, then compare the NCR that AppTestSupport.server() recorded against the
 * screen's fields. The static helpers type and click idle the main looper after each action, so
 * work that the action posts runs before the next step. ScanTest reuses createFromOrder. Checks
 * that depend on a server round trip are polled with waitFor instead of asserted at once, because
 * the reply reaches the screen later.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.answerAlert;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.pick;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.rows;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.server;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.branerix.ln.nonconformancereporting.AppTestSupport;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.reports.MainActivity;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Map;

import standin.StandInServer;

/** A new NCR from the list's button, its look-ups, save (create, then change) and submit. */
@RunWith(RobolectricTestRunner.class)
public class CreateNcrTest {
    /**
     * The Robolectric application, which AppTestSupport.startMain needs to start the list screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void settle() {
        AppTestSupport.settle();
    }

    /** The list's new-NCR button, and the screen it starts. */
    public static CreateNewNcrActivity openNew(MainActivity main) {
        // The button must start CreateNewNcrActivity for a result.
        // peekNextStartedActivityForResult leaves the intent queued, so the first test can later
        // take the same intent with getNextStartedActivityForResult and hand it to receiveResult.
        main.findViewById(R.id.main_activity_fab_new_ncr).performClick();
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(CreateNewNcrActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the started intent keeps its extras, and setup runs the screen through
        // create, start and resume.
        return Robolectric.buildActivity(CreateNewNcrActivity.class, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        // Lets any work posted by the text change, such as watchers or look-ups, run before the
        // caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        // performClick returns false when no click listener ran, so a view that ignores clicks
        // fails the test here instead of at a later wait.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Searches an order of the screen's origin and picks the position; the screen then creates the NCR. */
    public static StandInServer.Ncr createFromOrder(CreateNewNcrActivity screen, String search, String position) {
        // The list is counted first so that the new NCR is found at index before. For example,
        // with 3 NCRs the call waits for a fourth one and returns ncrs().get(3).
        int before = server().ncrs().size();
        type(screen, R.id.activity_new_ncmr_details_order_data, search);
        click(screen, R.id.activity_new_ncmr_details_order_drilldown);
        pick(screen, "OrdersListFragment", position);
        // The server count shows that the NCR was created. The filled quantity shows that the
        // server's answer has also reached the screen, so callers can read it at once.
        waitFor(() -> server().ncrs().size() == before + 1 && text(screen, R.id.activity_new_ncmr_details_quantity_data).length() > 0);
        return server().ncrs().get(before);
    }

    @Test
    public void newNcrFromAnOrderIsCreatedWithItsLookupsThenChangedAndListed() {
        MainActivity main = AppTestSupport.startMain(context);
        CreateNewNcrActivity screen = openNew(main);

        // Save checks the description first, then the order of an origin other than "not applicable".
        click(screen, R.id.create_new_ncr_save_button);
        // With no description, the first check's message appears and the positive button dismisses
        // it, leaving the screen editable.
        answerAlert(screen.getString(R.string.ncrDescriptionReport), BUTTON_POSITIVE);
        type(screen, R.id.activity_new_ncmr_details_ncr_description, "Bent flanges");
        click(screen, R.id.activity_new_ncmr_details_origins_data);
        pick(screen, "NCOriginsDialogFragment", "Purchase");
        click(screen, R.id.create_new_ncr_save_button);
        // Purchase is an origin that needs an order, so without one Save stops at the
        // order-required message.
        answerAlert(screen.getString(R.string.originOrderRequired), BUTTON_POSITIVE);

        // The order search lists both positions; picking one creates the NCR, the server fills item, quantity, warehouse.
        StandInServer.Ncr created = createFromOrder(screen, "po0001", "20");
        assertEquals("Bent flanges", created.fields.get("NCRDescription"));
        assertEquals("20", created.fields.get("OriginPosition"));
        // The status text starts with the id the server gave the NCR, which shows that the screen
        // now holds the created report.
        assertTrue(text(screen, R.id.activity_new_ncmr_details_ncrId_status).startsWith(created.id));
        assertEquals("RESIN-A", text(screen, R.id.activity_new_ncmr_details_item_data));
        assertEquals("25", text(screen, R.id.activity_new_ncmr_details_quantity_data));
        assertEquals("WHN02", text(screen, R.id.activity_new_ncmr_details_warehouse_data));

        // Warehouse and department looked up on the server; type, severity, reject reason picked.
        type(screen, R.id.activity_new_ncmr_details_warehouse_data, "whn0");
        click(screen, R.id.activity_new_ncmr_details_warehouse_drilldown);
        pick(screen, "WarehouseDialogFragment", "WHN01");
        type(screen, R.id.activity_new_ncmr_details_department_data, "asm");
        click(screen, R.id.activity_new_ncmr_details_department_drilldown);
        pick(screen, "DepartmentDialogFragment", "Assembly");
        click(screen, R.id.activity_new_ncmr_details_type_data);
        pick(screen, "NCRMaterialTypeDialogFragment", "Process");
        click(screen, R.id.activity_new_ncmr_details_severity_data);
        pick(screen, "SeverityDialogFragment", "Major");
        click(screen, R.id.activity_new_ncmr_details_rr_data);
        pick(screen, "RejectReasonDialogFragment", "Damaged");

        // A later Save changes the same NCR.
        click(screen, R.id.create_new_ncr_save_button);
        // Picking Process is expected to store Type as PRC. Waiting on that field makes sure the
        // second save has reached the server before the other fields are read.
        waitFor(() -> "PRC".equals(server().ncr(created.id).fields.get("Type")));
        Map<String, String> saved = server().ncr(created.id).fields;
        assertEquals("WHN01", saved.get("Warehouse"));
        assertEquals("ASM", saved.get("Department"));
        assertEquals("MAJ", saved.get("Severity"));
        assertEquals("DMG", saved.get("RejectionReason"));
        // The created NCR must still be the last one, for example at index 4 of 5. That shows the
        // second Save changed it and did not add another NCR.
        assertEquals(1 + server().ncrs().indexOf(created), server().ncrs().size());

        // Back on the list, it has the new NCR.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The home item is expected to close the screen. Its result code and intent are then
        // handed to the list by hand, as the framework would.
        assertTrue(screen.isFinishing());
        // This takes the intent that openNew left queued, so the list receives the result for the
        // request it actually made.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        // The reload triggered by the result must show a row that contains the new id.
        waitFor(() -> rows(main, R.id.ncrs_list).stream().anyMatch(r -> r.contains(created.id)));
    }

    @Test
    public void notApplicableNcrWithItemIsCheckedConfirmedAndSubmitted() throws InterruptedException {
        MainActivity main = AppTestSupport.startMain(context);
        // With confirmation on, Submit asks the confirmSubmitRequest question before it sends
        // anything.
        SharedPrefs.getInstance(context).setNcrConfirmation(true);
        CreateNewNcrActivity screen = openNew(main);

        // "Not applicable": the item is searched (three characters or more) and picked, the quantity typed, then saved.
        type(screen, R.id.activity_new_ncmr_details_ncr_description, "Loose bolts");
        click(screen, R.id.activity_new_ncmr_details_origins_data);
        pick(screen, "NCOriginsDialogFragment", "Not Applicable");
        type(screen, R.id.activity_new_ncmr_details_item_data, "bol");
        click(screen, R.id.activity_new_ncmr_details_item_search);
        pick(screen, "ItemDialogFragment", "BOLT-M8");
        assertEquals("pcs", text(screen, R.id.activity_new_ncmr_details_unit_data));
        type(screen, R.id.activity_new_ncmr_details_quantity_data, "3");
        int before = server().ncrs().size();
        click(screen, R.id.create_new_ncr_save_button);
        // The enabled Submit button shows that the screen has taken in the saved state. Submit is
        // used next, so both conditions are awaited.
        waitFor(() -> server().ncrs().size() == before + 1 && screen.findViewById(R.id.create_new_ncr_submit_button).isEnabled());
        StandInServer.Ncr created = server().ncrs().get(before);
        assertEquals("BOLT-M8", created.fields.get("Item"));
        assertEquals("3", created.fields.get("Value"));

        // Submit checks severity, type, then the material description, each with its message.
        click(screen, R.id.create_new_ncr_submit_button);
        answerAlert(screen.getString(R.string.severityReason), BUTTON_POSITIVE);
        click(screen, R.id.activity_new_ncmr_details_severity_data);
        pick(screen, "SeverityDialogFragment", "Minor");
        click(screen, R.id.create_new_ncr_submit_button);
        answerAlert(screen.getString(R.string.typeReason), BUTTON_POSITIVE);
        click(screen, R.id.activity_new_ncmr_details_type_data);
        pick(screen, "NCRMaterialTypeDialogFragment", "Material");
        click(screen, R.id.create_new_ncr_submit_button);
        answerAlert(screen.getString(R.string.ncrDescMaterialNonConformance), BUTTON_POSITIVE);
        type(screen, R.id.activity_new_ncmr_details_nonMaterialdescription, "Thread damaged");

        // With the confirmation setting on, Yes sends the changes, then the submit. The token expires once the
        // changes are in: the submit's 401 refreshes it, sends the changes again, then the submit.
        click(screen, R.id.create_new_ncr_submit_button);
        answerAlert(screen.getString(R.string.confirmSubmitRequest), BUTTON_POSITIVE);
        // This is a manual poll of up to 20 seconds, because the tokens must expire after the
        // changes land and before the submit. waitFor would not let the test act at that point. If
        // it times out, the later waits decide the outcome.
        long end = System.currentTimeMillis() + 20000;
        while (!"Thread damaged".equals(server().ncr(created.id).fields.get("MaterialDescription")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Expiring exactly here is what sends the submit down the refresh-and-resend path.
        server().expireAccessTokens();
        waitFor(() -> server().ncr(created.id).submitted);
        assertEquals("MIN", server().ncr(created.id).fields.get("Severity"));
        assertEquals("Thread damaged", server().ncr(created.id).fields.get("MaterialDescription"));
        waitFor(() -> text(screen, R.id.activity_new_ncmr_details_ncrId_status).endsWith("Submitted"));
        // Once submitted, the NCR can no longer be submitted from this screen.
        assertTrue(!screen.findViewById(R.id.create_new_ncr_submit_button).isEnabled());
    }
}
