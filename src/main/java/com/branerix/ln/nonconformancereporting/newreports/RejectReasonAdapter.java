/*
 * Shows reject reasons in a ListView and narrows them by id through a Filter that the dialog's
 * search box drives. Two lists are kept. rejectReasonArrayList is what getCount, getItem and
 * getView read. tempList is the caller's list, which each query searches, so every query starts
 * from the full set rather than from the previous result. publishResults swaps the filtered list
 * in and calls notifyDataSetChanged so the rows redraw.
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

public class RejectReasonAdapter extends BaseAdapter implements Filterable {

    /**
     * Visible rows; each published filter result replaces this list wholesale.
     */
    ArrayList<RejectReason> rejectReasonArrayList;
    /**
     * The caller's own list, held by reference. An empty query publishes this very list as the
     * visible one, and later changes the caller makes to it are seen by the next filtering.
     */
    ArrayList<RejectReason> tempList;
    private final Filter rejectReasonFilter = new RejectReasonFilter();


    public RejectReasonAdapter(ArrayList<RejectReason> list) {
        rejectReasonArrayList = new ArrayList<>();
        rejectReasonArrayList.addAll(list);
        tempList = list;
    }

    @Override
    public int getCount() {
        return rejectReasonArrayList.size();
    }

    @Override
    public RejectReason getItem(int position) {
        return rejectReasonArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.layout_adapter_dialog, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.updateData(getItem(position));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return rejectReasonFilter;
    }

    private class RejectReasonFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            try {
                // The query is trimmed and lower-cased before matching, so " R1 " and "r1" give
                // the same results.
                String charString = constraint.toString().trim().toLowerCase();
                if (TextUtils.isEmpty(charString)) {
                    results.values = tempList;
                    results.count = tempList.size();
                } else {
                    ArrayList<RejectReason> filteredList = new ArrayList<>();
                    for (int i = 0; i < tempList.size(); i++) {
                        // Matching is a case-insensitive substring test on the id only;
                        // descriptions are not searched. Example: the query "ne" keeps the "None"
                        // row, because "none" contains "ne".
                        if (tempList.get(i).rejectReasonID.toLowerCase().contains(charString)) {
                            filteredList.add(tempList.get(i));
                        }
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // Per the Filter contract, performFiltering runs on a worker thread and
                // publishResults on the UI thread. The visible list is therefore replaced only
                // here, just before the redraw.
                rejectReasonArrayList = (ArrayList<RejectReason>) results.values;
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ViewHolder {

        TextView rrId, rrDesc;
        ImageView rrSelectedImageView;

        private ViewHolder(View contentView) {
            rrId = contentView.findViewById(R.id.object_id);
            rrDesc = contentView.findViewById(R.id.object_desc);
            rrSelectedImageView = contentView.findViewById(R.id.object_selected);
        }


        private void updateData(RejectReason rejectReason) {
            rrId.setText(rejectReason.rejectReasonID);
            rrDesc.setText(rejectReason.rejectReasonDescription);
            if (rejectReason.isChecked)
                rrSelectedImageView.setVisibility(View.VISIBLE);
            else
                rrSelectedImageView.setVisibility(View.GONE);

            // The "None" placeholder has no description, so that view is hidden; rejectReasonID
            // must be non-null for this call.
            if (rejectReason.rejectReasonID.equalsIgnoreCase("None")){
                rrDesc.setVisibility(View.GONE);
            } else {
                rrDesc.setVisibility(View.VISIBLE);
            }
        }
    }


}
