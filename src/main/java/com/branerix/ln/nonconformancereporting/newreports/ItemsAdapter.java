/*
 * Backs a searchable item list. The constructor list is kept as the full set, while a second
 * reference holds what is currently shown, and getCount, getItem and getView read that shown list.
 * The single ItemSearch filter builds matches from the full set off the UI thread, and
 * publishResults swaps them in and refreshes the view. Rows reuse a ViewHolder kept in the row
 * view's tag and show the item code and description.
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

import java.util.ArrayList;

public class ItemsAdapter extends BaseAdapter implements Filterable {

    /**
     * itemArrayList is replaced by each filter result; tempList stays the constructor list, so
     * searches do not narrow an earlier result.
     */
    ArrayList<Item> itemArrayList, tempList;

    public ItemsAdapter(ArrayList<Item> itemArrayList) {
        this.itemArrayList = itemArrayList;
        tempList = itemArrayList;
    }

    @Override
    public int getCount() {
        return itemArrayList.size();
    }

    @Override
    public Item getItem(int position) {
        return itemArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_adapter_dialog, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.updateData(getItem(position));
        return convertView;
    }

    private final Filter itemSearch = new ItemSearch();

    @Override
    public Filter getFilter() {
        return itemSearch;
    }

    private class ItemSearch extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults filterResults = new FilterResults();
            try {
                // The query is lower-cased, trimmed and then matched anywhere in the item code:
                // query "ab" keeps code "XAB-1" but not "A-B".
                String prefix = charSequence.toString().trim().toLowerCase();

                if (TextUtils.isEmpty(prefix)) {

                    // A blank query restores the full list reference itself.
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();

                } else {

                    ArrayList<Item> tempItem = new ArrayList<>();

                    for (int i = 0; i < tempList.size(); i++) {
                        Item item = tempList.get(i);
                        // Only itemCode is compared; the description plays no part in the search.
                        if (item.itemCode.toLowerCase().contains(prefix))
                            tempItem.add(tempList.get(i));
                    }
                    filterResults.values = tempItem;
                    filterResults.count = tempItem.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {

            try {
                // This runs on the UI thread; replacing the shown list and then notifying makes
                // the ListView query getCount and getView again.
                itemArrayList = (ArrayList<Item>) results.values;
                notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ViewHolder {

        TextView itemId;
        TextView itemDesc;
        ImageView itemSelectedImageView;

        public ViewHolder(View view) {

            itemId = view.findViewById(R.id.object_id);
            itemDesc = view.findViewById(R.id.object_desc);
            itemSelectedImageView = view.findViewById(R.id.object_selected);
            // The tick image stays hidden on item rows, since updateData never shows it, unlike
            // the department rows.
            itemSelectedImageView.setVisibility(View.GONE);
        }

        public void updateData(Item item) {

            itemId.setText(item.itemCode);
            itemDesc.setText(item.itemDesc);
        }
    }
}
