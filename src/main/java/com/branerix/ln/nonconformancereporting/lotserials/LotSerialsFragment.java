/*
 * Lets the user edit the lot and serial rows of the NCR passed in the "bundle_ncr" argument, shown
 * in a RecyclerView backed by LotSerialsAdapter. onActivityCreated builds the list from the NCR,
 * or from a single blank row when it has none, and wires up swipe-left deletion and per-row scan
 * requests. A scan starts LotSerialScanActivity for a result, and onActivityResult writes the
 * scanned value into the lot or serial field of the row at the returned position. Save drops rows
 * whose lot and serial are both empty and writes the remaining rows and the adapter's deleted rows
 * back into the NCR in the arguments bundle. It then returns that bundle as an activity result or
 * hands it to the save listener, depending on the host activity.
 */
package com.branerix.ln.nonconformancereporting.lotserials;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.newreports.CreateNewNcrActivity;
import com.branerix.ln.nonconformancereporting.newreports.NCLotSerials;
import com.branerix.ln.nonconformancereporting.reports.NCR;

import java.util.ArrayList;

public class LotSerialsFragment extends Fragment implements View.OnClickListener {
    /**
     * Created only in onActivityCreated, and only when arguments are present; it stays null
     * otherwise, which is why every handler checks it before use.
     */
    private LotSerialsAdapter adapter;
    /**
     * Root view kept from onCreateView so that onActivityCreated can look up the RecyclerView
     * later.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_fragment_lot_serial, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.dialog_fragment_lot_serial_save_button).setOnClickListener(this);
        view.findViewById(R.id.dialog_fragment_lot_serial_add_button).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Utils.trackLogThread(" LotSerials Fragment Placed   ");
        try {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.dialog_fragment_lot_serial_list_view);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            Bundle bundle = getArguments();
            if (bundle != null) {
                NCR ncr = bundle.getParcelable("bundle_ncr");
                // An NCR that already has rows is edited directly: the adapter is handed the NCR's
                // own list object.
                if (ncr != null && !ncr.ncLotSerialsArrayList.isEmpty()) {
                    adapter = new LotSerialsAdapter(bundle, ncr.ncLotSerialsArrayList);
                    Utils.trackLogThread("lot serial data  " + ncr.ncLotSerialsArrayList.size());
                } else {
                    // With no saved rows, the list starts with one empty NCLotSerials so the user
                    // has a row to fill in; save discards it if it is left blank.
                    ArrayList<NCLotSerials> lotSerialsArrayList = new ArrayList<>();
                    lotSerialsArrayList.add(new NCLotSerials());
                    adapter = new LotSerialsAdapter(bundle, lotSerialsArrayList);
                    Utils.trackLogThread("lot serial data  " + lotSerialsArrayList.size());
                }

                adapter.setOnScanListener(lotSerialScanListener);
                recyclerView.setAdapter(adapter);
            }

            // Drag directions are 0, so only left swipes are handled, and each swipe reaches
            // onSwipeListener with the row's adapter position.
            SwipeDeleteTouchHelper touchHelper = new SwipeDeleteTouchHelper(0, ItemTouchHelper.LEFT /*Swiping direction*/, onSwipeListener);
            new ItemTouchHelper(touchHelper).attachToRecyclerView(recyclerView);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.dialog_fragment_lot_serial_add_button:
                    Utils.trackLogThread("Clicked add ");
                    if (adapter != null) {
                        // Show an alert instead of adding a row once the lot/serial quantity reaches the NCR quantity

                        NCR ncr = getArguments().getParcelable("bundle_ncr");
                        if (ncr == null) {
                            ncr = new NCR();
                        }
                        // Utils.getQuantityCount of the current rows is compared with the NCR
                        // quantity parsed as an int. For example, with quantity "3" a count of 3
                        // shows the alert and adds nothing, while a count of 2 adds a row.
                        if (Utils.getQuantityCount(adapter.getAdapterList()) >= Integer.parseInt(ncr.quantity.value)) {

                            Utils.showAlert(getContext(), "", getString(R.string.lotSerialsGreaterThanAlert), getString(R.string.ok), null, null, null);
                        } else {
                            adapter.addNewRow();
                        }
                    }
                    break;
                case R.id.dialog_fragment_lot_serial_save_button:
                    Utils.trackLogThread("Clicked save ");
                    Bundle bundle = getArguments();
                    if (adapter != null) {
                        NCR ncr = bundle.getParcelable("bundle_ncr");
                        if (ncr == null) {
                            ncr = new NCR();
                        }

                        // Removing empty row from lot serial list
                        ArrayList<NCLotSerials> list = adapter.getAdapterList();
                        // A row is kept if either lot or serial has text; only rows where both are
                        // null or empty are dropped.
                        ArrayList<NCLotSerials> data = new ArrayList<>();
                        for (NCLotSerials serial : list) {
                            if (!TextUtils.isEmpty(serial.lot) || !TextUtils.isEmpty(serial.serial)) {
                                data.add(serial);
                            }
                        }
                        // Clearing and then adding all replaces the NCR's rows with the filtered
                        // set. Deleted rows are appended to optionalDeletedLotSerialsArrayList
                        // rather than replacing it, so deletions from earlier saves stay in the
                        // list.
                        ncr.ncLotSerialsArrayList.clear();
                        ncr.ncLotSerialsArrayList.addAll(data);
                        ncr.optionalDeletedLotSerialsArrayList.addAll(adapter.getDeletedList());
                        // The NCR goes back under the same key in the fragment's arguments bundle,
                        // and that bundle is what both the activity result and the save listener
                        // receive.
                        bundle.putParcelable("bundle_ncr", ncr);
                    }
                    FragmentActivity fragmentActivity = getActivity();
                    // Inside LotSerialsActivity the bundle is returned to the caller as a
                    // RESULT_OK intent and the screen closes. Inside CreateNewNcrActivity it goes
                    // to the save listener and the fragment stays open. Any other host gets
                    // neither.
                    if (fragmentActivity instanceof LotSerialsActivity) {
                        Intent intent = fragmentActivity.getIntent();
                        intent.putExtras(bundle);
                        fragmentActivity.setResult(Activity.RESULT_OK, intent);
                        fragmentActivity.finish();
                    } else if (fragmentActivity instanceof CreateNewNcrActivity) {
                        if (onSaveListener != null)
                            onSaveListener.onSave(bundle);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by the host through setOnSaveListener and used only when the host is
     * CreateNewNcrActivity.
     */
    private LotSerialsDialogFragment.OnSaveListener onSaveListener;

    public void setOnSaveListener(LotSerialsDialogFragment.OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    /**
     * Receives the adapter position from SwipeDeleteTouchHelper.onSwiped and removes that row from
     * the adapter.
     */
    private OnSwipeListener onSwipeListener = new OnSwipeListener() {
        @Override
        public void onSwipe(int pos) {
            try {
                if (adapter != null)
                    adapter.removeItem(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Given to the adapter as its scan callback. It sends the row position to
     * LotSerialScanActivity under "list_position" so the result can be matched back to that row.
     */
    private LotSerialScanListener lotSerialScanListener = new LotSerialScanListener() {
        @Override
        public void scan(int position, boolean isLot) {
            try {
                Intent intent = new Intent(getContext(), LotSerialScanActivity.class);
                intent.putExtra("list_position", position);

                if (isLot) {
                    // Request code 114 marks a lot scan and 113 a serial scan; onActivityResult
                    // uses the code to decide which field to fill.
                    startActivityForResult(intent, 114);
                } else {
                    startActivityForResult(intent, 113);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // 113: Serial, 114: Lot Scan
            switch (requestCode) {
                case 113:
                    if (resultCode == Activity.RESULT_OK && adapter != null) {
                        // The row position sent with the request comes back in the result intent
                        // under the same key.
                        int pos = data.getIntExtra("list_position", -1);
                        adapter.getItem(pos).serial = data.getStringExtra("extra_serial_num");
                        // notifyDataSetChanged redraws the whole list so that the scanned value
                        // appears in its row.
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 114:
                    if (resultCode == Activity.RESULT_OK && adapter != null) {
                        int pos = data.getIntExtra("list_position", -1);
                        // Both scan types read the value from "extra_serial_num"; only the field
                        // written to differs.
                        adapter.getItem(pos).lot = data.getStringExtra("extra_serial_num");
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by lotSerialScanListener; isLot makes the lot field, rather than the serial
     * field, the target of the scan.
     */
    interface LotSerialScanListener {
        void scan(int position, boolean isLot);
    }

    /**
     * Implemented by onSwipeListener and called from SwipeDeleteTouchHelper with the swiped row's
     * adapter position.
     */
    interface OnSwipeListener {
        void onSwipe(int pos);
    }
}
