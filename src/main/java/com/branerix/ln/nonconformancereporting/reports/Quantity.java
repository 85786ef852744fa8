/*
 * Holds a quantity's value, unit of measure and display format as strings. They are parcelled in
 * the order value, uom, displayFormat, and the Parcel constructor reads them back in that same
 * order. Keep both methods in step when changing the fields.
 */
package com.branerix.ln.nonconformancereporting.reports;

import android.os.Parcel;
import android.os.Parcelable;

public class Quantity implements Parcelable {
    public String value;
    public String uom;
    public String displayFormat;

    public Quantity() {
    }

    public Quantity(Parcel in) {
        value = in.readString();
        uom = in.readString();
        displayFormat = in.readString();
    }

    public static final Creator<Quantity> CREATOR = new Creator<Quantity>() {
        @Override
        public Quantity createFromParcel(Parcel in) {
            return new Quantity(in);
        }

        @Override
        public Quantity[] newArray(int size) {
            return new Quantity[size];
        }
    };

    @Override
    public String toString() {
        // Returns only the value, with no unit, and null when value is unset.
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(uom);
        dest.writeString(displayFormat);
    }
}
