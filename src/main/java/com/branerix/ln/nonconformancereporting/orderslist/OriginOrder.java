/*
 * One order line (number, position, sequence, item, description and operation) with its quantity.
 * It is Parcelable so a list of them can be sent in a Bundle, as OrdersListFragment reads them.
 */
package com.branerix.ln.nonconformancereporting.orderslist;

import android.os.Parcel;
import android.os.Parcelable;

public class OriginOrder implements Parcelable {

    public String orderNumber;
    public String orderPosition;
    public String orderSequence;
    public String orderListItem;
    public String orderListItemDesc;
    public String operation;
    /**
     * Starts as an empty quantity, so a new instance does not hold null here; the parcel
     * constructor replaces it with whatever was written, which can be null.
     */
    public OrderListQuantity orderListQuantity = new OrderListQuantity();

    public OriginOrder() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; a new field must be added at
     * the same place in both methods.
     */
    protected OriginOrder(Parcel in) {
        orderNumber = in.readString();
        orderPosition = in.readString();
        orderSequence = in.readString();
        orderListItem = in.readString();
        orderListItemDesc = in.readString();
        operation = in.readString();
        orderListQuantity = in.readParcelable(OrderListQuantity.class.getClassLoader());
    }

    public static final Creator<OriginOrder> CREATOR = new Creator<OriginOrder>() {
        @Override
        public OriginOrder createFromParcel(Parcel in) {
            return new OriginOrder(in);
        }

        @Override
        public OriginOrder[] newArray(int size) {
            return new OriginOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNumber);
        dest.writeString(orderPosition);
        dest.writeString(orderSequence);
        dest.writeString(orderListItem);
        dest.writeString(orderListItemDesc);
        dest.writeString(operation);
        dest.writeParcelable(orderListQuantity, flags);
    }
}
