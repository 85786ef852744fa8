/*
 * A department entry (ID, description and checked flag) that can be passed as a Parcel. The Parcel
 * constructor reads the three fields in the order writeToParcel writes them. Entries built with
 * the no-arg constructor start with empty strings rather than null.
 */
package com.branerix.ln.nonconformancereporting.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class Department implements Parcelable {

    public static final String ALL_WC_ID = "All";
    public static final String ALL_WC_DESC = "All Work Centers";

    public String deptId = "";
    public String deptDesc = "";
    public boolean isChecked;

    public Department() {

    }

    public Department(Parcel in) {
        deptId = in.readString();
        deptDesc = in.readString();
        isChecked = in.readByte() != 0;
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    @Override
    public String toString() {
        // Only the ID is returned, so anything that relies on toString shows no description.
        return deptId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(deptId);
        parcel.writeString(deptDesc);
        parcel.writeByte((byte) (isChecked ? 1 : 0));
    }
}
