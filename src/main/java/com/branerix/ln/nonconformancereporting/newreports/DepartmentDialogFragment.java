/*
 * Shows a titled dialog listing departments that the user can search and pick from, and hands the
 * picked one back to the hosting activity. onCreateDialog takes the full department list from the
 * XMLParser singleton and narrows it through Utils.getDepartmentsList, using the string stored
 * under "bundle_extra_key" in the fragment arguments. It wraps the result in a
 * DepartmentsListAdapter. Typing in the search view runs that adapter's filter. A row tap in
 * onItemClick marks the department checked, passes it to CreateNewNcrActivity.showDeptText and
 * closes the dialog. The arguments must be set before the dialog is built, and the host must be a
 * CreateNewNcrActivity for a pick to be delivered.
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
import com.branerix.ln.nonconformancereporting.settings.Department;

import java.util.ArrayList;

public class DepartmentDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Utils.trackLogThread("department dialog fragment placed");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The view is inflated with no parent because the AlertDialog, not a container, hosts it
        // through setView.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_origins_list, null);
        builder.setView(rootView);
        builder.setTitle(getString(R.string.departments));
        ListView dialogListView = rootView.findViewById(R.id.orderOrigins_list);

        XMLParser parser = XMLParser.getInstance(getContext());
        ArrayList<Department> departmentArrayList = parser.getDepartmentArrayList();

        Bundle bundle = getArguments();
        // getArguments is used without a null check, so callers must set arguments holding this
        // key before showing the fragment.
        ArrayList tempDepartmentArrayList = Utils.getDepartmentsList(bundle.getString("bundle_extra_key"), departmentArrayList);

        Utils.trackLogThread("departments list      " + tempDepartmentArrayList.size());

        final DepartmentsListAdapter departmentsListAdapter = new DepartmentsListAdapter(tempDepartmentArrayList);
        dialogListView.setAdapter(departmentsListAdapter);
        dialogListView.setOnItemClickListener(this);

        SearchView searchView = rootView.findViewById(R.id.dialog_search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                if (departmentsListAdapter != null) {
                    // Both submit and each keystroke rerun the same filter, so the list narrows as
                    // the user types; returning true marks the event as handled.
                    departmentsListAdapter.getFilter().filter(s);
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                if (departmentsListAdapter != null) {
                    departmentsListAdapter.getFilter().filter(s);
                }

                return true;
            }
        });
        
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            DepartmentsListAdapter adapter = (DepartmentsListAdapter) parent.getAdapter();
            Department department = adapter.getItem(position);

            // If the host is not a CreateNewNcrActivity, the cast throws ClassCastException, which
            // the catch below only prints, and the dialog stays open.
            CreateNewNcrActivity createNewNcrActivity = (CreateNewNcrActivity) getActivity();
            department.isChecked = true;
            createNewNcrActivity.showDeptText(department);
            Utils.trackLogThread("selected department  " + department);
            dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
