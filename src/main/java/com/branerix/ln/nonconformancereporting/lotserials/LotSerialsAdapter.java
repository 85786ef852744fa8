/*
 * Binds editable lot/serial rows of an NCR to a RecyclerView and keeps the model in step with user
 * input. Each NCLotSerials fills a row of serial, lot and quantity fields with two scan buttons,
 * and per-field text watchers write edits back into the same object. Which fields are enabled
 * depends on whether the item is lot-controlled, serialized or both, read from the bundle
 * according to the edit or create mode. Removed rows are marked "delete" and moved to deletedList,
 * so the caller can read current and deleted rows separately. Scan buttons pass the row position
 * to the fragment's listener.
 */
package com.branerix.ln.nonconformancereporting.lotserials;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.newreports.Item;
import com.branerix.ln.nonconformancereporting.newreports.NCLotSerials;
import com.branerix.ln.nonconformancereporting.reports.NCR;

import java.util.ArrayList;

public class LotSerialsAdapter extends RecyclerView.Adapter<LotSerialsAdapter.ViewHolder> {

    /**
     * Rows currently shown; indexes here are the positions stored in each row's view tags.
     */
    private ArrayList<NCLotSerials> list = new ArrayList<>();
    /**
     * Rows the user removed, kept with state "delete" so the caller can still see them after they
     * leave the visible list.
     */
    private ArrayList<NCLotSerials> deletedList = new ArrayList<>();
    /**
     * Supplies "bundle_extra_key" ("edit_ncr" or "create_ncr"), "bundle_ncr" and, when creating,
     * "bundle_item"; it is read on every bind and in addNewRow.
     */
    private Bundle bundle;
    private LotSerialsFragment.LotSerialScanListener lotSerialScanListener;
    /**
     * Taken from the parent in onCreateViewHolder and used to load the scan button drawables.
     */
    private Context context;

    LotSerialsAdapter(Bundle bundle,ArrayList<NCLotSerials> list) {
        this.bundle = bundle;
        // Rows are copied into the adapter's own list, so adding or removing rows does not change
        // the caller's list, though both lists refer to the same objects.
        this.list.addAll(list);
    }
    private static final String TAG = "LotSerialsAdapter";

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        context= parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_adapter_lot_serial_entry
                        ,parent, false);
        Log.d(TAG, "onCreateViewHolder:");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.updateItem(list.get(position),position);
        Log.d(TAG, "onBindViewHolder:"+position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only for the same position.
        return position;
    }

    void setOnScanListener(final LotSerialsFragment.LotSerialScanListener lotSerialScanListener) {
        this.lotSerialScanListener = lotSerialScanListener;
    }

    /**
     * Requires "bundle_ncr" in the bundle; the new row takes that NCR's ncrId.
     */
    void addNewRow(){
        NCLotSerials ncLotSerials = new NCLotSerials();
        ncLotSerials.ncrId=((NCR)(bundle.getParcelable("bundle_ncr"))).ncrId;
        list.add(ncLotSerials);
        // The new row is always last, e.g. with 3 rows the list grows to 4 and index 3 is
        // announced.
        notifyItemInserted(list.size()-1);
    }

    public NCLotSerials getItem(int position){
        return list.get(position);
    }

    /**
     * An out-of-range position is caught by the try, and nothing is marked or moved.
     */
    void removeItem(int position){
        try {
            NCLotSerials lotSerial = list.get(position);
            lotSerial.state="delete";
            deletedList.add(lotSerial);
            list.remove(position);
            notifyItemRemoved(position);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    ArrayList<NCLotSerials> getAdapterList(){
        return list;
    }
    ArrayList<NCLotSerials> getDeletedList(){
        return deletedList;
    }



    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageButton serialScan, lotScan;
        private EditText quantity;
        private EditText serialTextInput,lotTextInput;
        LinearLayout foregroundLayout;
        LinearLayout backgroundLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            serialScan = itemView.findViewById(R.id.adapter_serial_scan);
            lotScan = itemView.findViewById(R.id.adapter_lot_scan);
            quantity = itemView.findViewById(R.id.adapter_lot_serial_quantity_edit_text);
            serialTextInput = itemView.findViewById(R.id.adapter_serial_number_edit_text);
            lotTextInput = itemView.findViewById(R.id.adapter_lot_number_edit_text);
            foregroundLayout=itemView.findViewById(R.id.adapter_view_foreground);
            backgroundLayout=itemView.findViewById(R.id.adapter_view_background);

        }

        /**
         * Every view gets the row position as its tag before the watchers are attached, because
         * each watcher finds its model through that tag.
         */
        private void updateItem(NCLotSerials item, int pos) {
            try {
                serialTextInput.setText(item.serial);
                lotTextInput.setText(item.lot);
                quantity.setText(item.lotValue);

                serialScan.setOnClickListener(this);
                lotScan.setOnClickListener(this);

                serialScan.setTag(pos);
                lotScan.setTag(pos);
                quantity.setTag(pos);
                serialTextInput.setTag(pos);
                lotTextInput.setTag(pos);

                initTextWatcher();
                boolean lotControlled=false,srlControlled=false;
                // Edit mode reads the flags from the NCR, and create mode compares the Item
                // indicators to "yes", ignoring case. Any other mode leaves both flags false.
                if(bundle.getString("bundle_extra_key").equalsIgnoreCase("edit_ncr")){
                    NCR ncr =bundle.getParcelable("bundle_ncr");
                    lotControlled=ncr.isItemIsLotControlled;
                    srlControlled=ncr.isItemIsSerialized;
                }else  if(bundle.getString("bundle_extra_key").equalsIgnoreCase("create_ncr")){
                    Item ncr =bundle.getParcelable("bundle_item");
                    lotControlled=ncr.isLotControlIndicator.equalsIgnoreCase("yes");
                    srlControlled=ncr.isSerialControlIndicator.equalsIgnoreCase("yes");
                }




                // An item that is both lot-controlled and serialized can use every field and both
                // scanners.
                if(lotControlled && srlControlled) {
                    serialScan.setEnabled(true);
                    lotScan.setEnabled(true);
                    quantity.setEnabled(true);
                    lotScan.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.barcoding));
                    serialScan.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.barcoding));
                    serialTextInput.setEnabled(true);
                    lotTextInput.setEnabled(true);

                }else{
                    // Lot-only items keep quantity editable and turn off the serial field and its
                    // scanner.
                    if(lotControlled) {
                        lotScan.setEnabled(true);
                        quantity.setEnabled(true);
                        lotScan.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.barcoding));
                        lotTextInput.setEnabled(true);
                        serialScan.setEnabled(false);
                        serialScan.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.disable_barcoding));
                        serialTextInput.setEnabled(false);
                    }
                    // Serial-only items have quantity fixed at "1". The setText call fires the
                    // quantity watcher, so lotValue also becomes "1". When neither flag is set, no
                    // branch runs and the views keep their previous enabled state.
                    if(srlControlled) {
                        serialScan.setEnabled(true);
                        quantity.setEnabled(false);
                        quantity.setText("1");
                        serialScan.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.barcoding));
                        serialTextInput.setEnabled(true);
                        lotScan.setEnabled(false);
                        lotScan.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.disable_barcoding));
                        lotTextInput.setEnabled(false);

                    }
                }

            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        private void initTextWatcher() {
            serialTextInput.addTextChangedListener(new CommonTextWatcher(serialTextInput));
            lotTextInput.addTextChangedListener(new CommonTextWatcher(lotTextInput));
            quantity.addTextChangedListener(new CommonTextWatcher(quantity));
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.adapter_lot_scan:
                    if (lotSerialScanListener != null) {
                        // The tag holds the position from the last bind. true means the lot
                        // scanner and false the serial scanner.
                        lotSerialScanListener.scan((Integer) lotScan.getTag(), true);
                    }
                    break;
                case R.id.adapter_serial_scan:
                    if (lotSerialScanListener != null) {
                        lotSerialScanListener.scan((Integer) serialScan.getTag(), false);
                    }
                    break;
            }
        }
    }

    /**
     * Writes one field's text into the model row found through the field's tag, choosing lot,
     * serial or lotValue by the view id.
     */
    private class CommonTextWatcher implements TextWatcher {
        private EditText editText;

        private CommonTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                NCLotSerials item = getItem((int) editText.getTag());
                // Only a focused field marks an "existing" row as "change", so text set while
                // binding does not flag it. Rows in any other state keep their state.
                if (editText.isFocused() && item.state.equalsIgnoreCase("existing"))
                    item.state="change";

                switch (editText.getId()) {
                    case R.id.adapter_lot_number_edit_text:
                        // Values are trimmed before they are stored, e.g. " A12 " becomes "A12".
                        item.lot = s.toString().trim();
                        break;
                    case R.id.adapter_serial_number_edit_text:
                        item.serial = s.toString().trim();
                        break;
                    case R.id.adapter_lot_serial_quantity_edit_text:
                        item.lotValue = s.toString().trim();
                        break;
                }

                Log.d(TAG, "onTextChanged: "+(Integer) editText.getTag()+item.toString());
            } catch(Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
