/*
 * Backs the multi-select warehouse list, reusing the site row layout, in which each row shows the
 * id, the description and one of two checkboxes. The cb_site_all checkbox is used for the
 * all-warehouses entry and cb_site for the rest. Checked state is recomputed at bind time from
 * checkedList, the selection list the fragment passes in and keeps editing. Filtering replaces
 * warehouseArrayList with a subset of tempList, while tempList keeps the full list.
 */
package com.branerix.ln.nonconformancereporting.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;

import java.util.ArrayList;

public class WarehousesAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private ArrayList<Warehouse> warehouseArrayList;
    private ArrayList<Warehouse> tempList;
    private ArrayList<Warehouse> checkedList;


    WarehousesAdapter(ArrayList<Warehouse> warehouseArrayList, ArrayList<Warehouse> checkedlist) {
        this.warehouseArrayList = warehouseArrayList;
        this.checkedList = checkedlist;
        // Both fields start as the same list object; only publishResults reassigns
        // warehouseArrayList, so tempList remains the unfiltered source.
        this.tempList = warehouseArrayList;
    }


    ArrayList<Warehouse> getTempList() {
        return tempList;
    }

    /**
     * Returns the currently displayed, possibly filtered, list; click positions index into this
     * list, not into tempList.
     */
    ArrayList<Warehouse> getAdapterList() {
        return warehouseArrayList;
    }

    @Override
    public int getCount() {
        return warehouseArrayList.size();
    }

    @Override
    public Warehouse getItem(int position) {
        return warehouseArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The context is captured at the first inflation, before any holder exists, because
            // updateData needs it for string lookups.
            context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.layout_adapter_sites, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Warehouse warehouse = getItem(position);
        holder.updateData(warehouse);

        return convertView;
    }

    private class ViewHolder {
        TextView idText;
        TextView descText;
        CheckBox cbSite;
        CheckBox cbSiteAll;

        private ViewHolder(View convertView) {
            idText  = (TextView) convertView.findViewById(R.id.adapter_site_id);
            descText = (TextView) convertView.findViewById(R.id.adapter_site_desc);
            cbSite   = (CheckBox) convertView.findViewById(R.id.cb_site);
            cbSiteAll = (CheckBox) convertView.findViewById(R.id.cb_site_all);
        }

        private void updateData(Warehouse warehouse) {
            idText.setText(warehouse.whId);
            descText.setText(warehouse.whDesc);

            // An empty selection means all warehouses: the All row shows a ticked cb_site_all and
            // is flagged checked, and every other row shows an unticked cb_site.
            if (checkedList.isEmpty()) {
                // Nothing is checked currently
                if (warehouse.whId.equalsIgnoreCase(context.getString(R.string.all)) &&
                        warehouse.whDesc.equalsIgnoreCase(context.getString(R.string.allWarehouses))) {
                    warehouse.isChecked = true;
                    cbSite.setVisibility(View.GONE);
                    cbSiteAll.setVisibility(View.VISIBLE);
                    cbSiteAll.setChecked(true);
                } else {
                    cbSite.setVisibility(View.VISIBLE);
                    cbSite.setChecked(false);
                    cbSiteAll.setVisibility(View.GONE);
                }
            } else {
                // Otherwise, the flag is overwritten from checkedList on every bind, so the
                // selection list, not the object's previous flag, decides what is ticked.
                warehouse.isChecked = Utils.isWarehouseAlreadySaved(warehouse, checkedList);
                if (warehouse.isChecked) {
                    if (warehouse.whId.equalsIgnoreCase(context.getString(R.string.all)) &&
                            warehouse.whDesc.equalsIgnoreCase(context.getString(R.string.allWarehouses))) {
                        cbSiteAll.setVisibility(View.VISIBLE);
                        cbSiteAll.setChecked(true);
                        cbSite.setVisibility(View.GONE);
                    } else {
                        cbSite.setChecked(true);
                        cbSite.setVisibility(View.VISIBLE);
                        cbSiteAll.setVisibility(View.GONE);
                    }
                } else {
                    if (warehouse.whId.equalsIgnoreCase(context.getString(R.string.all)) &&
                            warehouse.whDesc.equalsIgnoreCase(context.getString(R.string.allWarehouses))) {
                        cbSiteAll.setVisibility(View.VISIBLE);
                        cbSiteAll.setChecked(false);
                        cbSite.setVisibility(View.GONE);
                    } else {
                        cbSite.setChecked(false);
                        cbSite.setVisibility(View.VISIBLE);
                        cbSiteAll.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    private final Filter listFilter = new ListFilter();

    @Override
    public Filter getFilter() {
        return listFilter;
    }


    /**
     * Filters by case-insensitive substring match on the id or the description, always over the
     * full tempList.
     */
    private class ListFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            try {
                // Trims and lowercases the query, and an empty result restores the full list. For
                // example, " NL " becomes "nl", which matches an id "NL01"; a query such as "all"
                // also matches the All entry.
                String query = constraint.toString().trim().toLowerCase();
                if (TextUtils.isEmpty(query)) {
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                } else {
                    ArrayList<Warehouse> filteredArrayList = new ArrayList<>();

                    for (int i = 0; i < tempList.size(); i++) {
                        if (tempList.get(i).whId.toLowerCase().contains(query) ||
                                tempList.get(i).whDesc.toLowerCase().contains(query)) {
                            filteredArrayList.add(tempList.get(i));
                        }
                    }
                    filterResults.values = filteredArrayList;
                    filterResults.count = filteredArrayList.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // Swaps in the filtered list as the displayed list and redraws it; tempList is
                // left untouched.
                warehouseArrayList = (ArrayList<Warehouse>) results.values;
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
