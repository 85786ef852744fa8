/*
 * Feeds NCRMaterialType items into a ListView, one inflated layout_adapter_dialog row per item.
 * The constructor copies the caller's entries into a new list; the items themselves are shared.
 * Adding or removing entries on the caller's list afterwards therefore does not change what is
 * shown. getView reuses recycled rows through a ViewHolder kept in each view's tag, and the holder
 * fills the id, the description and a check mark from the item's fields.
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

public class NCRMaterialTypeAdapter extends BaseAdapter {

    ArrayList<NCRMaterialType> ncrMaterialTypeArrayList;

    public NCRMaterialTypeAdapter(ArrayList<NCRMaterialType> mtypeArrayList) {
        ncrMaterialTypeArrayList = new ArrayList<>();
        ncrMaterialTypeArrayList.addAll(mtypeArrayList);
    }

    @Override
    public int getCount() {
        return ncrMaterialTypeArrayList.size();
    }

    @Override
    public NCRMaterialType getItem(int position) {
        return ncrMaterialTypeArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so callers identify a row by its position through getItem
        // instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // holder is stored as the tag. Otherwise the stored holder is reused and findViewById is
        // not repeated.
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

    private class ViewHolder {

        TextView typeId, typeDesc;
        ImageView typeSelectedImageView;

        private ViewHolder(View contentView) {
            typeId = contentView.findViewById(R.id.object_id);
            typeDesc = contentView.findViewById(R.id.object_desc);
            typeSelectedImageView = contentView.findViewById(R.id.object_selected);
        }

        public void updateData(NCRMaterialType mtype) {
            typeId.setText(mtype.ncrtypeid);
            typeDesc.setText(mtype.ncrtypedescription);
            // The check mark uses GONE rather than INVISIBLE, so unchecked rows do not keep space
            // for it.
            if (mtype.isChecked)
                typeSelectedImageView.setVisibility(View.VISIBLE);
            else
                typeSelectedImageView.setVisibility(View.GONE);

            // The "None" placeholder row has no description, so its description view is hidden;
            // the match ignores case. ncrtypeid must not be null here because equalsIgnoreCase is
            // called on it.
            if (mtype.ncrtypeid.equalsIgnoreCase("None")){
                typeDesc.setVisibility(View.GONE);
            } else {
                typeDesc.setVisibility(View.VISIBLE);
            }
        }
    }
}
