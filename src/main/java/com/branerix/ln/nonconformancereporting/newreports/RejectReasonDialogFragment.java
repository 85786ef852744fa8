/*
 * Builds a searchable dialog of reject reasons, headed by a "None" entry, and passes the picked
 * reason to the hosting CreateNewNcrActivity. onCreateDialog merges a fresh "None" entry with
 * XMLParser's reject reasons. It chooses which list the RejectReasonAdapter gets from the
 * "bundle_extra_key" and "rr_id" arguments and the activity's isReasonModified flag, then wires
 * the SearchView to the adapter's filter. onItemClick hands the tapped reason to showRejectReason,
 * marks it checked, updates isReasonModified and dismisses. Arguments and a CreateNewNcrActivity
 * host are required; failures in either method are caught and printed.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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

public class RejectReasonDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        Utils.trackLogThread( "reject reason dialog fragment placed");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        try {

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View dialogView = layoutInflater.inflate(R.layout.dialog_origins_list, null);
            builder.setView(dialogView);

            builder.setTitle(getString(R.string.reasons));

            ListView orderOriginsList = dialogView.findViewById(R.id.orderOrigins_list);
            orderOriginsList.setOnItemClickListener(this);

            final ArrayList<RejectReason> addedRejectReasons;
            ArrayList<RejectReason> rejectReasons = new ArrayList<>();
            // The placeholder is created checked on every call and placed first, ahead of the
            // parsed reasons.
            RejectReason reason = new RejectReason();
            reason.isChecked = true;
            reason.rejectReasonID = "None";
            reason.rejectReasonDescription = null;
            rejectReasons.add(reason);
            ArrayList<RejectReason> rReasons = XMLParser.getInstance(getContext()).getRejectReasonArrayList();
            rejectReasons.addAll(rReasons);
            Utils.trackLogThread( "reject reason list      " + rejectReasons.size());

            final RejectReasonAdapter rejectReasonAdapter;
            Bundle bundle = getArguments();
            // In the create_ncr flow, rr_id is consulted only while isReasonModified is true;
            // otherwise the list goes through Utils.resetSelectionRejectReason. Outside
            // create_ncr, rr_id is used whenever it is non-empty. Example: outside create_ncr with
            // rr_id "" the reset path runs.
            if(bundle.getString("bundle_extra_key").equalsIgnoreCase("create_ncr")){
                boolean isReasonsModified = ((CreateNewNcrActivity) getActivity()).isReasonModified;
                if (isReasonsModified) {
                    String rrID = bundle.getString("rr_id");
                    // TextUtils.isEmpty treats a missing rr_id the same as an empty one.
                    if(TextUtils.isEmpty(rrID)){
                        Utils.resetSelectionRejectReason(getContext(), rejectReasons);
                        rejectReasonAdapter = new RejectReasonAdapter(rejectReasons);
                    } else {
                        // In this case the adapter shows the list returned by
                        // Utils.getRejectReasonsList for this id, rather than rejectReasons
                        // itself.
                        addedRejectReasons = Utils.getRejectReasonsList(rrID, rejectReasons);
                        rejectReasonAdapter = new RejectReasonAdapter(addedRejectReasons);
                    }
                } else {
                    Utils.resetSelectionRejectReason(getContext(), rejectReasons);
                    rejectReasonAdapter = new RejectReasonAdapter(rejectReasons);
                }
            } else {
                String rrID = bundle.getString("rr_id");
                if(TextUtils.isEmpty(rrID)){
                    Utils.resetSelectionRejectReason(getContext(), rejectReasons);
                    rejectReasonAdapter = new RejectReasonAdapter(rejectReasons);
                } else {
                    addedRejectReasons = Utils.getRejectReasonsList(rrID, rejectReasons);
                    rejectReasonAdapter = new RejectReasonAdapter(addedRejectReasons);
                }
            }
            // The adapter variable is final and assigned exactly once on each branch above, which
            // lets the search listener below capture it.
            orderOriginsList.setAdapter(rejectReasonAdapter);

            SearchView searchView = dialogView.findViewById(R.id.dialog_search_view);
            // Both submitting and every text change run the filter, so the list narrows while
            // typing. Returning true marks each event as handled by this listener.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    rejectReasonAdapter.getFilter().filter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    rejectReasonAdapter.getFilter().filter(newText);
                    return true;
                }
            });

            // Cancel only dismisses; the activity's shown reason and its isReasonModified flag
            // stay as they were.
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure inside the try still yields a dialog built from whatever the builder received
        // before it.
        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        try {
            // The adapter reads its filtered list, so position i is the item as shown after any
            // search, not its index in the full list.
            RejectReasonAdapter orderOriginsAdapter = (RejectReasonAdapter) adapterView.getAdapter();
            final RejectReason selectedRejectReason = orderOriginsAdapter.getItem(i);
            CreateNewNcrActivity createNcrActivity = (CreateNewNcrActivity) getActivity();
            // showRejectReason is called before isChecked is set on the same object.
            createNcrActivity.showRejectReason(selectedRejectReason);
            selectedRejectReason.isChecked = true;
            Utils.trackLogThread("selected reject reason      " + selectedRejectReason);
            // A pick in the create_ncr flow sets isReasonModified, so a later create_ncr opening
            // uses rr_id; a pick from any other flow clears the flag.
            if (getArguments().getString("bundle_extra_key").equalsIgnoreCase("create_ncr")) {
                createNcrActivity.isReasonModified = true;
            } else {
                createNcrActivity.isReasonModified = false;
            }
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
