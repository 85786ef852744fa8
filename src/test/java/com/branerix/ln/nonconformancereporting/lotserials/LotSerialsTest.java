/*
 * Drives lot/serial editing of an NCR end to end against the server from AppTestSupport.server().
 * The NCR screen opens the lot screen, which is an activity on a phone and a dialog fragment on a
 * sw600dp tablet. Rows are typed, added and swiped, then the NCR is saved so the server's stored
 * lots can be checked. On a phone the lot screen's intent and its result both pass through a
 * parcel round trip, and openLots must run before saveLots, because saveLots consumes the
 * started-for-result record that openLots only peeks at. Stored lots are compared as "Lot=Value"
 * strings in the order the server lists them.
 */
package com.branerix.ln.nonconformancereporting.lotserials;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.answerAlert;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.pick;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.server;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.branerix.ln.nonconformancereporting.AppTestSupport;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.newreports.CreateNcrTest;
import com.branerix.ln.nonconformancereporting.newreports.CreateNewNcrActivity;
import com.branerix.ln.nonconformancereporting.reports.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.StandInServer;

/** Lots of a lot-controlled NCR added, edited and swiped away on the phone screen, sent with the changes. */
@RunWith(RobolectricTestRunner.class)
public class LotSerialsTest {
    /**
     * The Robolectric application, used here only to start MainActivity in each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void settle() {
        AppTestSupport.settle();
    }

    /** Opens the lot/serial screen from the NCR's drill-down, as a phone does. */
    private static LotSerialsActivity openLots(CreateNewNcrActivity screen) {
        // On a phone the drill-down starts LotSerialsActivity for a result; the test then builds
        // that activity itself from the recorded intent.
        screen.findViewById(R.id.activity_new_ncmr_lot_serial_drilldown).performClick();
        // Peeking leaves the record in place, so saveLots can take it later and match the result
        // to its request.
        Intent intent = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(LotSerialsActivity.class.getName(), intent.getComponent().getClassName());
        // The intent is parcelled first, so the lot screen works on its own copy of the NCR as on
        // a device; setup runs create through resume, and visible attaches the window so the list
        // can lay out rows.
        LotSerialsActivity lots = Robolectric.buildActivity(LotSerialsActivity.class, acrossProcesses(intent)).setup().visible().get();
        // Idling runs posted work, such as the adapter filling its rows, before the caller looks
        // at them.
        shadowOf(Looper.getMainLooper()).idle();
        return lots;
    }

    private static RecyclerView list(View lots) {
        RecyclerView list = lots.findViewById(R.id.dialog_fragment_lot_serial_list_view);
        // Without measure and layout a RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null; the 480 by 2000 box is tall enough for
        // the rows these tests create.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static View view(LotSerialsActivity lots) {
        return lots.getWindow().getDecorView();
    }

    /** Types into a row's field as the user does: focused first, so an existing row counts as changed. */
    private static void edit(View lots, int row, int field, String text) {
        // row is an adapter position, and field is a view id inside that row's item view.
        EditText edit = list(lots).findViewHolderForAdapterPosition(row).itemView.findViewById(field);
        edit.requestFocus();
        edit.setText(text);
        // Idling lets the field's listeners run before the next edit or click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes a row away as the user does, through the list's own swipe callback. */
    private static void swipe(RecyclerView rows, int row) throws Exception {
        // ItemTouchHelper attaches itself to its list as an item decoration, so scanning the
        // decorations finds it; if more than one matched, the last would be used.
        ItemTouchHelper helper = null;
        for (int i = 0; i < rows.getItemDecorationCount(); i++) {
            if (rows.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) rows.getItemDecorationAt(i);
            }
        }
        // The swipe callback sits in ItemTouchHelper's private mCallback field; reading it by
        // reflection lets the test call onSwiped directly without simulating touch events, and if
        // no helper was found, get on null throws NullPointerException.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(rows.findViewHolderForAdapterPosition(row), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the lot/serial screen and hands its result back to the NCR screen. */
    private static void saveLots(CreateNewNcrActivity screen, LotSerialsActivity lots) {
        // The save click sets the lot screen's result and finishes it; the result is then
        // delivered to the NCR screen by hand.
        lots.findViewById(R.id.dialog_fragment_lot_serial_save_button).performClick();
        // getNextStartedActivityForResult consumes the record that openLots peeked at, and the
        // result intent is parcelled like the request, so the NCR screen receives a copy.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, shadowOf(lots).getResultCode(),
                acrossProcesses(shadowOf(lots).getResultIntent()));
    }

    /** The intent as the system hands it to the other screen: parcelled, so the NCR in its extras is a copy. */
    private static Intent acrossProcesses(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            // Writing the intent and reading it back from position 0 rebuilds it with freshly
            // unparcelled extras; finally recycles the parcel even if reading fails.
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Saves the NCR and waits until the screen has taken the server's answer (its toast). */
    private static void saveNcr(CreateNewNcrActivity screen, StandInServer.Ncr ncr) {
        // Counting toasts before the click lets the wait tell this save's toast from any earlier
        // one.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.create_new_ncr_save_button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The toast must be the update success message followed by the NCR's id, which shows the
        // server accepted the save.
        assertEquals(screen.getString(R.string.updatedSuccessfully) + " - " + ncr.id, ShadowToast.getTextOfLatestToast());
    }

    private static List<String> lotsOnServer(String id) {
        // Each stored lot row is a map whose "Lot" and "Value" are joined, so lot L-1 with 20
        // becomes "L-1=20".
        return server().ncr(id).lots.stream().map(r -> r.get("Lot") + "=" + r.get("Value")).collect(Collectors.toList());
    }

    @Test
    public void lotsAreAddedEditedSwipedAwayAndSentWithTheChanges() throws Exception {
        MainActivity main = AppTestSupport.startMain(context);
        CreateNewNcrActivity screen = CreateNcrTest.openNew(main);
        CreateNcrTest.type(screen, R.id.activity_new_ncmr_details_ncr_description, "Resin lumps");
        // Creating from order PO0001 with "20" gives an NCR for RESIN-A whose Value is 25, the
        // total the lots are checked against below.
        StandInServer.Ncr ncr = CreateNcrTest.createFromOrder(screen, "PO0001", "20");
        assertEquals("RESIN-A", ncr.fields.get("Item"));
        assertEquals("25", ncr.fields.get("Value"));

        // Two lots that add up to the NCR's 25; a third row is refused.
        LotSerialsActivity lots = openLots(screen);
        // The lot screen opens with one empty row at position 0.
        edit(view(lots), 0, R.id.adapter_lot_number_edit_text, "L-1");
        edit(view(lots), 0, R.id.adapter_lot_serial_quantity_edit_text, "20");
        lots.findViewById(R.id.dialog_fragment_lot_serial_add_button).performClick();
        edit(view(lots), 1, R.id.adapter_lot_number_edit_text, "L-2");
        edit(view(lots), 1, R.id.adapter_lot_serial_quantity_edit_text, "5");
        lots.findViewById(R.id.dialog_fragment_lot_serial_add_button).performClick();
        // Since 20 + 5 already equals 25, the third add is refused with an alert, answered with
        // the positive button, and the count stays at 2.
        answerAlert(lots.getString(R.string.lotSerialsGreaterThanAlert), BUTTON_POSITIVE);
        assertEquals(2, list(view(lots)).getAdapter().getItemCount());
        saveLots(screen, lots);
        saveNcr(screen, ncr);
        assertEquals(List.of("L-1=20", "L-2=5"), lotsOnServer(ncr.id));

        // The rows come back from the server; the first is edited, the second swiped away.
        lots = openLots(screen);
        // Reopening reloads both rows from the server.
        assertEquals(2, list(view(lots)).getAdapter().getItemCount());
        // edit focuses the field first, so this existing row is sent as changed.
        edit(view(lots), 0, R.id.adapter_lot_serial_quantity_edit_text, "25");
        RecyclerView rows = list(view(lots));
        // The swipe removes L-2 from the adapter at once.
        swipe(rows, 1);
        assertEquals(1, rows.getAdapter().getItemCount());
        saveLots(screen, lots);
        saveNcr(screen, ncr);
        assertEquals(List.of("L-1=25"), lotsOnServer(ncr.id));
        Map<String, String> left = server().ncr(ncr.id).lots.get(0);
        // The remaining lot keeps sequence "1" after the other lot is deleted.
        assertEquals("1", left.get("Sequence"));
    }

    /** On a new NCR, not saved yet, the typed quantity bounds the rows, and the create sends them. */
    @Test
    public void onANewNcrTheTypedQuantityBoundsTheLotsSentWithTheCreate() {
        CreateNewNcrActivity screen = CreateNcrTest.openNew(AppTestSupport.startMain(context));
        // The new NCR is filled in by hand: origin Not Applicable, item RESIN-A found by searching
        // "res", and quantity 3, which bounds the lots before anything is saved.
        CreateNcrTest.type(screen, R.id.activity_new_ncmr_details_ncr_description, "Resin lumps");
        CreateNcrTest.click(screen, R.id.activity_new_ncmr_details_origins_data);
        pick(screen, "NCOriginsDialogFragment", "Not Applicable");
        CreateNcrTest.type(screen, R.id.activity_new_ncmr_details_item_data, "res");
        CreateNcrTest.click(screen, R.id.activity_new_ncmr_details_item_search);
        pick(screen, "ItemDialogFragment", "RESIN-A");
        CreateNcrTest.type(screen, R.id.activity_new_ncmr_details_quantity_data, "3");
        LotSerialsActivity lots = openLots(screen);
        // Three rows of quantity 1 fill the typed quantity of 3; each row after the first is added
        // before it is typed into.
        for (int row = 0; row < 3; row++) {
            if (row > 0) lots.findViewById(R.id.dialog_fragment_lot_serial_add_button).performClick();
            edit(view(lots), row, R.id.adapter_lot_number_edit_text, "L-" + row);
            edit(view(lots), row, R.id.adapter_lot_serial_quantity_edit_text, "1");
        }
        // A fourth add would go past 3, so it is refused with the alert.
        lots.findViewById(R.id.dialog_fragment_lot_serial_add_button).performClick();
        answerAlert(lots.getString(R.string.lotSerialsGreaterThanAlert), BUTTON_POSITIVE);
        saveLots(screen, lots);
        // The NCR does not exist on the server yet, so the wait watches the server's NCR count
        // rather than a toast; the new NCR is read at index before, the first slot after the
        // existing ones.
        int before = server().ncrs().size();
        CreateNcrTest.click(screen, R.id.create_new_ncr_save_button);
        waitFor(() -> server().ncrs().size() == before + 1);
        assertEquals(List.of("L-0=1", "L-1=1", "L-2=1"), lotsOnServer(server().ncrs().get(before).id));
    }

    /** On a tablet the lots are edited in a dialog over the NCR screen; a row swiped away there is sent as deleted. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletLotsSwipedAwayInTheDialogAreDeletedOnTheServer() throws Exception {
        CreateNewNcrActivity screen = CreateNcrTest.openNew(AppTestSupport.startMain(context));
        CreateNcrTest.type(screen, R.id.activity_new_ncmr_details_ncr_description, "Resin lumps");
        StandInServer.Ncr ncr = CreateNcrTest.createFromOrder(screen, "PO0001", "20");
        // On a tablet the lots are edited in a dialog fragment inside the NCR screen, so no intent
        // or result passes between screens.
        View lots = openDialog(screen);
        edit(lots, 0, R.id.adapter_lot_number_edit_text, "L-1");
        edit(lots, 0, R.id.adapter_lot_serial_quantity_edit_text, "20");
        lots.findViewById(R.id.dialog_fragment_lot_serial_add_button).performClick();
        edit(lots, 1, R.id.adapter_lot_number_edit_text, "L-2");
        edit(lots, 1, R.id.adapter_lot_serial_quantity_edit_text, "5");
        // The dialog's save hands the rows to the NCR screen directly, so no saveLots is needed;
        // two rows totalling 25 raise no alert.
        lots.findViewById(R.id.dialog_fragment_lot_serial_save_button).performClick();
        saveNcr(screen, ncr);
        assertEquals(List.of("L-1=20", "L-2=5"), lotsOnServer(ncr.id));

        lots = openDialog(screen);
        // Swiping row 1 in the dialog, then saving both the dialog and the NCR, deletes L-2 on the
        // server while L-1 keeps its 20.
        swipe(list(lots), 1);
        lots.findViewById(R.id.dialog_fragment_lot_serial_save_button).performClick();
        saveNcr(screen, ncr);
        assertEquals(List.of("L-1=20"), lotsOnServer(ncr.id));
    }

    private static View openDialog(CreateNewNcrActivity screen) {
        screen.findViewById(R.id.activity_new_ncmr_lot_serial_drilldown).performClick();
        // Idling lets the fragment transaction commit so the dialog and its view exist;
        // requireView throws IllegalStateException if the fragment has no view.
        shadowOf(Looper.getMainLooper()).idle();
        return ((LotSerialsDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("LotSerialsDialogFragment")).requireView();
    }
}
