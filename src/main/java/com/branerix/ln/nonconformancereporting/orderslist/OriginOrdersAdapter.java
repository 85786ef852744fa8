/*
 * A list adapter for OriginOrders that supports text search. The constructor copies the orders
 * into two lists: tempList keeps the full set, and list holds the rows shown. OrdersFilter builds
 * a new list from tempList, and publishResults swaps it into list, after which the views are
 * redrawn from it. Rows are bound through a ViewHolder kept in each recycled view's tag.
 */
package com.branerix.ln.nonconformancereporting.orderslist;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.branerix.ln.nonconformancereporting.R;

import java.util.ArrayList;

public class OriginOrdersAdapter extends BaseAdapter implements Filterable {


    /**
     * Holds the rows currently displayed; it is replaced by each published filter result and may
     * then be the same object as tempList.
     */
    private ArrayList<OriginOrder> list = new ArrayList<>();
    /**
     * Holds an unfiltered copy of every order; both filter branches read from it, so clearing the
     * query restores all rows.
     */
    private ArrayList<OriginOrder> tempList = new ArrayList<>();

    public OriginOrdersAdapter(ArrayList<OriginOrder> orders) {
        this.list.addAll(orders);
        tempList.addAll(orders);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public OriginOrder getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; item selection relies on position instead.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates a view only when none can be recycled; a recycled view reuses the holder stored
        // in its tag, which avoids repeating findViewById.
        if (view==null){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_orders_item,viewGroup,false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }

        holder.updateObject(getItem(i));

        return view;
    }

    private final Filter ordersFilter = new OrdersFilter();

    @Override
    public Filter getFilter() {
        return ordersFilter;
    }

    private class OrdersFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            try {


                // A blank or whitespace-only query returns the full list. Any other query is
                // trimmed and lowercased; for example, " A1 " becomes "a1", which matches order
                // number "A100" but not "B200".
                if (TextUtils.isEmpty(constraint.toString().trim())) {
                    results.values = tempList;
                    results.count = tempList.size();
                } else {
                    String filterString = constraint.toString().toLowerCase().trim();
                    ArrayList<OriginOrder> filterList = new ArrayList<>();

                    for (int i = 0; i < tempList.size(); i++) {
                        // Case-insensitive substring match on number, position or sequence. A null
                        // field never matches.
                        if (matches(tempList.get(i).orderNumber, filterString) ||
                                matches(tempList.get(i).orderPosition, filterString) ||
                                matches(tempList.get(i).orderSequence, filterString)) {
                            filterList.add(tempList.get(i));
                        }
                    }

                    results.count = filterList.size();
                    results.values = filterList;

                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return results;
        }

        private boolean matches(String field, String filterString) {
            return field != null && field.toLowerCase().contains(filterString);
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // publishResults runs on the UI thread after performFiltering has finished on a
                // worker thread, so replacing list here keeps it in step with
                // notifyDataSetChanged.
                list = (ArrayList<OriginOrder>) results.values;
                notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private class ViewHolder{

        private TextView orderNumber,orderPosition,orderSequence;

        private ViewHolder(View view ) {
            orderNumber = view.findViewById(R.id.adapter_order_id);
            orderPosition = view.findViewById(R.id.adapter_order_position);
            orderSequence = view.findViewById(R.id.adapter_order_sequence);
        }

        /**
         * Sets only the row's three visible fields; item, description, operation and quantity are
         * not shown.
         */
        private void updateObject(OriginOrder order){
            try {
                orderNumber.setText(order.orderNumber);
                orderPosition.setText(order.orderPosition);
                orderSequence.setText(order.orderSequence);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
