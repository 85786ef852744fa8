/*
 * A quantity value and its unit, made Parcelable so it can travel inside an OriginOrder in a
 * Bundle.
 */
package com.branerix.ln.nonconformancereporting.orderslist;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderListQuantity implements Parcelable {

    public String orderListValue;
    public String orderListUom;

    public OrderListQuantity() {
    }

    /**
     * Reads the two strings in the order writeToParcel writes them, value first and then unit;
     * changing one order without the other swaps the fields.
     */
    protected OrderListQuantity(Parcel in) {
        orderListValue = in.readString();
        orderListUom = in.readString();
    }

    public static final Creator<OrderListQuantity> CREATOR = new Creator<OrderListQuantity>() {
        @Override
        public OrderListQuantity createFromParcel(Parcel in) {
            return new OrderListQuantity(in);
        }

        @Override
        public OrderListQuantity[] newArray(int size) {
            return new OrderListQuantity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderListValue);
        dest.writeString(orderListUom);
    }
}
