/*
 * Supplies the rows of a severity pick list, where each row shows a severity's ID, its description
 * and a selection mark when the severity is checked. Rows reuse inflated views through a
 * ViewHolder kept in the view's tag, so getView inflates only when the list hands in no view to
 * recycle.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerix.ln.nonconformancereporting.R;

import java.util.ArrayList;

public class SeverityAdapter extends BaseAdapter {

    /**
     * Copied once in the constructor, so later changes to the caller's list are not seen, though
     * the Severity objects themselves are shared with the caller.
     */
    ArrayList<Severity> severityArrayList;

    public SeverityAdapter(ArrayList<Severity> severities) {
        severityArrayList = new ArrayList<>();
        severityArrayList.addAll(severities);
    }

    @Override
    public int getCount() {
        return severityArrayList.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public Severity getItem(int i) {
        return severityArrayList.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_adapter_dialog, viewGroup, false);
            viewHolder = new ViewHolder(view);
            // Storing the holder as the tag lets a recycled row reach its holder in the else
            // branch without repeating the findViewById lookups.
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.updateData(getItem(i));

        return view;
    }

    private class ViewHolder {
        TextView sevID;
        TextView sevDesc;
        ImageView sevSelection;

        private ViewHolder(View view) {
            sevID = view.findViewById(R.id.object_id);
            sevDesc = view.findViewById(R.id.object_desc);
            sevSelection = view.findViewById(R.id.object_selected);
        }

        private void updateData(Severity severity) {
            sevID.setText(severity.severityID);
            sevDesc.setText(severity.severityDescription);

            if (severity.isChecked) {
                sevSelection.setVisibility(View.VISIBLE);
            }
            else {
                sevSelection.setVisibility(View.GONE);
            }
            // The 'None' row, matched without regard to case, hides its description entirely;
            // SeverityDialogFragment builds that row with a null description.
            if (severity.severityID.equalsIgnoreCase("None")){
                sevDesc.setVisibility(View.GONE);
            } else{
                sevDesc.setVisibility(View.VISIBLE);
            }

        }
    }
}
