/*
 * Backs a searchable department list. It holds the full list given at construction and a current,
 * possibly filtered, list that getCount, getItem and getView read. getFilter returns a single
 * DeptSearch. Its performFiltering builds a matching list from the full list on a background
 * thread, and its publishResults swaps that in as the current list and asks the view to redraw.
 * Rows are drawn through a ViewHolder stored in each row view's tag, which shows the department's
 * id and description and a tick image when it is checked.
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
import com.branerix.ln.nonconformancereporting.settings.Department;

import java.util.ArrayList;

public class DepartmentsListAdapter extends BaseAdapter implements Filterable
{
    /**
     * departmentArrayList is what the list displays and is replaced on each filter; tempList keeps
     * the constructor list so every search starts from the full set.
     */
    ArrayList<Department> departmentArrayList, tempList;

    public DepartmentsListAdapter(ArrayList<Department> departmentArrayList)
    {
        this.departmentArrayList = departmentArrayList;
        tempList = departmentArrayList;
    }

    @Override
    public int getCount() {
        return departmentArrayList.size();
    }

    @Override
    public Department getItem(int position) {
        return departmentArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must go by position.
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

    private final Filter deptSearch = new DeptSearch();

    @Override
    public Filter getFilter() {
        return deptSearch;
    }

    private class DeptSearch extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults filterResults = new FilterResults();
            try {
                // The query is trimmed and lower-cased so the search ignores case, then matched
                // anywhere in the id: typing " Qa " keeps a department whose id is "XQA1".
                String prefix = charSequence.toString().trim().toLowerCase();

                if (TextUtils.isEmpty(prefix)) {
                    // An empty or all-space query restores the constructor list itself, not a
                    // copy.
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();

                } else {

                    ArrayList<Department> tempDepartment = new ArrayList<>();

                    for (int i = 0; i < tempList.size(); i++)
                    {
                        Department department = tempList.get(i);
                        // Only deptId is searched and the description is ignored, so typing part
                        // of a description shows no rows.
                        if (department.deptId.toLowerCase().contains(prefix))
                            tempDepartment.add(tempList.get(i));
                    }
                    filterResults.values = tempDepartment;
                    filterResults.count = tempDepartment.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {

            try {
                // This runs on the UI thread after filtering; the cast holds because
                // performFiltering stores ArrayList<Department> values.
                departmentArrayList = (ArrayList<Department>) results.values;
                notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ViewHolder {

        TextView deptId;
        TextView deptDesc;
        ImageView deptSelectedImageView;

        private ViewHolder(View view) {
            deptId = view.findViewById(R.id.object_id);
            deptDesc = view.findViewById(R.id.object_desc);
            deptSelectedImageView = view.findViewById(R.id.object_selected);
        }

        private void updateData(Department department) {

            deptId.setText(department.deptId);
            deptDesc.setText(department.deptDesc);

            // The tick is set both ways because a recycled row may still show the previous
            // department's state.
            if (department.isChecked) {
                deptSelectedImageView.setVisibility(View.VISIBLE);
            } else {
                deptSelectedImageView.setVisibility(View.GONE);
            }
        }
    }
}
