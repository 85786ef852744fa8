/*
 * Shows a dialog of non-conformance origins to pick from and reports the pick to the hosting
 * CreateNewNcrActivity. onCreateDialog loads origins from the XMLParser singleton and clears every
 * checked flag. It then picks which list to show from the "bundle_extra_key" and "origin_id"
 * arguments and the activity's isOriginModified flag. onItemClick marks the tapped origin and
 * passes it to showOriginText. It sets isOriginModified to true in "create_ncr" mode and false
 * otherwise, which steers the list choice the next time the dialog opens in that mode.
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
import androidx.fragment.app.DialogFragment;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.settings.NCOrigin;

import java.util.ArrayList;

public class NCOriginsDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Utils.trackLogThread("origins dialog fragment placed");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        try {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_origins_list, null);
            builder.setView(rootView);
            builder.setTitle(R.string.origins);
            ListView dialogListView = rootView.findViewById(R.id.orderOrigins_list);

            XMLParser parser = XMLParser.getInstance(getContext());
            ArrayList<NCOrigin> ncOriginArrayList = parser.getOrigins();
            Utils.trackLogThread("origins list      " + ncOriginArrayList.size());

            // Every flag is cleared first so that only the lists built below decide which origin
            // shows a tick.
            for(NCOrigin ncOrigin: ncOriginArrayList) {
                ncOrigin.isChecked = false;
            }

            NCOriginsDialogAdapter ncOriginsDialogAdapter;
            Bundle bundle = getArguments();
            // The mode is matched ignoring case; a missing key throws inside the try, and the
            // dialog is then created without an adapter.
            if(bundle.getString("bundle_extra_key").equalsIgnoreCase("create_ncr")) {

                CreateNewNcrActivity createNewNcrActivity = (CreateNewNcrActivity) getActivity();
                // After an origin has been picked in create mode, the list is narrowed by the
                // stored origin id; otherwise Utils.resetSelection runs on the full list before it
                // is shown.
                if(createNewNcrActivity.isOriginModified) {
                    ArrayList<NCOrigin> tempOriginArrayList = Utils.getOriginsList(bundle.getString("origin_id"), ncOriginArrayList);
                    ncOriginsDialogAdapter = new NCOriginsDialogAdapter(tempOriginArrayList);
                } else {
                    Utils.resetSelection(ncOriginArrayList, getActivity());
                    ncOriginsDialogAdapter = new NCOriginsDialogAdapter(ncOriginArrayList);
                }

            } else {

                ArrayList<NCOrigin> tempOriginArrayList = Utils.getOriginsList(bundle.getString("origin_id"), ncOriginArrayList);
                ncOriginsDialogAdapter = new NCOriginsDialogAdapter(tempOriginArrayList);
            }

            dialogListView.setAdapter(ncOriginsDialogAdapter);
            dialogListView.setOnItemClickListener(this);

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

        NCOriginsDialogAdapter adapter = (NCOriginsDialogAdapter) parent.getAdapter();
        NCOrigin ncOrigin = adapter.getItem(position);

        CreateNewNcrActivity createNewNcrActivity = (CreateNewNcrActivity) getActivity();
        ncOrigin.isChecked = true;
        createNewNcrActivity.showOriginText(ncOrigin);
        Utils.trackLogThread("selected origin     " + ncOrigin);

        // Only create-mode picks set the flag, so a pick from any other mode makes the next
        // create-mode opening use the full list again.
        if(getArguments().getString("bundle_extra_key").equalsIgnoreCase("create_ncr")) {
            createNewNcrActivity.isOriginModified = true;
        } else {
            createNewNcrActivity.isOriginModified = false;
        }

        dismiss();
    }
}
