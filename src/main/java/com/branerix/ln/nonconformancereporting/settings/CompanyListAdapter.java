/*
 * Backs the company list: each row shows a company's label and a radio button that mirrors its
 * isChecked flag. tempList keeps the full list given to the constructor, while companyArrayList
 * holds the rows on screen. CompanySearch always searches tempList and swaps its matches into
 * companyArrayList, which getCount and getItem read.
 */
package com.branerix.ln.nonconformancereporting.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.branerix.ln.nonconformancereporting.R;

import java.util.ArrayList;

public class CompanyListAdapter extends BaseAdapter implements Filterable {

    ArrayList<Company> companyArrayList;
    /**
     * Starts as the same list object as companyArrayList and is never reassigned, so every filter
     * pass searches the full set.
     */
    ArrayList<Company> tempList;
    private Context context;

    public CompanyListAdapter(ArrayList<Company> companyArrayList, Context context) {
        this.companyArrayList = companyArrayList;
        this.context = context;
        this.tempList = companyArrayList;
    }

    @Override
    public int getCount() {
        return companyArrayList.size();
    }

    @Override
    public Company getItem(int i) {
        return companyArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers identify rows by position.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // Replaced with the list's context, which publishResults later uses for its Toast.
            context = viewGroup.getContext();
            view = inflater.inflate(R.layout.adapter_company_list, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();

        viewHolder.updateObject(getItem(i));
        return view;
    }

    private final Filter companySearch = new CompanySearch();

    @Override
    public Filter getFilter() {
        return companySearch;
    }

    public class ViewHolder {

        TextView companyId;
        RadioButton companySelection;

        public ViewHolder(View view) {
            this.companyId = (TextView) view.findViewById(R.id.adapter_company_number);
            this.companySelection = (RadioButton) view.findViewById(R.id.adapter_company_radioButton);
        }

        public void updateObject(Company object) {
            // Uses Company.toString, so the row reads "ID  -  description" or just the ID.
            companyId.setText(object.toString());

            if (object.isChecked){
                companySelection.setChecked(true);
            }
            else
                companySelection.setChecked(false);
        }
    }

    public class CompanySearch extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults oReturn = new FilterResults();
            try {
                // Matching is a case-insensitive substring test on description or ID after
                // trimming. For example, " ab " matches ID "XAB1".
                final String tempCharSequence = charSequence.toString().trim().toLowerCase();
                // A blank query returns the full list, undoing any earlier filter.
                if (TextUtils.isEmpty(tempCharSequence)) {
                    oReturn.values = tempList;
                    oReturn.count = tempList.size();
                } else {
                    final ArrayList<Company> myNewList = new ArrayList<>();
                    for (int i = 0; i < tempList.size(); i++) {
                        // a company may have no description
                        if ((tempList.get(i).companyDesc != null && tempList.get(i).companyDesc.toLowerCase().contains(tempCharSequence)) || tempList.get(i).companyID.toLowerCase().contains(tempCharSequence))
                            myNewList.add(tempList.get(i));
                    }
                    oReturn.values = myNewList;
                    oReturn.count = myNewList.size();
                }
            } catch (Exception e) {
                // When an exception is caught, the results keep a count of 0, which publishResults
                // treats as no match.
                e.printStackTrace();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            try {
                // With no matches the previous rows stay on screen and only a toast appears. For
                // example, typing a string nothing contains leaves the last non-empty result
                // visible.
                if (results.count > 0) {
                    companyArrayList = (ArrayList<Company>) results.values;
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, context.getString(R.string.noDataAvailable), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
