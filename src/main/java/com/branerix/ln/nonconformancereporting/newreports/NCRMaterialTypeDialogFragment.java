/*
 * Builds a picker dialog of material types, headed by a "None" entry, and hands the chosen entry
 * to the hosting CreateNewNcrActivity. onCreateDialog merges a fresh "None" entry with XMLParser's
 * material types. It then chooses which list the adapter gets from the "bundle_extra_key" and
 * "type_id" arguments and the activity's isTypeModified flag. onItemClick passes the tapped item
 * to the activity's showType, marks it checked, updates isTypeModified and closes the dialog. The
 * fragment needs arguments with "bundle_extra_key" set and a CreateNewNcrActivity host; otherwise
 * a lookup or cast throws, and the exception is caught and printed.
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

import androidx.fragment.app.DialogFragment;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;

import java.util.ArrayList;

public class NCRMaterialTypeDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        Utils.trackLogThread("material type  dialog fragment placed");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        try {

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View dialogView = layoutInflater.inflate(R.layout.dialog_origins_list, null);
            builder.setView(dialogView);

            builder.setTitle(getString(R.string.materialTypes));

            ListView materialTypesList = dialogView.findViewById(R.id.orderOrigins_list);
            materialTypesList.setOnItemClickListener(this);
            // The search field of the shared dialog_origins_list layout is hidden because
            // NCRMaterialTypeAdapter has no filter to drive.
            dialogView.findViewById(R.id.dialog_search_view).setVisibility(View.GONE);
            final ArrayList<NCRMaterialType> materialTypeArrayList;
            ArrayList<NCRMaterialType> noneMaterialType = new ArrayList<>();
            // The placeholder is created and marked checked on every call, and it sits at position
            // 0 ahead of the parsed types.
            NCRMaterialType mtypeNone = new NCRMaterialType();
            mtypeNone.isChecked = true;
            mtypeNone.ncrtypeid = "None";
            mtypeNone.ncrtypedescription = null;
            noneMaterialType.add(mtypeNone);
            ArrayList<NCRMaterialType> ncrMaterialTypes = XMLParser.getInstance(getContext()).getNcrMaterialTypeArrayList();
            noneMaterialType.addAll(ncrMaterialTypes);
            Utils.trackLogThread("material types list      " + noneMaterialType.size());

            final NCRMaterialTypeAdapter ncrMaterialTypeAdapter;
            Bundle bundle = getArguments();
            // In the create_ncr flow, type_id is consulted only while the activity's
            // isTypeModified is true; otherwise the list goes through
            // Utils.resetSelectionMaterialType. In any other flow, type_id is used whenever it is
            // non-empty. Example: create_ncr with isTypeModified false and type_id set still takes
            // the reset path and ignores type_id.
            if (bundle.getString("bundle_extra_key").equalsIgnoreCase("create_ncr")) {
                boolean isTypeModified = ((CreateNewNcrActivity) getActivity()).isTypeModified;
                if (isTypeModified) {
                    String typeID = bundle.getString("type_id");
                    // TextUtils.isEmpty treats null and "" alike, so a missing type_id takes the
                    // same path as a blank one.
                    if (TextUtils.isEmpty(typeID)) {
                        Utils.resetSelectionMaterialType(getContext(), noneMaterialType);
                        ncrMaterialTypeAdapter = new NCRMaterialTypeAdapter(noneMaterialType);
                    } else {
                        // In this case the adapter shows the list returned by
                        // Utils.getNCRMaterialTypeList for this id, not noneMaterialType itself.
                        materialTypeArrayList = Utils.getNCRMaterialTypeList(typeID, noneMaterialType);
                        ncrMaterialTypeAdapter = new NCRMaterialTypeAdapter(materialTypeArrayList);
                    }
                } else {
                    Utils.resetSelectionMaterialType(getContext(), noneMaterialType);
                    ncrMaterialTypeAdapter = new NCRMaterialTypeAdapter(noneMaterialType);
                }
            } else {
                String typeID = bundle.getString("type_id");
                if (TextUtils.isEmpty(typeID)) {
                    Utils.resetSelectionMaterialType(getContext(), noneMaterialType);
                    ncrMaterialTypeAdapter = new NCRMaterialTypeAdapter(noneMaterialType);
                } else {
                    materialTypeArrayList = Utils.getNCRMaterialTypeList(typeID, noneMaterialType);
                    ncrMaterialTypeAdapter = new NCRMaterialTypeAdapter(materialTypeArrayList);
                }
            }
            materialTypesList.setAdapter(ncrMaterialTypeAdapter);

            // Cancel only dismisses, leaving the activity's shown type and its isTypeModified flag
            // unchanged.
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If any step in the try block throws, the builder is still turned into a dialog from
        // whatever was set on it before the failure.
        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        try {
            NCRMaterialTypeAdapter orderOriginsAdapter = (NCRMaterialTypeAdapter) adapterView.getAdapter();
            final NCRMaterialType selectedMaterialType = orderOriginsAdapter.getItem(i);
            CreateNewNcrActivity createNcrActivity = (CreateNewNcrActivity) getActivity();
            // showType is called before isChecked is set on the same object.
            createNcrActivity.showType(selectedMaterialType);
            selectedMaterialType.isChecked = true;
            Utils.trackLogThread("selected material type       " + selectedMaterialType);
            // A pick in the create_ncr flow sets isTypeModified, so a later create_ncr opening
            // uses type_id instead of the reset path. A pick from any other flow clears the flag.
            if (getArguments().getString("bundle_extra_key").equalsIgnoreCase("create_ncr")) {
                createNcrActivity.isTypeModified = true;
            } else {
                createNcrActivity.isTypeModified = false;
            }
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
