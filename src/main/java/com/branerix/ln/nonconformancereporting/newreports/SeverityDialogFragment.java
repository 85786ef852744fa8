/*
 * Shows a single-choice list of severities in an alert dialog and reports the tapped one back to
 * its host, which must be a CreateNewNcrActivity. onCreateDialog builds the list as a fixed 'None'
 * entry followed by the severities from XMLParser. It then picks which list to show from the
 * arguments and the host's isSevModified flag. onItemClick marks the chosen Severity, hands it to
 * the host and updates that flag. The arguments must carry 'bundle_extra_key' and may carry
 * 'sev_id'.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;

import java.util.ArrayList;

public class SeverityDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Utils.trackLogThread("severity dialog fragment placed");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Any exception below is only printed, and the dialog is still created from whatever the
        // builder holds at that point.
        try {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_origins_list, null);
            ((View) view.findViewById(R.id.dialog_search_view)).setVisibility(View.GONE);
            builder.setView(view);
            String dialogTitle = getString(R.string.severities);
            // Set Dialog Title
            builder.setTitle(dialogTitle);

            ListView listView = view.findViewById(R.id.orderOrigins_list);

            ArrayList<Severity> severityArrayList = new ArrayList<>();

            // The 'None' entry always sits at position 0 and starts checked; SeverityAdapter hides
            // its null description.
            Severity noneSeverity =  new Severity();
            noneSeverity.isChecked = true;
            noneSeverity.severityID = "None";
            noneSeverity.severityDescription= null;
            severityArrayList.add(noneSeverity);

            severityArrayList.addAll(XMLParser.getInstance(getContext()).getSeverityArrayList());

            Utils.trackLogThread("severity " + " list      " + severityArrayList.size());

            Bundle bundle = getArguments();

            SeverityAdapter severityAdapter;

            // Only the 'create_ncr' caller consults the host's isSevModified flag: while that flag
            // is false, any 'sev_id' argument is ignored and the full list goes through
            // Utils.resetSelectionSev.
            if (bundle.getString("bundle_extra_key").equalsIgnoreCase("create_ncr")) {
                if (((CreateNewNcrActivity) getActivity()).isSevModified) {
                    String sevID = bundle.getString("sev_id");
                    // An empty or missing sev_id falls back to the full list; otherwise the list
                    // shown is the one Utils.getSeverityList returns for that ID.
                    if (TextUtils.isEmpty(sevID)) {
                        Utils.resetSelectionSev(getContext(), severityArrayList);
                        severityAdapter = new SeverityAdapter(severityArrayList);
                    } else {
                        ArrayList<Severity> temp = Utils.getSeverityList(sevID, severityArrayList);
                        severityAdapter = new SeverityAdapter(temp);
                    }
                } else {
                    Utils.resetSelectionSev(getContext(), severityArrayList);
                    severityAdapter = new SeverityAdapter(severityArrayList);
                }
            } else {
                // Every other caller uses 'sev_id' directly, whatever the host's flag holds.
                String sevID = bundle.getString("sev_id");
                if (TextUtils.isEmpty(sevID)) {
                    Utils.resetSelectionSev(getContext(), severityArrayList);
                    severityAdapter = new SeverityAdapter(severityArrayList);
                } else {
                    ArrayList<Severity> temp = Utils.getSeverityList(sevID, severityArrayList);
                    severityAdapter = new SeverityAdapter(temp);
                }
            }

            listView.setAdapter(severityAdapter);
            listView.setOnItemClickListener(this);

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

            // The item comes from the adapter the list view holds, so position indexes whichever
            // list onCreateDialog chose.
            SeverityAdapter severityAdapter = (SeverityAdapter) adapterView.getAdapter();
            Severity severity = severityAdapter.getItem(position);

            // The flag is set on the Severity object itself before the host receives it; the cast
            // below requires the host to be a CreateNewNcrActivity, else the exception is printed
            // and the dialog stays open.
            severity.isChecked = true;
            CreateNewNcrActivity activity = (CreateNewNcrActivity) getActivity();
            activity.showSeverity(severity);

            // track log
            String message = "selected " + " severity      " + severity;
            Utils.trackLogThread(message);
            Bundle bundle = getArguments();
            // The flag ends true only after a pick in 'create_ncr' mode, so the next create_ncr
            // dialog then honours 'sev_id'; a pick from any other caller clears it.
            if (bundle.getString("bundle_extra_key").equalsIgnoreCase("create_ncr")) {
                activity.isSevModified = true;
            } else {
                activity.isSevModified = false;
            }

            dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
