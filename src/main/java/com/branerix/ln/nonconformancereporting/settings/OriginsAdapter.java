/*
 * Shows every origin as a row with its description and a checkbox. Each time a row is bound, its
 * checkbox state comes from whether that origin is in the saved list passed to the constructor.
 * Rows are recycled: the first inflation creates a ViewHolder and stores it as the view's tag, and
 * later calls reuse it. The context is captured when a row is first inflated and is used to look
 * up the title colour.
 */
package com.branerix.ln.nonconformancereporting.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;

import java.util.ArrayList;

public class OriginsAdapter extends BaseAdapter {
    private ArrayList<NCOrigin> qOriginArrayList;
    private Context context;
    /**
     * This is the list object the fragment passes in from settingsInfo.origins, and the fragment
     * adds to and removes from it on each click, so a redraw after notifyDataSetChanged shows the
     * current selection.
     */
    private ArrayList<NCOrigin> checkedList;

    public OriginsAdapter(ArrayList<NCOrigin> list, ArrayList<NCOrigin> savedList) {
        this.qOriginArrayList = list;
        this.checkedList = savedList;
    }

    @Override
    public int getCount() {
        return qOriginArrayList.size();
    }

    @Override
    public NCOrigin getItem(int position) {
        return qOriginArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A row is only reused after at least one has been inflated, so context is always set
            // before updateData calls getColor with it.
            context = parent.getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_adapter_origins, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NCOrigin model = getItem(position);
        viewHolder.updateData(model);
        return convertView;
    }

    private class ViewHolder {

        TextView descText;
        CheckBox cbSite;

        private ViewHolder(View view) {
            descText = (TextView) view.findViewById(R.id.adapter_site_desc);
            cbSite = (CheckBox) view.findViewById(R.id.cb_site);
        }

        private void updateData(NCOrigin item) {
            descText.setText(item.orgDesc);
            descText.setTextColor(ContextCompat.getColor(context, R.color.listItemTitle));
            // The flag is overwritten on every bind, so a checkbox shows only membership in
            // checkedList, not whatever value isChecked held before.
            item.isChecked = Utils.isOriginAlreadySaved(item, checkedList);
            cbSite.setChecked(item.isChecked);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
