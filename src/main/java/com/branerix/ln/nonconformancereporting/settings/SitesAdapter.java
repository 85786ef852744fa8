/*
 * Shows sites as rows, each with a radio button that reflects its isSelected flag, and supports
 * text filtering. tempList keeps the full list given at construction, while sites holds what is
 * currently displayed. The filter replaces sites with the entries whose id or description contains
 * the query, ignoring case, and an empty query restores the full list. updateList swaps the
 * displayed list but does not notify, so the caller must call notifyDataSetChanged.
 */
package com.branerix.ln.nonconformancereporting.settings;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branerix.ln.nonconformancereporting.R;

import java.util.ArrayList;

public class SitesAdapter extends BaseAdapter implements Filterable {
    private ArrayList<Site> sites;

    SitesAdapter(ArrayList<Site> list) {
        this.sites = list;
        // Both fields start as the same list. Filtering only ever assigns new lists to sites, so
        // tempList keeps every site.
        this.tempList = list;
    }

    ArrayList<Site> getAdapterList() {
        return sites;
    }

    ArrayList<Site> getTempList() {
        return tempList;
    }

    private final ArrayList<Site> tempList;

    @Override
    public int getCount() {
        // A null sites list, which can come from a failed filter pass, shows zero rows.
        return sites != null ? sites.size() : 0;
    }

    @Override
    public Site getItem(int position) {
        return sites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_company_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Site model = getItem(position);
        viewHolder.updateObject(model);


        return convertView;
    }

    private final Filter listFilter = new ListFilter();

    @Override
    public Filter getFilter() {
        return listFilter;
    }

    private class ListFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            try {
                // The query is trimmed and lower-cased, so " Ab " becomes "ab" and matches a site
                // with id "LAB1".
                String filterString = charSequence.toString().trim().toLowerCase();
                if (TextUtils.isEmpty(filterString)) {
                    // A blank or whitespace-only query returns the full original list.
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                } else {
                    ArrayList<Site> filtered = new ArrayList<>();
                    for (int i = 0; i < tempList.size(); i++) {
                        // A null siteId or siteDesc throws here. The catch then returns results
                        // whose values are still null, so publishResults sets sites to null and
                        // getCount shows zero rows.
                        if (tempList.get(i).siteId.toLowerCase().contains(filterString) || tempList.get(i).siteDesc.toLowerCase().contains(filterString)) {
                            filtered.add(tempList.get(i));
                        }
                    }
                    filterResults.values = filtered;
                    filterResults.count = filtered.size();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            try {
                // This is an unchecked cast. The values are always an ArrayList<Site> or null, as
                // set in performFiltering.
                sites = (ArrayList<Site>) filterResults.values;
                notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    void updateList(ArrayList<Site> list) {
        this.sites = list;
    }

    private class ViewHolder {

        TextView siteIdText;
        RadioButton rbSite;

        private ViewHolder(View view) {
            siteIdText = (TextView) view.findViewById(R.id.adapter_company_number);
            rbSite = (RadioButton) view.findViewById(R.id.adapter_company_radioButton);
        }

        private void updateObject(Site item) {
            // The row text uses Site.toString, so it shows both id and description.
            siteIdText.setText(item.toString());
            rbSite.setChecked(item.isSelected);
        }

    }
}
