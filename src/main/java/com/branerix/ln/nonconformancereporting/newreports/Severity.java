/*
 * Holds one severity level (an id, a description and a checked flag) and passes it between
 * components as a Parcelable. The Parcel constructor reads the fields in the order writeToParcel
 * writes them: id, description, then the flag as one byte. toString builds the label from
 * whichever parts are non-empty.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Severity implements Parcelable {

    public String severityID, severityDescription;
    public boolean isChecked;

    public Severity(){}

    protected Severity(Parcel in) {
        severityID = in.readString();
        severityDescription = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        isChecked = in.readByte() != 0;
    }

    public static final Creator<Severity> CREATOR = new Creator<Severity>() {
        @Override
        public Severity createFromParcel(Parcel in) {
            return new Severity(in);
        }

        @Override
        public Severity[] newArray(int size) {
            return new Severity[size];
        }
    };

    @Override
    public String toString() {
        String modString = "";
        // Example: id "S1" with description "High" gives "S1 - High", id "S1" alone gives "S1",
        // and both empty gives "".
        if(TextUtils.isEmpty(severityID) && TextUtils.isEmpty(severityDescription)){
            modString += "";
        } else if (TextUtils.isEmpty(severityID)) {
            modString += severityDescription;
        } else if (TextUtils.isEmpty(severityDescription)) {
            modString += severityID;
        } else {
            modString += severityID + " - " + severityDescription;
        }
        return modString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(severityID);
        dest.writeString(severityDescription);
        // The flag is written last to match the read order in the Parcel constructor.
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }
}
