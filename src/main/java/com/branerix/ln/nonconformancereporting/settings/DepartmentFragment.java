/*
 * Lists departments from XMLParser beneath a built "All departments" row and keeps the
 * multi-select choice in the host SettingsSetupActivity's settingsInfo.departments. An empty saved
 * list stands for all departments. Tapping the All row clears the list and rebuilds the rows, and
 * unchecking the last single department rebuilds them too. The host is only known from
 * onActivityCreated, which runs the first loadList, and applyFilter forwards search text to the
 * current adapter.
 */
package com.branerix.ln.nonconformancereporting.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.views.SettingsListView;

import java.util.ArrayList;
import java.util.Iterator;

public class DepartmentFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private TextView noWorkCenters;
    private SettingsListView listView;
    private DepartmentsAdapter departmentsAdapter;
    private SettingsSetupActivity settingsSetupActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With fewer than eight departments the fragment offers no options menu, so no search box.
        if (XMLParser.getInstance(settingsSetupActivity).getDepartments().size() < 8)
            setHasOptionsMenu(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_multi_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        noWorkCenters = (TextView) view.findViewById(R.id.noWarehouse_WorkcenterText);
        listView = (SettingsListView) view.findViewById(R.id.list);
        // The fragment handles row taps itself through onItemClick.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Takes the adapter from the list view so the position indexes the rows currently shown,
        // including after filtering.
        DepartmentsAdapter departmentsAdapter = (DepartmentsAdapter) parent.getAdapter();

        try {
            Department item = departmentsAdapter.getAdapterList().get(position);
            // The All row is recognised by both its ID and description matching the resource
            // strings, ignoring case.
            if (item.deptId.equalsIgnoreCase(getString(R.string.all)) && item.deptDesc.equalsIgnoreCase(getString(R.string.allDepartments))) {
                item.isChecked = true;
                // An empty saved list is how "all" is stored. loadList then builds a fresh
                // adapter, so every other row shows unchecked.
                settingsSetupActivity.settingsInfo.departments.clear();
                loadList();
            } else {

                // Walks the full list, so the All row is unchecked even when a filter hides it.
                for (Department department : departmentsAdapter.getTempList()) {
                    if (department.deptId.equalsIgnoreCase(getString(R.string.all)) && department.deptDesc.equalsIgnoreCase(getString(R.string.allDepartments))) {
                        department.isChecked = false;
                    }
                }

                // Toggles the tapped department's flag, which the adapter last set from the saved
                // list.
                if (item.isChecked) {
                    item.isChecked = false;
                } else {
                    item.isChecked = true;
                }

                if (item.isChecked) {
                    // Utils.isDeptAlreadySaved keeps the same department from being saved twice.
                    if (!Utils.isDeptAlreadySaved(item, settingsSetupActivity.settingsInfo.departments))
                        settingsSetupActivity.settingsInfo.departments.add(item);
                } else {
                    removeFromList(item);
                }

                departmentsAdapter.notifyDataSetChanged();
                // Unchecking the last department falls back to All. For example, checking D1 and
                // then unchecking it empties the list, and the rebuilt rows show only All as
                // checked.
                if (settingsSetupActivity.settingsInfo.departments.isEmpty()) {
                    loadList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first saved entry whose ID matches ignoring case, then stops.
     */
    private void removeFromList(Department workArea) {
        Iterator<Department> iterator = settingsSetupActivity.settingsInfo.departments.iterator();

        while (iterator.hasNext()) {
            Department item = iterator.next();
            if (workArea.deptId.equalsIgnoreCase(item.deptId)) {
                iterator.remove();
                break;
            }
        }
    }

    public void loadList() {
        try {
            // Departments are read from XMLParser on each call, so a rebuild reflects its current
            // list.
            if (XMLParser.getInstance(settingsSetupActivity).getDepartments().size() > 0) {
                listView.setVisibility(View.VISIBLE);
                noWorkCenters.setVisibility(View.GONE);
                ArrayList<Department> departments = XMLParser.getInstance(settingsSetupActivity).getDepartments();
                ArrayList<Department> departmentArrayList = new ArrayList<>();
                // The All row is built at index 0, already checked, ahead of the parsed
                // departments.
                Department department = new Department();
                department.deptId = getString(R.string.all);
                department.deptDesc = getString(R.string.allDepartments);
                department.isChecked = true;
                departmentArrayList.add(department);
                departmentArrayList.addAll(departments);

                // The saved list is passed by reference, so additions and removals in onItemClick
                // show on the next redraw.
                departmentsAdapter = new DepartmentsAdapter(departmentArrayList, settingsSetupActivity.settingsInfo.departments);
                listView.setAdapter(departmentsAdapter);

                Utils.trackLogThread("Departments list " + departmentArrayList.size());

            } else {
                listView.setVisibility(View.GONE);
                noWorkCenters.setVisibility(View.VISIBLE);
                // The message is fixed text rather than a string resource.
                noWorkCenters.setText("No Departments Found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Utils.trackLogThread("Departments fragment placed");
        // The host must be a SettingsSetupActivity, or the cast throws ClassCastException.
        settingsSetupActivity = (SettingsSetupActivity) getActivity();
        if (settingsSetupActivity != null)
            loadList();
    }

    @Override
    void applyFilter(String query) {
        if (departmentsAdapter != null) {
            departmentsAdapter.getFilter().filter(query);
        }
    }


}
