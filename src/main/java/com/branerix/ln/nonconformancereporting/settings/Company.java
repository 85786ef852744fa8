/*
 * Holds one company entry (ID, description, type and two flags) and lets Android pass it between
 * screens as a Parcel. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them.
 */
package com.branerix.ln.nonconformancereporting.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class Company implements Parcelable {

    public String companyID;
    public String companyDesc;
    public String companyType;
    public boolean isSiteImpl;
    public boolean isChecked;

    public Company() {
    }

    protected Company(Parcel in) {
        companyID = in.readString();
        companyDesc = in.readString();
        companyType = in.readString();
        // Booleans travel as single bytes, and any nonzero byte reads back as true.
        isSiteImpl = in.readByte() != 0;
        isChecked = in.readByte() != 0;
    }

    @Override
    public String toString() {

        // Without a description the label is just the ID. For example, ID "100" with description
        // "Main" gives "100  -  Main".
        if (companyDesc != null)
            return this.companyID + "  -  " + this.companyDesc;
        else
            return this.companyID;
    }

    public static final Creator<Company> CREATOR = new Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(companyID);
        parcel.writeString(companyDesc);
        parcel.writeString(companyType);
        parcel.writeByte((byte) (isSiteImpl ? 1 : 0));
        parcel.writeByte((byte) (isChecked ? 1 : 0));

    }
}
