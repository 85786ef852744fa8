/*
 * Holds one reject reason (an id, a description, a type and a checked flag) and moves it between
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order: id, description, type, then the flag as one byte. Adding a field means changing both in
 * step. toString builds the label used, for example, in the selection log.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RejectReason implements Parcelable {

    public String rejectReasonID, rejectReasonDescription;
    public String rejectReasonType;
    public boolean isChecked;

    public RejectReason(){}

    protected RejectReason(Parcel in) {
        rejectReasonID = in.readString();
        rejectReasonDescription = in.readString();
        rejectReasonType = in.readString();
        // Any nonzero byte reads back as true; writeToParcel only ever writes 1 or 0.
        isChecked = in.readByte() != 0;
    }

    public static final Creator<RejectReason> CREATOR = new Creator<RejectReason>() {
        @Override
        public RejectReason createFromParcel(Parcel in) {
            return new RejectReason(in);
        }

        @Override
        public RejectReason[] newArray(int size) {
            return new RejectReason[size];
        }
    };

    @Override
    public String toString() {
        String modString = "";
        // The label uses whichever parts are non-empty. Example: id "R1" with description
        // "Scratch" gives "R1 - Scratch", id "R1" with a null description gives "R1", and both
        // empty gives "".
        if(TextUtils.isEmpty(rejectReasonID) && TextUtils.isEmpty(rejectReasonDescription)){
            modString += "";
        } else if (TextUtils.isEmpty(rejectReasonID)) {
            modString += rejectReasonDescription;
        } else if (TextUtils.isEmpty(rejectReasonDescription)) {
            modString += rejectReasonID;
        } else {
            modString += rejectReasonID + " - " + rejectReasonDescription;
        }
        return modString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(rejectReasonID);
        dest.writeString(rejectReasonDescription);
        dest.writeString(rejectReasonType);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }
}
