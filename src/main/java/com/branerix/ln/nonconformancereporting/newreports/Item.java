/*
 * A parcelable record for one item, carrying its code, description, base unit of measure, lot and
 * serial control indicators, project and a checked flag, so it can be passed between Android
 * components. toString returns just the item code, which is what the selection log prints.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import android.os.Parcel;
import android.os.Parcelable;

public class Item implements Parcelable {

    public String itemCode;
    public String itemDesc;
    public String baseUom;
    public String isLotControlIndicator;
    public String isSerialControlIndicator;
    public String project;
    public boolean isChecked;

    public Item() {

    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, with project before the
     * two indicators; reordering one side alone swaps the values.
     */
    protected Item(Parcel in) {
        itemCode = in.readString();
        itemDesc = in.readString();
        baseUom = in.readString();
        project = in.readString();
        isLotControlIndicator = in.readString();
        isSerialControlIndicator = in.readString();
        isChecked = in.readByte() != 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public String toString() {

        return itemCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(itemCode);
        parcel.writeString(itemDesc);
        parcel.writeString(baseUom);
        parcel.writeString(project);
        parcel.writeString(isLotControlIndicator);
        parcel.writeString(isSerialControlIndicator);
        parcel.writeByte((byte) (isChecked ? 1 : 0));
    }
}
