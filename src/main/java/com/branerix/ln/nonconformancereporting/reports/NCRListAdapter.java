/*
 * Backs a list view of reports and lets search text narrow the rows shown. ncrArrayList is the
 * list displayed, and tempList keeps the list given to the constructor; each search scans
 * tempList, and publishResults swaps ncrArrayList for the result before telling the view and the
 * SearchListener. getView reuses row views through a ViewHolder that formats the origin and order
 * line and shows a sync icon for unsent reports. The Context is stored only when getView runs, and
 * the filter reads that stored Context to look up origin names.
 */
package com.branerix.ln.nonconformancereporting.reports;

import android.content.Context;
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
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;

import java.util.ArrayList;

public class NCRListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * The rows currently shown. It starts as the constructor list and is replaced by each filter
     * result.
     */
    private ArrayList<NCR> ncrArrayList;
    private SearchListener searchListener;
    /**
     * The search source. It is the same object passed to the constructor, not a copy, so the
     * caller's later changes to that list show up in searches.
     */
    private final ArrayList<NCR> tempList;

    public NCRListAdapter(ArrayList<NCR> reportsArrayList) {
        this.ncrArrayList = reportsArrayList;
        this.tempList = reportsArrayList;
    }

    @Override
    public int getCount() {
        return ncrArrayList.size();
    }

    @Override
    public NCR getItem(int position) {
        return ncrArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the adapter offers no stable ids.
        return 0;
    }
    protected ArrayList<NCR> getReports() {
        return ncrArrayList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Stored here for the filter, which needs a Context to resolve origin display names.
        context = parent.getContext();
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view arrives; otherwise the holder saved in the
        // view's tag is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_ncr_orders, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Every field is rewritten on each bind, because a recycled row still shows the previous
        // report's values.
        viewHolder.updateData(getItem(position), parent.getContext());
        return view;
    }

    private final Filter reportsFilter = new ReportsFilter();

    @Override
    public Filter getFilter() {
        return reportsFilter;
    }

    private class ViewHolder {

        TextView ncOrder, ncItem, ncrId, ncStatus;
        ImageView iSync;

        private ViewHolder(View itemView) {
            ncOrder = (TextView) itemView.findViewById(R.id.order);
            ncrId = (TextView) itemView.findViewById(R.id.orderId);
            ncStatus = (TextView) itemView.findViewById(R.id.status);
            ncItem = (TextView) itemView.findViewById(R.id.itemValue);
            iSync = (ImageView) itemView.findViewById(R.id.image_view_sync_failed);
        }

        private void updateData(final NCR ncr, final Context context) {
            try {
                // Turns the origin code into display text using the origin list from XMLParser.
                String originValue = Utils.getOriginValue(ncr.orderOrigin, XMLParser.getInstance(context).getOrigins());
                // With no origin text the order line is cleared.
                if (!TextUtils.isEmpty(originValue)) {
                    String orderValue = "";
                    // Origin without a real order: show only the origin
                    if (ncr.orderOrigin.equalsIgnoreCase("not.appl") && ncr.originPosition.equalsIgnoreCase("0") && ncr.originSequence.equalsIgnoreCase("0")) {
                        // With origin "not.appl", position "0" and sequence "0", the line shows
                        // only the order label and the origin text.
                        orderValue = context.getString(R.string.order) + "  :  " + originValue;
                    } else {
                        // Example: originOrder "123", position "10" and sequence "0" give
                        // "<origin> <order label> :  123/ 10/ 0".
                        orderValue = originValue + " " + context.getString(R.string.order) + " :  " +
                                ncr.originOrder + "/ " + ncr.originPosition + "/ " + ncr.originSequence;
                    }
                    ncOrder.setText(orderValue);
                } else {
                    ncOrder.setText("");
                }
                ncrId.setText(ncr.ncrId);
                ncItem.setText(ncr.item);
                ncStatus.setText(ncr.ncrStatus);
                // Copied into a final local so the click listener can capture it.
                final String errorMessage = ncr.errorMessage;
                // The icon is hidden only when the report is both synced and submitted. INVISIBLE
                // keeps the icon's layout space, so the row does not shift.
                if (ncr.isSynced && ncr.isSubmit) {
                    iSync.setVisibility(View.INVISIBLE);
                } else {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        iSync.setImageResource(R.drawable.ic_sync_fail_enable);
                        // The click listener is set only on the error path and is cleared on the
                        // plain sync path.
                        iSync.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Utils.showAlert(context, "", errorMessage, context.getString(R.string.ok), "", "", null);
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }
                            }
                        });

                    } else {
                        iSync.setImageResource(R.drawable.ic_sync_enable);
                        iSync.setOnClickListener(null);
                    }
                    // Set visible on both paths, because a recycled row may have been hidden by an
                    // earlier synced report.
                    iSync.setVisibility(View.VISIBLE);
                }
            } catch (Exception exc) {
                // Any exception leaves the row partly filled and is only printed.
                exc.printStackTrace();
            }
        }
    }

    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    /**
     * Android's Filter runs performFiltering off the main thread and then hands its result to
     * publishResults on the main thread.
     */
    private class ReportsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            try {

                // A blank or whitespace-only search restores the full list. A null constraint
                // throws here, is caught, and leaves values null.
                if (TextUtils.isEmpty(constraint.toString().trim())) {
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();

                } else {

                    // The match is a case-insensitive substring test on the id, origin text,
                    // order, item and status. For example, "ab" matches an id "NCR-AB1". A null in
                    // a checked field throws, is caught below, and leaves values null.
                    final String newconstraint = constraint.toString().toLowerCase().trim();
                    ArrayList<NCR> filterList = new ArrayList<>();
                    for (int i = 0; i < tempList.size(); i++) {

                        if (

                                (tempList.get(i).ncrId.toLowerCase().contains(newconstraint)) ||

                                (Utils.getOriginValue(tempList.get(i).orderOrigin, XMLParser.getInstance(context)
                                                .getOrigins()).toLowerCase().contains(newconstraint)) ||

                                        tempList.get(i).originOrder.toLowerCase().contains(newconstraint) ||
                                        tempList.get(i).item.toLowerCase().contains(newconstraint) ||
                                        tempList.get(i).ncrStatus.toLowerCase().contains(newconstraint)) {

                            filterList.add(tempList.get(i));
                        }
                    }
                    filterResults.count = filterList.size();
                    filterResults.values = filterList;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // When filtering failed, values is null and the shown list is kept.
                if (results.values != null) {
                    // Only a successful search replaces the shown list; a null values keeps the
                    // current rows.
                    ncrArrayList = (ArrayList<NCR>) results.values;
                }
                // The view is notified even when the list is unchanged. The listener then gets the
                // shown count, which is 0 when nothing matched. setSearchListener must be called
                // first; without a listener this call throws and is caught after the notify.
                notifyDataSetChanged();
                searchListener.onNoReports(ncrArrayList.size());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Receives the number of shown reports after each search, so the caller can show an empty
     * state.
     */
    interface SearchListener {
        void onNoReports(int count);
    }

}
