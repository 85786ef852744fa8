/*
 * Robolectric tests for the two barcode flows: an order scan started from CreateNewNcrActivity,
 * and a lot scan started from a LotSerialsActivity row. Each scanner is built from the intent its
 * caller started for a result and checked to toast and finish. detect then pushes a barcode
 * through the processor attached to the scanner's detector, by reflection. The scanner's result
 * code and intent are fed back to the caller with receiveResult, as the framework would. The lot
 * test first creates an NCR through CreateNcrTest.createFromOrder, so the lot screen has an item
 * to list.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import static com.branerix.ln.nonconformancereporting.AppTestSupport.pick;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.server;
import static com.branerix.ln.nonconformancereporting.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branerix.ln.nonconformancereporting.AppTestSupport;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.lotserials.LotSerialScanActivity;
import com.branerix.ln.nonconformancereporting.lotserials.LotSerialsActivity;
import com.branerix.ln.nonconformancereporting.reports.MainActivity;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;


/**
 * The order and lot/serial scanners. Their Play Services detector is not operational here and there is no
 * camera, so each screen says so and closes; the code its detector would report is handed to its processor.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * The application context that AppTestSupport.startMain needs.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void settle() {
        AppTestSupport.settle();
    }

    @Test
    public void scannedOrderNumberIsSearchedAndFillsTheOrder() {
        CreateNewNcrActivity screen = openNewNcr();
        // The scan button must start SerialBarCodeActivity for a result. The intent is taken from
        // the queue so it can be passed back with the answer.
        screen.findViewById(R.id.activity_new_ncmr_details_order_scan).performClick();
        IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SerialBarCodeActivity.class.getName(), scan.intent.getComponent().getClassName());

        SerialBarCodeActivity scanner = Robolectric.buildActivity(SerialBarCodeActivity.class, scan.intent).setup().get();
        // Setup has already shown the failure toast and started finishing, yet the detector field
        // stays set, which detect relies on.
        assertScannerClosesWithoutDetector(scanner);
        detect(scanner, "PO0001001");
        // RESULT_OK after detect shows that the processor set a result for the scanned code.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());

        // The scanned number is searched on the server; its two positions are offered and the one picked fills the NCR.
        int before = server().ncrs().size();
        // Picking position 20 is what creates the NCR, so the list is counted just before.
        pick(screen, "OrdersListFragment", "20");
        waitFor(() -> server().ncrs().size() == before + 1 && !text(screen, R.id.activity_new_ncmr_details_item_data).isEmpty());
        // The order field holds the scanned number, not a search text. The NCR on the server
        // carries the same number as its OriginOrder.
        assertEquals("PO0001001", text(screen, R.id.activity_new_ncmr_details_order_data));
        assertEquals("RESIN-A", text(screen, R.id.activity_new_ncmr_details_item_data));
        assertEquals("PO0001001", server().ncrs().get(before).fields.get("OriginOrder"));
    }

    @Test
    public void scannedLotFillsItsRow() {
        CreateNewNcrActivity screen = openNewNcr();
        // A created NCR with an order gives the lot/serial screen an item and rows to show.
        CreateNcrTest.createFromOrder(screen, "PO0001001", "20");

        screen.findViewById(R.id.activity_new_ncmr_lot_serial_drilldown).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        // visible attaches the activity's window, so the RecyclerView can be measured and laid
        // out.
        LotSerialsActivity lots = Robolectric.buildActivity(LotSerialsActivity.class, open).setup().visible().get();
        idle();
        RecyclerView rows = lots.findViewById(R.id.dialog_fragment_lot_serial_list_view);
        // Robolectric does not lay out the list on its own. With a fixed 480 by 2000 layout,
        // position 0 gets a view holder; without one, findViewHolderForAdapterPosition returns
        // null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.adapter_lot_scan).performClick();
        IntentForResult scan = shadowOf(lots).getNextStartedActivityForResult();
        assertEquals(LotSerialScanActivity.class.getName(), scan.intent.getComponent().getClassName());

        LotSerialScanActivity scanner = Robolectric.buildActivity(LotSerialScanActivity.class, scan.intent).setup().get();
        assertScannerClosesWithoutDetector(scanner);
        detect(scanner, "LOT-2024-17");
        // The scanner's own result code is passed through, so the row changes only if the scanner
        // reported success.
        shadowOf(lots).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        // This lays out again after the result, so the first row is bound again with the scanned
        // lot before it is read.
        rows.layout(0, 0, 480, 2000);
        row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("LOT-2024-17", ((TextView) row.findViewById(R.id.adapter_lot_number_edit_text)).getText().toString());
    }

    private static void assertScannerClosesWithoutDetector(Activity scanner) {
        // The toast text must be the featureDetectionFailed message, and the screen must already
        // be finishing.
        assertEquals(scanner.getString(R.string.featureDetectionFailed), ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }

    /** Hands the code to the processor that the screen gave its detector, as the detector does for a frame. */
    private static void detect(Activity scanner, String code) {
        // getDeclaredField looks only at the concrete scanner class, so both scanner classes need
        // their own m_barcodeDetector field.
        try {
            Field detectorField = scanner.getClass().getDeclaredField("m_barcodeDetector");
            detectorField.setAccessible(true);
            Object detector = detectorField.get(scanner);
            Detector.Processor<Barcode> processor = null;
            // The processor is found by its type among Detector's declared fields. If more than
            // one matches, the last one found is used.
            for (Field field : Detector.class.getDeclaredFields()) {
                if (field.getType() == Detector.Processor.class) {
                    field.setAccessible(true);
                    processor = (Detector.Processor<Barcode>) field.get(detector);
                }
            }
            Barcode barcode = new Barcode();
            barcode.rawValue = code;
            barcode.displayValue = code;
            SparseArray<Barcode> found = new SparseArray<>();
            found.put(0, barcode);
            // An empty batch comes first, like a frame with no barcode, and then a batch with the
            // code at key 0. The final true is the isOperational flag of the detections.
            processor.receiveDetections(new Detector.Detections<>(new SparseArray<>(), new Frame.Metadata(), true));
            processor.receiveDetections(new Detector.Detections<>(found, new Frame.Metadata(), true));
        } catch (ReflectiveOperationException e) {
            // Reflection failures become assertion errors, so the tests fail without declaring
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Signed in as the data file's first user with its company set up, the list loaded, then the new-NCR button and a description. */
    private CreateNewNcrActivity openNewNcr() {
        MainActivity main = AppTestSupport.startMain(context);
        main.findViewById(R.id.main_activity_fab_new_ncr).performClick();
        // Unlike CreateNcrTest.openNew, this removes the intent from the queue, since nothing
        // hands a result back to the list.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        CreateNewNcrActivity screen = Robolectric.buildActivity(CreateNewNcrActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.activity_new_ncmr_details_ncr_description)).setText("Resin lumps");
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs whatever is queued on the main looper, so posted UI work completes before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
