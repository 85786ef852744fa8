/*
 * A parcelable pair of material type id and description with a checked flag, written to and read
 * from the parcel in that same order.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class NCRMaterialType implements Parcelable {

    public String ncrtypeid, ncrtypedescription;
    public boolean isChecked;

    public NCRMaterialType() {

    }

    protected NCRMaterialType(Parcel in) {

        ncrtypeid = in.readString();
        ncrtypedescription = in.readString();
        isChecked = in.readByte() != 0;
    }

    public static final Creator<NCRMaterialType> CREATOR = new Creator<NCRMaterialType>() {

        @Override
        public NCRMaterialType createFromParcel(Parcel in) {
            return new NCRMaterialType(in);
        }

        @Override
        public NCRMaterialType[] newArray(int size) {
            return new NCRMaterialType[size];
        }
    };

    @Override
    public String toString() {

        String temp = "";
        // The display text is built from whichever parts are non-empty: id "M1" with description
        // "Metal" gives "M1 - Metal", the id alone gives "M1", the description alone gives
        // "Metal", and neither gives an empty string.
        if(TextUtils.isEmpty(ncrtypeid) && TextUtils.isEmpty(ncrtypedescription)) {
            temp = "";
        } else if(TextUtils.isEmpty(ncrtypeid)) {
            temp = ncrtypedescription;
        } else if(TextUtils.isEmpty(ncrtypedescription)) {
            temp = ncrtypeid;
        } else {
            temp = ncrtypeid + " - " + ncrtypedescription;
        }
        return temp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(ncrtypeid);
        parcel.writeString(ncrtypedescription);
        // The flag travels as a single byte, 1 for true, and is read back as true for any non-zero
        // byte.
        parcel.writeByte((byte) (isChecked ? 1 : 0));
    }
}
