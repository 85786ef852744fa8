/*
 * Backs the department multi-select list. Each row shows ID and description plus one of two check
 * boxes, one kept for the All row. checkedList is the caller's saved selection, shared by
 * reference, and each bind derives the row's checked state from it and writes that into the
 * Department's isChecked. tempList fixes the full list at construction. The filter searches it and
 * swaps matches into workCenterArrayList, which getCount, getItem and getAdapterList read.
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

public class DepartmentsAdapter extends BaseAdapter implements Filterable {

    private ArrayList<Department> workCenterArrayList, checkedList;
    /**
     * The same list object passed in, never replaced by filtering, so the full set is always
     * available.
     */
    private final ArrayList<Department> tempList;
    private Context context;

    DepartmentsAdapter(ArrayList<Department> workCenterArrayList, ArrayList<Department> _checkedList) {
        this.workCenterArrayList = workCenterArrayList;
        checkedList = _checkedList;
        tempList = workCenterArrayList;
    }

    /**
     * Returns the rows as currently filtered, which is what click positions index into.
     */
    ArrayList<Department> getAdapterList() {
        return workCenterArrayList;
    }

    /**
     * Returns the full list, including rows a filter has hidden.
     */
    ArrayList<Department> getTempList() {
        return tempList;
    }

    @Override
    public int getCount() {
        return workCenterArrayList.size();
    }

    @Override
    public Department getItem(int i) {
        return workCenterArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers go by position.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Refreshed on every bind, because updateData needs it to read the All row's resource
        // strings.
        context = viewGroup.getContext();
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_adapter_sites, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.updateData(getItem(i));
        return view;
    }

    private final Filter customFilter = new CustomFilter();

    @Override
    public Filter getFilter() {
        return customFilter;
    }

    private class ViewHolder {
        TextView idText, descText;
        CheckBox cbSite, cbSiteAll;

        private ViewHolder(View view) {
            idText = (TextView) view.findViewById(R.id.adapter_site_id);
            descText = (TextView) view.findViewById(R.id.adapter_site_desc);
            cbSite = (CheckBox) view.findViewById(R.id.cb_site);
            cbSiteAll = (CheckBox) view.findViewById(R.id.cb_site_all);

        }

        private void updateData(Department data) {
            idText.setText(data.deptId);
            descText.setText(data.deptDesc);
            // An empty selection means All: the All row shows a checked box, and every other row
            // shows an unchecked one.
            if (checkedList.isEmpty()) {
                // The All row is recognised by ID and description matching the resource strings,
                // ignoring case.
                if (data.deptId.equalsIgnoreCase(context.getString(R.string.all)) && data.deptDesc.equalsIgnoreCase(context.getString(R.string.allDepartments))) {
                    data.isChecked = true;
                    cbSite.setVisibility(View.GONE);
                    cbSiteAll.setVisibility(View.VISIBLE);
                    cbSiteAll.setChecked(true);
                } else {
                    cbSite.setVisibility(View.VISIBLE);
                    cbSite.setChecked(false);
                    cbSiteAll.setVisibility(View.GONE);

                }
            } else {
                // Otherwise a row is checked only if Utils.isDeptAlreadySaved finds it in
                // checkedList. This overwrites isChecked, so the fragment's toggle starts from the
                // value set at the last bind.
                boolean isAlreadySaved = Utils.isDeptAlreadySaved(data, checkedList);
                data.isChecked = isAlreadySaved;

                if (isAlreadySaved) {
                    if (data.deptId.equalsIgnoreCase(context.getString(R.string.all)) && data.deptDesc.equalsIgnoreCase(context.getString(R.string.allDepartments))) {
                        cbSiteAll.setVisibility(View.VISIBLE);
                        cbSiteAll.setChecked(true);
                        cbSite.setVisibility(View.GONE);
                    } else {
                        cbSite.setChecked(true);
                        cbSite.setVisibility(View.VISIBLE);
                        cbSiteAll.setVisibility(View.GONE);
                    }
                } else {
                    // Once any department is saved, the All row shows its box unchecked.
                    if (data.deptId.equalsIgnoreCase(context.getString(R.string.all)) && data.deptDesc.equalsIgnoreCase(context.getString(R.string.allDepartments))) {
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

    private class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults oReturn = new FilterResults();
            try {
                // Matching is a case-insensitive substring test on ID or description after
                // trimming. For example, "qa" matches description "QA Lab".
                final String tempCharSequence = charSequence.toString().trim().toLowerCase();
                // A blank query restores the full list.
                if (TextUtils.isEmpty(tempCharSequence)) {
                    oReturn.count = tempList.size();
                    oReturn.values = tempList;
                } else {
                    final ArrayList<Department> myNewList = new ArrayList<>();
                    for (int i = 0; i < tempList.size(); i++) {
                        if (tempList.get(i).deptId.toLowerCase().contains(tempCharSequence) || tempList.get(i).deptDesc.toLowerCase().contains(tempCharSequence))
                            myNewList.add(tempList.get(i));
                    }

                    oReturn.values = myNewList;
                    oReturn.count = myNewList.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            try {
                // Unlike the company list, no matches shows an empty list rather than a toast.
                workCenterArrayList = (ArrayList<Department>) filterResults.values;
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
