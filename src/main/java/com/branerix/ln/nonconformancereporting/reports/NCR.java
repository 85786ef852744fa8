/*
 * Holds one nonconformance report and carries it between Android components as a Parcelable.
 * writeToParcel writes every field in a fixed order, and the Parcel constructor reads them back in
 * exactly that order, so any field that is added, removed or moved must change in both places
 * together. Booleans travel as one byte each (1 or 0). The quantity travels as a nested
 * Parcelable, and the five lists travel as typed lists that are rebuilt through each element
 * type's CREATOR.
 */
package com.branerix.ln.nonconformancereporting.reports;

import android.os.Parcel;
import android.os.Parcelable;

import com.branerix.ln.nonconformancereporting.newreports.NCLotSerials;
import com.branerix.ln.nonconformancereporting.newreports.NCRMaterialType;
import com.branerix.ln.nonconformancereporting.newreports.RejectReason;
import com.branerix.ln.nonconformancereporting.newreports.Severity;

import java.util.ArrayList;

public class NCR implements Parcelable {

    public int rowId;
    public String ncrId;
    public String ncrDescription;
    public String orderOrigin;
    public String originOrder;
    public String originPosition;
    public String originSequence;
    public String operation;
    public String warehouse;
    public String item;
    public String bomItem;
    /**
     * Starts as an empty Quantity, so a report built with the no-argument constructor never has a
     * null quantity until unparcelling replaces it.
     */
    public Quantity quantity = new Quantity();
    public String type;
    public String severity;
    public String rejectionReason;
    public String department;
    public boolean isNonMaterialOnly;
    public String observation;
    public String attribution;
    public String objectiveEvidence;
    public String reportedDate;
    public String ncrStatus;
    public String materialDescription;
    public String reportedBy;
    public boolean isSynced;
    public boolean isSubmit;
    public String errorMessage;
    public boolean isAssignedToLoginID;
    public boolean isItemIsSerialized;
    public boolean isItemIsLotControlled;
    /**
     * The lists start empty for new reports, and unparcelling replaces them. A list written as
     * null by writeTypedList comes back as null from createTypedArrayList, not as an empty list.
     */
    public ArrayList<NCLotSerials> ncLotSerialsArrayList = new ArrayList<>();
    public ArrayList<NCLotSerials> optionalDeletedLotSerialsArrayList = new ArrayList<>();
    public ArrayList<Severity> severityArrayList = new ArrayList<>();
    public ArrayList<NCRMaterialType> ncrMaterialTypeArrayList = new ArrayList<>();
    public ArrayList<RejectReason> rejectReasonArrayList = new ArrayList<>();

    public NCR() {
    }

    /**
     * Each read must match the write at the same position in writeToParcel. If one read is missing
     * or out of order, every later field gets the wrong bytes.
     */
    protected NCR(Parcel in) {
        rowId = in.readInt();
        ncrId = in.readString();
        ncrDescription = in.readString();
        orderOrigin = in.readString();
        originOrder = in.readString();
        originPosition = in.readString();
        originSequence = in.readString();
        operation = in.readString();
        warehouse = in.readString();
        item = in.readString();
        bomItem = in.readString();
        quantity = in.readParcelable(Quantity.class.getClassLoader());
        type = in.readString();
        severity = in.readString();
        rejectionReason = in.readString();
        department = in.readString();
        // Any nonzero byte reads as true, which matches the 1 or 0 written for each boolean.
        isNonMaterialOnly = in.readByte() != 0;
        observation = in.readString();
        attribution = in.readString();
        objectiveEvidence = in.readString();
        reportedDate = in.readString();
        ncrStatus = in.readString();
        materialDescription = in.readString();
        reportedBy = in.readString();
        isSynced = in.readByte() != 0;
        isSubmit = in.readByte() != 0;
        errorMessage = in.readString();
        isAssignedToLoginID = in.readByte() != 0;
        isItemIsSerialized = in.readByte() != 0;
        isItemIsLotControlled = in.readByte() != 0;
        ncLotSerialsArrayList = in.createTypedArrayList(NCLotSerials.CREATOR);
        optionalDeletedLotSerialsArrayList = in.createTypedArrayList(NCLotSerials.CREATOR);
        severityArrayList = in.createTypedArrayList(Severity.CREATOR);
        ncrMaterialTypeArrayList = in.createTypedArrayList(NCRMaterialType.CREATOR);
        rejectReasonArrayList = in.createTypedArrayList(RejectReason.CREATOR);
    }

    /**
     * The framework calls createFromParcel to rebuild a report and newArray to size arrays when
     * unparcelling collections of reports.
     */
    public static final Creator<NCR> CREATOR = new Creator<NCR>() {
        @Override
        public NCR createFromParcel(Parcel in) {
            return new NCR(in);
        }

        @Override
        public NCR[] newArray(int size) {
            return new NCR[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero says the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rowId);
        dest.writeString(ncrId);
        dest.writeString(ncrDescription);
        dest.writeString(orderOrigin);
        dest.writeString(originOrder);
        dest.writeString(originPosition);
        dest.writeString(originSequence);
        dest.writeString(operation);
        dest.writeString(warehouse);
        dest.writeString(item);
        dest.writeString(bomItem);
        // The quantity is written with its class name, which is why the reader passes Quantity's
        // class loader.
        dest.writeParcelable(quantity, flags);
        dest.writeString(type);
        dest.writeString(severity);
        dest.writeString(rejectionReason);
        dest.writeString(department);
        dest.writeByte((byte) (isNonMaterialOnly ? 1 : 0));
        dest.writeString(observation);
        dest.writeString(attribution);
        dest.writeString(objectiveEvidence);
        dest.writeString(reportedDate);
        dest.writeString(ncrStatus);
        dest.writeString(materialDescription);
        dest.writeString(reportedBy);
        dest.writeByte((byte) (isSynced ? 1 : 0));
        dest.writeByte((byte) (isSubmit ? 1 : 0));
        dest.writeString(errorMessage);
        dest.writeByte((byte) (isAssignedToLoginID ? 1 : 0));
        dest.writeByte((byte) (isItemIsSerialized ? 1 : 0));
        dest.writeByte((byte) (isItemIsLotControlled ? 1 : 0));
        // The five lists are written last, in the same order the constructor reads them.
        dest.writeTypedList(ncLotSerialsArrayList);
        dest.writeTypedList(optionalDeletedLotSerialsArrayList);
        dest.writeTypedList(severityArrayList);
        dest.writeTypedList(ncrMaterialTypeArrayList);
        dest.writeTypedList(rejectReasonArrayList);
    }
}
