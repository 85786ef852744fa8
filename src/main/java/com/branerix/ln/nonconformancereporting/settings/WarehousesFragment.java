/*
 * Lets the user pick several warehouses for the chosen site from a list headed by an "All
 * Warehouses" entry. The selection lives in settingsInfo.warehouses, and the same list object is
 * handed to the adapter as its checked list, so an empty selection is shown as All ticked. Tapping
 * All clears the selection and rebuilds the list. Tapping another entry toggles it in or out of
 * the selection, and when the last one is removed, the list is rebuilt to show All again.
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

public class WarehousesFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private TextView noWareHouses;
    private SettingsListView listView;

    private WarehousesAdapter warehousesAdapter;
    private SettingsSetupActivity settingsSetupActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Warehouse> list = XMLParser.getInstance(settingsSetupActivity).getWarehouses();
        // Fewer than 8 warehouses makes search unnecessary, so the fragment contributes no options
        // menu.
        if (list.size() < 8) {
            // Disable the menu Search when List size is lesser with less items
            setHasOptionsMenu(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_multi_select, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        noWareHouses = (TextView) view.findViewById(R.id.noWarehouse_WorkcenterText);
        listView = (SettingsListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }

    @Override
    void applyFilter(String query) {
        if (warehousesAdapter != null) {
            warehousesAdapter.getFilter().filter(query);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Utils.trackLogThread("Warehouse Fragment Placed");
        // The activity reference must be set here before loadList, because loadList reads the
        // parser and the settings through it.
        settingsSetupActivity = ((SettingsSetupActivity)getActivity());
        if (settingsSetupActivity != null) {
            loadList();
        }
    }


    private void loadList() {
        // With no parsed warehouses, the list is hidden and the no-warehouses text is shown
        // instead.
        if (XMLParser.getInstance(settingsSetupActivity).getWarehouses().size() > 0) {
            listView.setVisibility(View.VISIBLE);
            noWareHouses.setVisibility(View.GONE);
            ArrayList<Warehouse> warehousesTemp = XMLParser.getInstance(settingsSetupActivity).getWarehouses();

            ArrayList<Warehouse> warehouses = new ArrayList<>();
            // The All entry is built from string resources and placed first, ahead of the parsed
            // warehouses.
            Warehouse warehouseAll = new Warehouse();
            warehouseAll.whId   = getString(R.string.all);
            warehouseAll.whDesc = getString(R.string.allWarehouses);
            warehouseAll.isChecked = true;
            warehouses.add(warehouseAll);

            warehouses.addAll(warehousesTemp);

            // The selection list is passed by reference, so later additions or removals show up on
            // the next notifyDataSetChanged.
            warehousesAdapter = new WarehousesAdapter(warehouses, settingsSetupActivity.settingsInfo.warehouses);
            listView.setAdapter(warehousesAdapter);
            settingsSetupActivity.dismissProgress();
            Utils.trackLogThread("Warehouse list " + warehousesTemp.size());

        } else {
            listView.setVisibility(View.GONE);
            noWareHouses.setVisibility(View.VISIBLE);
            noWareHouses.setText(getString(R.string.no_warehouses));
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WarehousesAdapter adapter   = (WarehousesAdapter) parent.getAdapter();
        try {
            // The position indexes the displayed, possibly filtered, list.
            Warehouse warehouse = adapter.getAdapterList().get(position);

            if (warehouse.whId.equalsIgnoreCase(getString(R.string.all)) &&
                    warehouse.whDesc.equalsIgnoreCase(getString(R.string.allWarehouses))) {
                warehouse.isChecked = true;

                // We have selected all warehouses, so we can clear existing warehouses
                settingsSetupActivity.settingsInfo.warehouses.clear();

                // Rebuilding creates a fresh adapter, which also drops any active filter.
                loadList();
            } else {
                // Uncheck the All warehouses entry
                ArrayList<Warehouse> list = adapter.getTempList();
                for (int i = 0; i < list.size(); i++) {
                    Warehouse warehouseInsideLoop = list.get(i);
                    if (warehouseInsideLoop.whId.equalsIgnoreCase(getString(R.string.all)) &&
                            warehouseInsideLoop.whDesc.equalsIgnoreCase(getString(R.string.allWarehouses))) {
                        warehouseInsideLoop.isChecked = false;
                    }
                }

                warehouse.isChecked = !warehouse.isChecked;
                if (warehouse.isChecked) {
                    // The saved-check prevents duplicate entries when the same warehouse is ticked
                    // again.
                    if (!Utils.isWarehouseAlreadySaved(warehouse, settingsSetupActivity.settingsInfo.warehouses)) {
                        settingsSetupActivity.settingsInfo.warehouses.add(warehouse);
                    }
                } else {
                    removeFromList(warehouse);
                }
                adapter.notifyDataSetChanged();

                // Once the last warehouse is unticked, rebuilding shows All as ticked, matching
                // the empty selection.
                if (settingsSetupActivity.settingsInfo.warehouses.isEmpty()) {
                    // if there is no warehouses in memory, then to load all warehouses and check the box All warehouses.
                    loadList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes the first saved warehouse whose id matches case-insensitively and then stops, so
     * "wh1" removes a saved "WH1" and only one entry is removed.
     */
    private void removeFromList(Warehouse warehouse) {
        try {
            ArrayList<Warehouse> warehousesList = settingsSetupActivity.settingsInfo.warehouses;
            Iterator<Warehouse> iter = warehousesList.iterator();
            while (iter.hasNext()) {
                Warehouse warehouse1 = iter.next();
                if (warehouse.whId.equalsIgnoreCase(warehouse1.whId)) {
                    iter.remove();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the string resource id used as the screen title.
     */
    public int getTitle() {
        return R.string.warehouses;
    }


}
