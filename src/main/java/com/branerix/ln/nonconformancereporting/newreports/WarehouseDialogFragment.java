/*
 * Shows a searchable list of warehouses in an alert dialog and passes the tapped one to its host,
 * which must be a CreateNewNcrActivity. onCreateDialog narrows XMLParser's warehouse list through
 * Utils.getWarehouseList using the 'bundle_extra_key' argument. It then binds the result to a
 * WarehouseListDialogAdapter and wires the search box to that adapter's filter. onItemClick reads
 * the tapped row back from the adapter, marks it and closes the dialog.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.settings.Warehouse;

import java.util.ArrayList;

public class WarehouseDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Utils.trackLogThread("warehouse dialog fragment placed");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Any exception here is only printed, and the dialog is still created from whatever the
        // builder already holds.
        try {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_origins_list, null);
            builder.setView(view);
            // Set Dialog Title
            builder.setTitle(R.string.warehouses);
            ListView listView = view.findViewById(R.id.orderOrigins_list);

            ArrayList<Warehouse> warehouses = XMLParser.getInstance(getContext()).getWarehouseArrayList();

            // The arguments must be set, since getArguments() is dereferenced here; a missing
            // bundle throws and lands in the catch below.
            ArrayList<Warehouse> temp = Utils.getWarehouseList(getArguments().getString("bundle_extra_key"), warehouses);
            Utils.trackLogThread("warehouse " + " list      " + temp.size());

            WarehouseListDialogAdapter warehouseListAdapter = new WarehouseListDialogAdapter(temp);

            listView.setAdapter(warehouseListAdapter);

            listView.setOnItemClickListener(this);

            SearchView searchView = view.findViewById(R.id.dialog_search_view);

            // Both submitting and typing re-run the filter, so the list narrows on every
            // keystroke, and an empty query restores the full subset.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    warehouseListAdapter.getFilter().filter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    warehouseListAdapter.getFilter().filter(newText);
                    return true;
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        try {
            WarehouseListDialogAdapter warehouseListDialogAdapter = (WarehouseListDialogAdapter) adapterView.getAdapter();

            // getItem reads the adapter's current, possibly filtered, list, so a tap after
            // searching returns the row actually shown at that position.
            Warehouse warehouse = warehouseListDialogAdapter.getItem(position);

            CreateNewNcrActivity createReportActivity = (CreateNewNcrActivity) getActivity();

            // The mark is set on the Warehouse object before the host receives it; if the host is
            // not a CreateNewNcrActivity the cast fails, the exception is printed and dismiss is
            // skipped.
            warehouse.isChecked = true;
            createReportActivity.showWarehouseText(warehouse);

            // track log
            String message = "selected " + " warehouse      " + warehouse;
            Utils.trackLogThread(message);

            dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
