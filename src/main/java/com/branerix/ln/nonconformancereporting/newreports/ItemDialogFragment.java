/*
 * Builds a dialog listing items that the user can search and pick from, and returns the picked
 * item to the hosting activity. onCreateDialog gets the full item list from the XMLParser
 * singleton and narrows it through Utils.getItemssList, using the string under "bundle_extra_key"
 * in the arguments. It shows the result through an ItemsAdapter whose filter is driven by the
 * search view. onItemClick marks the tapped item checked, hands it to
 * CreateNewNcrActivity.showItemsText and dismisses the dialog.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;

import java.util.ArrayList;

public class ItemDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Utils.trackLogThread("items dialog fragment placed");

        // The builder is declared outside the try so the dialog can still be created after the
        // catch. Setup errors raised once the builder exists are printed, and whatever was
        // configured before them is shown.
        AlertDialog.Builder builder = null;
        try {
            builder = new AlertDialog.Builder(getContext());
            // The view is inflated without a parent because the AlertDialog hosts it through
            // setView.
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_origins_list, null);
            builder.setView(rootView);
            builder.setTitle(getString(R.string.items));
            ListView dialogListView = rootView.findViewById(R.id.orderOrigins_list);

            XMLParser parser = XMLParser.getInstance(getContext());
            ArrayList<Item> itemArrayList = parser.getItemArrayList();

            Bundle bundle = getArguments();
            ArrayList tempItemsArrayList = Utils.getItemssList(bundle.getString("bundle_extra_key"), itemArrayList);

            Utils.trackLogThread("items list      " + tempItemsArrayList.size());

            final ItemsAdapter itemsAdapter = new ItemsAdapter(tempItemsArrayList);
            dialogListView.setAdapter(itemsAdapter);
            dialogListView.setOnItemClickListener(this);

            SearchView searchView = rootView.findViewById(R.id.dialog_search_view);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {

                    // Submitting and each text change both refilter, so the list narrows as the
                    // user types.
                    itemsAdapter.getFilter().filter(s);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {

                    itemsAdapter.getFilter().filter(s);
                    return true;
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            ItemsAdapter adapter = (ItemsAdapter) parent.getAdapter();
            Item item = adapter.getItem(position);

            // The host must be a CreateNewNcrActivity; otherwise the cast throws, the catch just
            // prints it, and the dialog stays open.
            CreateNewNcrActivity createNewNcrActivity = (CreateNewNcrActivity) getActivity();
            item.isChecked = true;
            createNewNcrActivity.showItemsText(item);
            Utils.trackLogThread("selected item  " + item);
            dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
