/*
 * Lists warehouses as rows with ID, description and a selection mark, and narrows them by a text
 * query. Two references drive it: tempList keeps the constructor's list as the source every query
 * scans, while warehouseArrayList is the list shown, replaced by each filter result. getCount,
 * getItem and getView all read the shown list.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.settings.Warehouse;

import java.util.ArrayList;

public class WarehouseListDialogAdapter extends BaseAdapter implements Filterable {

    ArrayList<Warehouse> warehouseArrayList;
    ArrayList<Warehouse> tempList;

    public WarehouseListDialogAdapter(ArrayList<Warehouse> warehouseArrayList) {
        // Both fields start as the same list; filtering only swaps the reference held in
        // warehouseArrayList, so tempList stays the unfiltered source.
        this.warehouseArrayList = warehouseArrayList;
        this.tempList = warehouseArrayList;
    }

    @Override
    public int getCount() {
        return warehouseArrayList.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Positions index the shown list, so after filtering they refer to filtered rows rather than
     * to the constructor's list.
     */
    @Override
    public Warehouse getItem(int i) {
        return warehouseArrayList.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_adapter_dialog, viewGroup, false);
            viewHolder = new ViewHolder(view);
            // The tag carries the holder so recycled rows skip the view lookups.
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.updateData(getItem(i));

        return view;
    }


    private class ViewHolder {
        TextView whID;
        TextView whDesc;
        ImageView whSelectedImageView;

        private ViewHolder(View view) {
            whID = (TextView) view.findViewById(R.id.object_id);
            whDesc = (TextView) view.findViewById(R.id.object_desc);
            whSelectedImageView = (ImageView) view.findViewById(R.id.object_selected);
        }

        private void updateData(Warehouse warehouse) {
            whID.setText(warehouse.whId);
            whDesc.setText(warehouse.whDesc);
            if (warehouse.isChecked) {
                whSelectedImageView.setVisibility(View.VISIBLE);
            }
            else {
                whSelectedImageView.setVisibility(View.GONE);
            }
        }
    }


    // The same filter on each call, so queries run in order on one worker thread.
    private final Filter warehouseFilter = new WarehouseFilter();

    @Override
    public Filter getFilter() {
        return warehouseFilter;
    }

    private class WarehouseFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            try {
                // The query is trimmed and lowercased, and both ID and description are lowercased
                // before the substring test: query '  NY ' becomes 'ny' and matches an ID such as
                // 'NY01' or any description containing 'ny'.
                String searchString = charSequence.toString().trim().toLowerCase();
                // An empty or all-space query returns tempList itself, restoring every row.
                if (TextUtils.isEmpty(searchString)) {
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                }
                else {
                    ArrayList<Warehouse> filteredList = new ArrayList<>();
                    for (int i = 0, l = tempList.size(); i < l; i++) {
                        if (tempList.get(i).whId.toLowerCase().contains(searchString) || tempList.get(i).whDesc.toLowerCase().contains(searchString)) {
                            filteredList.add(tempList.get(i));
                        }
                    }
                    filterResults.values = filteredList;
                    filterResults.count = filteredList.size();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence s, FilterResults filterResults) {

            try {
                warehouseArrayList = (ArrayList<Warehouse>) filterResults.values;
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
