/*
 * Supplies rows for the origins dialog list from the list passed to its constructor, without
 * filtering. getView inflates or reuses a row and lets a ViewHolder fill it. Each row hides the id
 * view, shows the origin description in the app text color and shows a tick only when the origin
 * is checked.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.settings.NCOrigin;

import java.util.ArrayList;

public class NCOriginsDialogAdapter extends BaseAdapter {

    ArrayList<NCOrigin> ncOriginArrayList;
    /**
     * The context is captured from the parent the first time a row is inflated and is used by
     * updateData to resolve the text color, so no row can be filled before getView has inflated
     * one.
     */
    private Context context;

    public NCOriginsDialogAdapter(ArrayList<NCOrigin> ncOriginArrayList) {
        this.ncOriginArrayList = ncOriginArrayList;
    }

    @Override
    public int getCount() {
        return ncOriginArrayList.size();
    }

    @Override
    public NCOrigin getItem(int position) {
        return ncOriginArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; the dialog looks origins up by position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {

            context = parent.getContext();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_adapter_dialog, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.updateData(getItem(position));

        return convertView;
    }

    public class ViewHolder{

        TextView orgId;
        TextView orgdesc;
        ImageView orgSelectedImageView;

        public ViewHolder(View view) {

            orgId = view.findViewById(R.id.object_id);
            orgdesc = view.findViewById(R.id.object_desc);
            orgSelectedImageView = view.findViewById(R.id.object_selected);
        }

        public void updateData(NCOrigin ncOrigin) {

            orgId.setVisibility(View.GONE);
            orgdesc.setText(ncOrigin.orgDesc);
            orgdesc.setTextColor(ContextCompat.getColor(context, R.color.colorText));

            // The tick is set both ways because recycled rows keep the previous origin's
            // visibility.
            if(ncOrigin.isChecked) {
                orgSelectedImageView.setVisibility(View.VISIBLE);
            } else {
                orgSelectedImageView.setVisibility(View.GONE);
            }

        }
    }
}
