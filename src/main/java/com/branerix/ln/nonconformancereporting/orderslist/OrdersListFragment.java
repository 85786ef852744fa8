/*
 * A dialog that lists the OriginOrders passed in its arguments and lets the user pick one. A
 * search view filters the adapter on every keystroke and on submit. Tapping a row passes that
 * order to the hosting CreateNewNcrActivity and then dismisses the dialog. If building the dialog
 * throws, the default DialogFragment dialog is returned instead.
 */
package com.branerix.ln.nonconformancereporting.orderslist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.NCConstants;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.newreports.CreateNewNcrActivity;

import java.util.ArrayList;

public class OrdersListFragment extends DialogFragment implements NCConstants, AdapterView.OnItemClickListener {


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        try{
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_orders_list,null);
            Utils.trackLogThread("Orders list fragment placed");
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.orders));
            builder.setView(dialogView);

            ListView listView = dialogView.findViewById(R.id.orders_list);
            listView.setOnItemClickListener(this);

            dialogView.findViewById(R.id.orders_header).setVisibility(View.VISIBLE);

            // Requires the list under bundle_extra_orders_list; a missing argument bundle or list
            // throws, and the catch falls back to the default dialog.
            ArrayList<OriginOrder> orders = getArguments().getParcelableArrayList("bundle_extra_orders_list");
            OriginOrdersAdapter adapter = new OriginOrdersAdapter(orders);
            listView.setAdapter(adapter);

            Utils.trackLogThread("orders list size "+orders.size());

            SearchView searchView = dialogView.findViewById(R.id.dialog_search_view);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                        adapter.getFilter().filter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filtering runs asynchronously through the adapter's Filter, so the list
                    // updates when publishResults runs, not when this returns.
                    adapter.getFilter().filter(newText);
                    return true;
                }
            });

            // The handler has an empty body; AlertDialog already dismisses the dialog when any of
            // its buttons is pressed.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });

            return builder.create();
        }catch (Exception e){
            e.printStackTrace();
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The adapter from parent holds the filtered list, so position indexes the rows on
            // screen; reading from the unfiltered orders would return the wrong order after a
            // search.
            OriginOrder order = ((OriginOrdersAdapter)parent.getAdapter()).getItem(position);
            ((CreateNewNcrActivity)getActivity()).showOrderText(order);
            Utils.trackLogThread("clicked order"+order);
            dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
