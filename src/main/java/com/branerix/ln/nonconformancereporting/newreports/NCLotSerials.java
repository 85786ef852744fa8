/*
 * A parcelable record of one lot or serial entry tied to a report by ncrId, with its lot, serial,
 * value, unit, display format and row id. state takes one of the four constants and defaults to
 * CREATE, and sequence defaults to "0". isSynced starts true, and errorMessage holds any message
 * for the entry. toString lists the fields for logging and leaves out rowId.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import android.os.Parcel;
import android.os.Parcelable;

public class NCLotSerials implements Parcelable {

    public static final String CREATE = "create";
    public static final String CHANGE = "change";
    public static final String DELETE = "delete";
    public static final String EXISTING = "existing";

    /**
     * All of these start null until set, as does errorMessage, so readers of a new instance should
     * expect nulls apart from the defaulted fields below.
     */
    public String ncrId, lot, serial, lotValue, lotUom, displayFormat, rowId;
    public String sequence = "0";
    public String state = CREATE;
    public boolean isSynced = true;
    public String errorMessage;

    public NCLotSerials() {

    }

    /**
     * Fields are read in the same order writeToParcel writes them, rowId first and sequence last;
     * the boolean travels as one byte, and any non-zero value means true.
     */
    public NCLotSerials(Parcel in) {

        rowId = in.readString();
        ncrId = in.readString();
        lot = in.readString();
        serial = in.readString();
        lotValue = in.readString();
        lotUom = in.readString();
        displayFormat = in.readString();
        isSynced = in.readByte() != 0;
        errorMessage = in.readString();
        state = in.readString();
        sequence = in.readString();
    }

    public static final Creator<NCLotSerials> CREATOR = new Creator<NCLotSerials>() {
        @Override
        public NCLotSerials createFromParcel(Parcel in) {
            return new NCLotSerials(in);
        }

        @Override
        public NCLotSerials[] newArray(int size) {
            return new NCLotSerials[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(rowId);
        parcel.writeString(ncrId);
        parcel.writeString(lot);
        parcel.writeString(serial);
        parcel.writeString(lotValue);
        parcel.writeString(lotUom);
        parcel.writeString(displayFormat);
        parcel.writeByte((byte) (isSynced ? 1 : 0));
        parcel.writeString(errorMessage);
        parcel.writeString(state);
        parcel.writeString(sequence);
    }

    @Override
    public String toString() {
        return "NCLotSerials{" +
                "ncrId='" + ncrId + '\'' +
                ", sequence='" + sequence + '\'' +
                ", lot='" + lot + '\'' +
                ", serial='" + serial + '\'' +
                ", lotValue='" + lotValue + '\'' +
                ", lotUom='" + lotUom + '\'' +
                ", displayFormat='" + displayFormat + '\'' +
                ", state='" + state + '\'' +
                ", isSynced=" + isSynced +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
