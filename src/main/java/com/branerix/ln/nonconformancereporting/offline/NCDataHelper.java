/*
 * Converts the app's model objects to and from rows of a local store for offline work. Each static
 * builder copies an object's fields into a ContentValues keyed by column name, and each cursor
 * reader walks a Cursor from its first row to its last, turning every row back into a model object
 * in a new list. A builder and reader for the same data must use identical key strings, because
 * those keys are the only link between them. Builders for per-user lists stamp each row with the
 * logged-in user id that SharedPrefs reports at call time. Most methods catch any exception, print
 * it and return what was built so far, so callers get partial or empty results rather than an
 * exception.
 */
package com.branerix.ln.nonconformancereporting.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.branerix.ln.nonconformancereporting.attachments.Attachment;
import com.branerix.ln.nonconformancereporting.multipleservers.Server;
import com.branerix.ln.nonconformancereporting.newreports.NCLotSerials;
import com.branerix.ln.nonconformancereporting.newreports.NCRMaterialType;
import com.branerix.ln.nonconformancereporting.newreports.RejectReason;
import com.branerix.ln.nonconformancereporting.newreports.Severity;
import com.branerix.ln.nonconformancereporting.reports.NCR;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.settings.Department;
import com.branerix.ln.nonconformancereporting.settings.NCOrigin;
import com.branerix.ln.nonconformancereporting.settings.Warehouse;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.util.ArrayList;

/**
 * Has no fields, so its methods share no state and need no call order; the only outside state any
 * of them reads is the current user id from SharedPrefs.
 */
public class NCDataHelper {

    /**
     * Builds the identity columns of a user row. Both userId and userGUID are filled from the same
     * id field, so whichever of the two getUserCursorValues reads back yields that id. If userData
     * is null, the first put throws, the catch prints it and an empty ContentValues is returned.
     */
    static ContentValues saveUserContentValues(UserData userData) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("userId", userData.id);
            contentValues.put("userGUID", userData.id);
            contentValues.put("userName", userData.userName);
            contentValues.put("userEmail", userData.userEmail);
            contentValues.put("userFirstName", userData.firstName);
            contentValues.put("userLastName", userData.lastName);
            contentValues.put("userPersonId", userData.personId);
            contentValues.put("title", userData.title);

        } catch (Exception exp) {
            // printStackTrace only logs; execution falls through to the return with whatever keys
            // were put before the failure, so the result is never null but may be partial.
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Builds a one-column update for the offline flag with no key column, so the caller's own
     * selection decides which user row receives it.
     */
    static ContentValues updateUserOfflineOnlineStatus(UserData userData) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("isOfflineEnabled", userData.isOffline);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Gathers period, company, flags, display and camera choices and the PIN into one update.
     * Several columns overlap other builders: companyID and companyDesc with updateUserCompany,
     * isOfflineEnabled with updateUserOfflineOnlineStatus, cameraImageQuality with
     * updateUserCameraQuality, and userPin with updateUserPasscodeSettings. Whichever update is
     * applied last decides those columns.
     */
    static ContentValues updateUserSettings(UserData userSettings) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("currentPeriodNumber", userSettings.periodNumber);
            contentValues.put("currentPeriodYear", userSettings.periodYear);
            contentValues.put("companyID", userSettings.userCompId);
            contentValues.put("companyDesc", userSettings.userCompDesc);
            contentValues.put("isSiteImplemented", userSettings.isSiteImpl);
            contentValues.put("isOfflineEnabled", userSettings.isOffline);
            contentValues.put("isOnlyAssignedToMe", userSettings.isAssgToMe);
            contentValues.put("displayPeriod", userSettings.displayPeriodChoice);
            contentValues.put("cameraImageQuality", userSettings.cameraQualityChoice);
            contentValues.put("userPin", userSettings.userPin);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Period dates and the employee name are kept apart from updateUserSettings, so applying this
     * leaves currentPeriodNumber and currentPeriodYear as they were.
     */
    static ContentValues updateUserPeriodValues(UserData userData) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("currentPeriodStartDate", userData.periodStartDate);
            contentValues.put("userEmpName", userData.empName);
            contentValues.put("currentPeriodEndDate", userData.periodEndDate);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Touches only the two company columns; the rest of the user row keeps its stored values.
     */
    static ContentValues updateUserCompany(UserData userData) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("companyID", userData.userCompId);
            contentValues.put("companyDesc", userData.userCompDesc);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Passcode-related columns only. failedAttemptsCounter, which getUserCursorValues reads, is
     * not among the columns written by this or any other builder in this class.
     */
    static ContentValues updateUserPasscodeSettings(UserData userData) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("userPin", userData.userPin);
            contentValues.put("isBioMetricEnabled", userData.hasFingerPrint);
            contentValues.put("passcodeLockTime", userData.lockTime);
            contentValues.put("isEarseDataEnable", userData.shouldErase);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Writes only cameraImageQuality; when this column reads back empty, getUserCursorValues keeps
     * the UserData default instead.
     */
    static ContentValues updateUserCameraQuality(UserData userData) {
        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("cameraImageQuality", userData.cameraQualityChoice);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Row for one selected origin, stamped with the current user id. It uses the same originID and
     * description keys as getOrderOriginsContentValues but leaves out inbound_outbound, matching
     * getSelectedOriginsCursorValues, which reads only those two keys.
     */
    static ContentValues getSelectedOriginContentValues(Context context, NCOrigin origin) {

        ContentValues contentValues = new ContentValues();
        try {

            // The user id is fetched at the moment of the call, so a row built after the logged-in
            // user changes is stamped with the new user's id.
            contentValues.put("userId", SharedPrefs.getInstance(context).getCurrentLoggedInUserId());
            contentValues.put("originID", origin.orgId);
            contentValues.put("description", origin.orgDesc);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Pairs with getSelectedWarehousesCursorValues through the wareHouseId and wareHouseDesc keys,
     * whose spelling must stay identical in both methods.
     */
    static ContentValues getSelectedWarehouseContentValues(Context context, Warehouse warehouse) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("userId", SharedPrefs.getInstance(context).getCurrentLoggedInUserId());
            contentValues.put("wareHouseId", warehouse.whId);
            contentValues.put("wareHouseDesc", warehouse.whDesc);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * For the same inputs this returns exactly what getDeptContentValues returns;
     * getSelectedDeptCursorValues reads the same deptId and deptDesc keys back.
     */
    static ContentValues getSelectedDeptContentValues(Context context, Department department) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("userId", SharedPrefs.getInstance(context).getCurrentLoggedInUserId());
            contentValues.put("deptId", department.deptId);
            contentValues.put("deptDesc", department.deptDesc);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Same three columns as getSelectedDeptContentValues; getDeptCursorValues reads deptId and
     * deptDesc back but not userId.
     */
    static ContentValues getDeptContentValues(Context context, Department department) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("userId", SharedPrefs.getInstance(context).getCurrentLoggedInUserId());
            contentValues.put("deptId", department.deptId);
            contentValues.put("deptDesc", department.deptDesc);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Reads every row into a Department. On an empty cursor moveToFirst returns false, the loop
     * body never runs and an empty list comes back. The do-while form is needed because
     * moveToFirst already sits on the first row; a loop that starts by calling moveToNext would
     * skip it. userId is not read back, so the query behind the cursor decides whose rows appear.
     */
    static ArrayList<Department> getDeptCursorValues(Cursor cursor) {

        ArrayList<Department> lisDepartments = new ArrayList<>();
        try {

            if (cursor.moveToFirst()) {

                do {

                    Department department = new Department();
                    // getColumnIndex returns -1 for a missing column and reading at -1 throws; the
                    // catch then ends the loop, and the list keeps only the rows completed before
                    // that.
                    department.deptId = cursor.getString(cursor.getColumnIndex("deptId"));
                    department.deptDesc = cursor.getString(cursor.getColumnIndex("deptDesc"));

                    lisDepartments.add(department);

                } while (cursor.moveToNext());
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return lisDepartments;
    }

    /**
     * Stores type alongside ID and description so getRejectReasonsCursorValues can restore all
     * three RejectReason fields from rrID, rrDescription and rrType.
     */
    static ContentValues getRejectReasonContentValues(Context context, RejectReason rejectReasonObject) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("userId", SharedPrefs.getInstance(context).getCurrentLoggedInUserId());
            contentValues.put("rrID", rejectReasonObject.rejectReasonID);
            contentValues.put("rrDescription", rejectReasonObject.rejectReasonDescription);
            contentValues.put("rrType", rejectReasonObject.rejectReasonType);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Same first-to-last walk as getDeptCursorValues. The cursor is neither closed nor
     * repositioned here; it is left past the last row and stays the caller's to close.
     */
    static ArrayList<RejectReason> getRejectReasonsCursorValues(Cursor cursor) {

        ArrayList<RejectReason> lisRejectReasons = new ArrayList<>();
        try {

            if (cursor.moveToFirst()) {

                do {

                    RejectReason rejectReason = new RejectReason();
                    rejectReason.rejectReasonID = cursor.getString(cursor.getColumnIndex("rrID"));
                    rejectReason.rejectReasonDescription = cursor.getString(cursor.getColumnIndex("rrDescription"));
                    rejectReason.rejectReasonType = cursor.getString(cursor.getColumnIndex("rrType"));

                    lisRejectReasons.add(rejectReason);

                } while (cursor.moveToNext());
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return lisRejectReasons;
    }

    /**
     * Stores a severity's ID and description under severityID and severityDescription, the keys
     * getSeverityCursorValues reads.
     */
    static ContentValues getSeverityContentValues(Context context, Severity severityObject) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("userId", SharedPrefs.getInstance(context).getCurrentLoggedInUserId());
            contentValues.put("severityID", severityObject.severityID);
            contentValues.put("severityDescription", severityObject.severityDescription);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Rebuilds each Severity from its two columns; with an empty cursor the list is empty.
     */
    static ArrayList<Severity> getSeverityCursorValues(Cursor cursor) {

        ArrayList<Severity> lisSeverity = new ArrayList<>();
        try {

            if (cursor.moveToFirst()) {

                do {

                    Severity severity = new Severity();
                    severity.severityID = cursor.getString(cursor.getColumnIndex("severityID"));
                    severity.severityDescription = cursor.getString(cursor.getColumnIndex("severityDescription"));
                    lisSeverity.add(severity);

                } while (cursor.moveToNext());
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return lisSeverity;
    }

    /**
     * Maps ncrtypeid and ncrtypedescription onto the typeID and typeDescription columns;
     * getMaterialTypeCursorValues reverses the mapping.
     */
    static ContentValues getMaterialTypeContentValues(Context context, NCRMaterialType federatedtype) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("userId", SharedPrefs.getInstance(context).getCurrentLoggedInUserId());
            contentValues.put("typeID", federatedtype.ncrtypeid);
            contentValues.put("typeDescription", federatedtype.ncrtypedescription);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * One NCRMaterialType per row, in cursor order; a failure mid-way keeps the types read so far.
     */
    static ArrayList<NCRMaterialType> getMaterialTypeCursorValues(Cursor cursor) {

        ArrayList<NCRMaterialType> materialTypeArrayList = new ArrayList<>();
        try {

            if (cursor.moveToFirst()) {

                do {

                    NCRMaterialType ncrMaterialType = new NCRMaterialType();
                    ncrMaterialType.ncrtypeid = cursor.getString(cursor.getColumnIndex("typeID"));
                    ncrMaterialType.ncrtypedescription = cursor.getString(cursor.getColumnIndex("typeDescription"));
                    materialTypeArrayList.add(ncrMaterialType);

                } while (cursor.moveToNext());
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return materialTypeArrayList;
    }

    /**
     * Unlike getSelectedOriginContentValues, this also stores openInboundOutbound under
     * inbound_outbound, which getOrderOriginCursorValues restores.
     */
    static ContentValues getOrderOriginsContentValues(Context context, NCOrigin ncOrigin) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("userId", SharedPrefs.getInstance(context).getCurrentLoggedInUserId());
            contentValues.put("originID", ncOrigin.orgId);
            contentValues.put("description", ncOrigin.orgDesc);
            contentValues.put("inbound_outbound", ncOrigin.openInboundOutbound);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Reads originID, description and inbound_outbound, so the cursor must include all three
     * columns or the catch stops reading at the first row.
     */
    static ArrayList<NCOrigin> getOrderOriginCursorValues(Cursor cursor) {

        ArrayList<NCOrigin> lisOrigins = new ArrayList<>();
        try {

            if (cursor.moveToFirst()) {

                do {

                    NCOrigin ncOrigin = new NCOrigin();
                    ncOrigin.orgId = cursor.getString(cursor.getColumnIndex("originID"));
                    ncOrigin.orgDesc = cursor.getString(cursor.getColumnIndex("description"));
                    ncOrigin.openInboundOutbound = cursor.getString(cursor.getColumnIndex("inbound_outbound"));

                    lisOrigins.add(ncOrigin);

                } while (cursor.moveToNext());
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return lisOrigins;
    }

    /**
     * Stores one lot or serial line together with the NCR id it belongs to in ncrID, so lines can
     * be fetched per report. displayformat is written here but getLotSerialsForNCRCursorValues
     * does not read it, so read objects keep the NCLotSerials default for displayFormat.
     */
    static ContentValues getLotSerialsForNCRContentValues(Context context, NCLotSerials NCLotSerials) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("userId", SharedPrefs.getInstance(context).getCurrentLoggedInUserId());
            contentValues.put("lotNumber", NCLotSerials.lot);
            contentValues.put("serialNumber", NCLotSerials.serial);
            contentValues.put("lot_serial_quantity", NCLotSerials.lotValue);
            contentValues.put("lot_serial_sequence", NCLotSerials.sequence);
            contentValues.put("displayformat", NCLotSerials.displayFormat);
            contentValues.put("lot_serial_unit", NCLotSerials.lotUom);
            contentValues.put("ls_state", NCLotSerials.state);
            contentValues.put("ncrID", NCLotSerials.ncrId);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    static ArrayList<NCLotSerials> getLotSerialsForNCRCursorValues(Cursor cursor) {

        ArrayList<NCLotSerials> arrayListlotSerialsList = new ArrayList<>();
        try {

            if (cursor.moveToFirst()) {

                do {
                    // The local variable has the same name as its class, so every NCLotSerials.x
                    // in this loop refers to the new object's field.
                    NCLotSerials NCLotSerials = new NCLotSerials();
                    // The integer id is turned into text by appending an empty string, for example
                    // 7 becomes "7". id is not among the columns the builder writes, so its value
                    // comes from the table.
                    NCLotSerials.rowId = cursor.getInt(cursor.getColumnIndex("id")) + "";
                    NCLotSerials.lot = cursor.getString(cursor.getColumnIndex("lotNumber"));
                    NCLotSerials.serial = cursor.getString(cursor.getColumnIndex("serialNumber"));
                    NCLotSerials.lotValue = cursor.getString(cursor.getColumnIndex("lot_serial_quantity"));
                    NCLotSerials.sequence = cursor.getString(cursor.getColumnIndex("lot_serial_sequence"));
                    NCLotSerials.lotUom = cursor.getString(cursor.getColumnIndex("lot_serial_unit"));
                    NCLotSerials.state = cursor.getString(cursor.getColumnIndex("ls_state"));
                    NCLotSerials.ncrId = cursor.getString(cursor.getColumnIndex("ncrID"));

                    arrayListlotSerialsList.add(NCLotSerials);

                } while (cursor.moveToNext());
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return arrayListlotSerialsList;
    }

    /**
     * Writes a whole report as one row. The quantity's value and unit go to separate value and UOM
     * columns, so ncReport.quantity must not be null; if it is, the put for value throws and the
     * returned values hold only userId through bomItem.
     */
    static ContentValues getNCReportsContentValues(Context context, NCR ncReport) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("userId", SharedPrefs.getInstance(context).getCurrentLoggedInUserId());
            contentValues.put("ncrID", ncReport.ncrId);
            contentValues.put("ncrDesc", ncReport.ncrDescription);
            contentValues.put("orderOrigin", ncReport.orderOrigin);
            contentValues.put("originOrder", ncReport.originOrder);
            contentValues.put("originPosition", ncReport.originPosition);
            contentValues.put("originSequence", ncReport.originSequence);
            contentValues.put("operation", ncReport.operation);
            contentValues.put("wareHouse", ncReport.warehouse);
            contentValues.put("department", ncReport.department);
            contentValues.put("item", ncReport.item);
            contentValues.put("bomItem", ncReport.bomItem);
            contentValues.put("value", ncReport.quantity.value);
            contentValues.put("UOM", ncReport.quantity.uom);
            contentValues.put("type", ncReport.type);
            contentValues.put("severity", ncReport.severity);
            contentValues.put("rejectionReason", ncReport.rejectionReason);
            contentValues.put("isNonMaterialOnly", ncReport.isNonMaterialOnly);
            contentValues.put("observation", ncReport.observation);
            contentValues.put("attribution", ncReport.attribution);
            contentValues.put("objectiveEvidence", ncReport.objectiveEvidence);
            contentValues.put("reportedDate", ncReport.reportedDate);

            contentValues.put("ncrStatus", ncReport.ncrStatus);
            contentValues.put("materialDesc", ncReport.materialDescription);
            contentValues.put("reportedBy", ncReport.reportedBy);
            // isSynced, isSubmit and errorMessage travel with the row, so a report restored by
            // getNCReportsCursorValues comes back with the same sync state and last error it was
            // saved with.
            contentValues.put("isSynced", ncReport.isSynced);
            contentValues.put("isSubmit", ncReport.isSubmit);
            contentValues.put("isItemLotControl", ncReport.isItemIsLotControlled);
            contentValues.put("isItemSerialControl", ncReport.isItemIsSerialized);
            contentValues.put("isAssignedToLoginID", ncReport.isAssignedToLoginID);
            contentValues.put("errorMessage", ncReport.errorMessage);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Restores reports in cursor order; rowId comes from the id column, which the builder does not
     * write.
     */
    static ArrayList<NCR> getNCReportsCursorValues(Cursor cursor) {

        ArrayList<NCR> arrayListReports = new ArrayList<>();
        try {

            if (cursor.moveToFirst()) {
                do {
                    NCR ncReport = new NCR();
                    ncReport.rowId = cursor.getInt(cursor.getColumnIndex("id"));
                    ncReport.ncrId = cursor.getString(cursor.getColumnIndex("ncrID"));
                    ncReport.ncrDescription = cursor.getString(cursor.getColumnIndex("ncrDesc"));
                    ncReport.orderOrigin = cursor.getString(cursor.getColumnIndex("orderOrigin"));
                    ncReport.originOrder = cursor.getString(cursor.getColumnIndex("originOrder"));
                    ncReport.originPosition = cursor.getString(cursor.getColumnIndex("originPosition"));
                    ncReport.originSequence = cursor.getString(cursor.getColumnIndex("originSequence"));
                    ncReport.operation = cursor.getString(cursor.getColumnIndex("operation"));
                    ncReport.warehouse = cursor.getString(cursor.getColumnIndex("wareHouse"));
                    ncReport.department = cursor.getString(cursor.getColumnIndex("department"));
                    ncReport.item = cursor.getString(cursor.getColumnIndex("item"));
                    ncReport.bomItem = cursor.getString(cursor.getColumnIndex("bomItem"));
                    // The value is assigned into the quantity object of a freshly built NCR, so
                    // this relies on NCR creating that object; if it does not, the catch ends
                    // reading at the first row.
                    ncReport.quantity.value = cursor.getString(cursor.getColumnIndex("value"));
                    ncReport.quantity.uom = cursor.getString(cursor.getColumnIndex("UOM"));
                    ncReport.type = cursor.getString(cursor.getColumnIndex("type"));
                    ncReport.severity = cursor.getString(cursor.getColumnIndex("severity"));
                    ncReport.rejectionReason = cursor.getString(cursor.getColumnIndex("rejectionReason"));
                    // Flags are stored as integers: a stored 0 reads as false and any other value,
                    // such as 1, as true. The remaining flags below follow the same rule.
                    ncReport.isNonMaterialOnly = cursor.getInt(cursor.getColumnIndex("isNonMaterialOnly")) != 0;
                    ncReport.observation = cursor.getString(cursor.getColumnIndex("observation"));
                    ncReport.attribution = cursor.getString(cursor.getColumnIndex("attribution"));
                    ncReport.objectiveEvidence = cursor.getString(cursor.getColumnIndex("objectiveEvidence"));
                    ncReport.reportedDate = cursor.getString(cursor.getColumnIndex("reportedDate"));
                    ncReport.ncrStatus = cursor.getString(cursor.getColumnIndex("ncrStatus"));
                    ncReport.materialDescription = cursor.getString(cursor.getColumnIndex("materialDesc"));
                    ncReport.reportedBy = cursor.getString(cursor.getColumnIndex("reportedBy"));
                    ncReport.isSynced = cursor.getInt(cursor.getColumnIndex("isSynced")) != 0;
                    ncReport.isSubmit = cursor.getInt(cursor.getColumnIndex("isSubmit")) != 0;
                    ncReport.isItemIsLotControlled = cursor.getInt(cursor.getColumnIndex("isItemLotControl")) != 0;
                    ncReport.isItemIsSerialized = cursor.getInt(cursor.getColumnIndex("isItemSerialControl")) != 0;
                    ncReport.isAssignedToLoginID = cursor.getInt(cursor.getColumnIndex("isAssignedToLoginID")) != 0;
                    ncReport.errorMessage = cursor.getString(cursor.getColumnIndex("errorMessage"));

                    arrayListReports.add(ncReport);

                } while (cursor.moveToNext());
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return arrayListReports;
    }

    /**
     * Copies one attachment and links it to its report twice, by the text ncrID and by the integer
     * ncrForeignKey.
     */
    static ContentValues getAttachmentsContentValues(Context context, Attachment attachment) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("userId", SharedPrefs.getInstance(context).getCurrentLoggedInUserId());
            // The field isSynced is stored under isSyncAttachments, which is the key
            // getAttachmentsCursorValues reads back.
            contentValues.put("isSyncAttachments", attachment.isSynced);
            contentValues.put("isLocal", attachment.isLocal);
            contentValues.put("fileName", attachment.fileName);
            contentValues.put("imageUrl", attachment.imageUrl);
            contentValues.put("imagePreview", attachment.imagePreview);
            contentValues.put("fileType", attachment.fileType);
            contentValues.put("attachmentType", attachment.attachmentType);
            // uri is stored as text through toString. A null uri throws here, and the returned
            // values then lack uri, ncrID, url, fileSize, imagePath and ncrForeignKey.
            contentValues.put("uri", attachment.uri.toString());
            contentValues.put("ncrID", attachment.ncrId);
            contentValues.put("url", attachment.url);
            contentValues.put("fileSize", attachment.fileSize);
            contentValues.put("imagePath", attachment.imagePath);
            contentValues.put("ncrForeignKey", attachment.ncrForeignKey);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Builds a one-column update that sets ncrID to the report's id; the caller's selection
     * decides which rows receive it.
     */
    static ContentValues updateAttachmentContentValues(Context context, NCR ncReport) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("ncrID", ncReport.ncrId);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Unlike most readers here, this one has no try/catch, so a missing column or unparsable value
     * throws to the caller instead of producing a partial list.
     */
    static ArrayList<Attachment> getAttachmentsCursorValues(Cursor cursor) {

        ArrayList<Attachment> arrayListAttachments = new ArrayList<>();

        if (cursor.moveToFirst()) {

            do {

                Attachment attachment = new Attachment();
                attachment.isLocal = cursor.getInt(cursor.getColumnIndex("isLocal")) != 0;
                attachment.isSynced = cursor.getInt(cursor.getColumnIndex("isSyncAttachments")) != 0;
                attachment.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                attachment.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
                attachment.imagePreview = cursor.getString(cursor.getColumnIndex("imagePreview"));
                attachment.fileType = cursor.getString(cursor.getColumnIndex("fileType"));
                attachment.ncrId = cursor.getString(cursor.getColumnIndex("ncrID"));
                // Parses the stored text back into a Uri, reversing the toString in
                // getAttachmentsContentValues, so the column must hold the text written there.
                attachment.uri = Uri.parse(cursor.getString(cursor.getColumnIndex("uri")));
                attachment.attachmentType = cursor.getString(cursor.getColumnIndex("attachmentType"));
                attachment.url = cursor.getString(cursor.getColumnIndex("url"));
                // fileSize and ncrForeignKey are read as int, matching how the builder stores
                // them.
                attachment.fileSize = cursor.getInt(cursor.getColumnIndex("fileSize"));
                attachment.imagePath = cursor.getString(cursor.getColumnIndex("imagePath"));
                attachment.ncrForeignKey = cursor.getInt(cursor.getColumnIndex("ncrForeignKey"));

                arrayListAttachments.add(attachment);
            } while (cursor.moveToNext());
        }

        return arrayListAttachments;

    }


    /**
     * Reads only originID and description, so openInboundOutbound keeps its NCOrigin default even
     * if the cursor has an inbound_outbound column.
     */
    static ArrayList<NCOrigin> getSelectedOriginsCursorValues(Cursor cursor) {

        ArrayList<NCOrigin> lisSelectedOrigins = new ArrayList<>();
        try {

            if (cursor.moveToFirst()) {
                do {
                    NCOrigin ncOrigin = new NCOrigin();
                    ncOrigin.orgId = cursor.getString(cursor.getColumnIndex("originID"));
                    ncOrigin.orgDesc = cursor.getString(cursor.getColumnIndex("description"));
                    lisSelectedOrigins.add(ncOrigin);

                } while (cursor.moveToNext());
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return lisSelectedOrigins;

    }


    /**
     * Same first-to-last walk as getDeptCursorValues, but with no try/catch, so any cursor error
     * reaches the caller.
     */
    static ArrayList<Warehouse> getSelectedWarehousesCursorValues(Cursor cursor) {

        ArrayList<Warehouse> lisSelectedWarehouses = new ArrayList<>();

        if (cursor.moveToFirst()) {

            do {

                Warehouse warehouse = new Warehouse();
                warehouse.whId = cursor.getString(cursor.getColumnIndex("wareHouseId"));
                warehouse.whDesc = cursor.getString(cursor.getColumnIndex("wareHouseDesc"));
                lisSelectedWarehouses.add(warehouse);

            } while (cursor.moveToNext());
        }

        return lisSelectedWarehouses;
    }

    /**
     * Produces the same Department list as getDeptCursorValues for the same cursor; both read
     * deptId and deptDesc.
     */
    static ArrayList<Department> getSelectedDeptCursorValues(Cursor cursor) {

        ArrayList<Department> lisSelectedDepartments = new ArrayList<>();
        try {

            if (cursor.moveToFirst()) {
                do {
                    Department department = new Department();
                    department.deptId = cursor.getString(cursor.getColumnIndex("deptId"));
                    department.deptDesc = cursor.getString(cursor.getColumnIndex("deptDesc"));
                    lisSelectedDepartments.add(department);

                } while (cursor.moveToNext());
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return lisSelectedDepartments;
    }

    /**
     * Rebuilds a full UserData per row from columns written by saveUserContentValues and the
     * separate update builders. id is assigned twice, and the value from userGUID is the one kept.
     * userName is also read at two points with the same result.
     */
    static ArrayList<UserData> getUserCursorValues(Cursor cursor) {

        ArrayList<UserData> usersList = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    UserData userData = new UserData();
                    userData.id = cursor.getString(cursor.getColumnIndex("userId"));
                    userData.id = cursor.getString(cursor.getColumnIndex("userGUID"));
                    userData.userEmail = cursor.getString(cursor.getColumnIndex("userEmail"));
                    userData.userName = cursor.getString(cursor.getColumnIndex("userName"));
                    userData.firstName = cursor.getString(cursor.getColumnIndex("userFirstName"));
                    userData.lastName = cursor.getString(cursor.getColumnIndex("userLastName"));
                    userData.personId = cursor.getString(cursor.getColumnIndex("userPersonId"));
                    userData.userCompId = cursor.getString(cursor.getColumnIndex("companyID"));
                    userData.userCompDesc = cursor.getString(cursor.getColumnIndex("companyDesc"));
                    userData.isSiteImpl = cursor.getInt(cursor.getColumnIndex("isSiteImplemented")) != 0;
                    // siteID is read here although no builder in this class writes it; if the
                    // cursor lacks the column, the catch returns only the users completed before.
                    userData.userSiteId = cursor.getString(cursor.getColumnIndex("siteID"));
                    userData.userName = cursor.getString(cursor.getColumnIndex("userName"));
                    userData.title = cursor.getString(cursor.getColumnIndex("title"));
                    userData.userPin = cursor.getString(cursor.getColumnIndex("userPin"));

                    userData.isAssgToMe = cursor.getInt(cursor.getColumnIndex("isOnlyAssignedToMe")) != 0;
                    userData.isOffline = cursor.getInt(cursor.getColumnIndex("isOfflineEnabled")) != 0;
                    userData.periodYear = cursor.getString(cursor.getColumnIndex("currentPeriodYear"));
                    userData.periodNumber = cursor.getString(cursor.getColumnIndex("currentPeriodNumber"));
                    userData.periodStartDate = cursor.getString(cursor.getColumnIndex("currentPeriodStartDate"));
                    userData.periodEndDate = cursor.getString(cursor.getColumnIndex("currentPeriodEndDate"));
                    userData.empName = cursor.getString(cursor.getColumnIndex("userEmpName"));

                    // A null or empty displayPeriod leaves the UserData default in place rather
                    // than overwriting it; cameraImageQuality below follows the same rule.
                    String displayPeriod = cursor.getString(cursor.getColumnIndex("displayPeriod"));
                    if (!TextUtils.isEmpty(displayPeriod)) {
                        userData.displayPeriodChoice = displayPeriod;
                    }

                    String imageQuality = cursor.getString(cursor.getColumnIndex("cameraImageQuality"));
                    if (!TextUtils.isEmpty(imageQuality)) {
                        userData.cameraQualityChoice = imageQuality;
                    }

                    userData.hasFingerPrint = cursor.getInt(cursor.getColumnIndex("isBioMetricEnabled")) != 0;
                    userData.shouldErase = cursor.getInt(cursor.getColumnIndex("isEarseDataEnable")) != 0;
                    // Appending an empty string turns a null column into the text "null". A user
                    // with no lock time gets lockTime equal to "null", while a stored "300" stays
                    // "300". failedAttemptsCounter is handled the same way.
                    userData.lockTime = cursor.getString(cursor.getColumnIndex("passcodeLockTime")) + "";
                    userData.passcodeFailCount = cursor.getString(cursor.getColumnIndex("failedAttemptsCounter")) + "";

                    usersList.add(userData);
                } while (cursor.moveToNext());
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return usersList;
    }

    /**
     * Copies every field of a server configuration into one row, including the mdmServer and
     * selected flags. SharedPrefs is not consulted, so server rows carry no userId column, unlike
     * the per-user lists.
     */
    static ContentValues getServerContentValues(Server server) {

        ContentValues contentValues = new ContentValues();
        try {

            contentValues.put("scopes", server.scopes);
            contentValues.put("environmentVariable", server.environmentVariable);
            contentValues.put("clientID", server.clientID);

            contentValues.put("clientSecret", server.clientSecret);
            contentValues.put("baseUrlIONGateway", server.baseUrlIonGateway);
            contentValues.put("baseUrlAuthorization", server.baseUrlAuthorization);

            contentValues.put("authorizationPath", server.authorizationPath);
            contentValues.put("tokenPath", server.tokenPath);
            contentValues.put("revokePath", server.revokePath);

            contentValues.put("callbackUrl", server.callbackUrl);
            contentValues.put("tenantID", server.tenantId);
            contentValues.put("QRAppAuthVersion", server.qrAppAuthVersion);
            contentValues.put("serverId", server.serverId);

            contentValues.put("serverName", server.serverName);
            contentValues.put("serverUrl", server.serverURL);
            contentValues.put("mdmServer", server.mdmServer);
            contentValues.put("selectedServer", server.selected);
            contentValues.put("serverClientName", server.clientName);
            contentValues.put("serverQrCode", server.qrCodeString);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Reads columns in a different order from the builder, which is harmless because every lookup
     * is by name. What must match are the key strings, such as baseUrlIONGateway for
     * baseUrlIonGateway and serverUrl for serverURL.
     */
    static ArrayList<Server> getServersCursorValues(Cursor cursor) {

        ArrayList<Server> serversList = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Server server = new Server();
                    server.environmentVariable = cursor.getString(cursor.getColumnIndex("environmentVariable"));
                    server.scopes = cursor.getString(cursor.getColumnIndex("scopes"));
                    server.clientID = cursor.getString(cursor.getColumnIndex("clientID"));
                    server.clientSecret = cursor.getString(cursor.getColumnIndex("clientSecret"));
                    server.baseUrlIonGateway = cursor.getString(cursor.getColumnIndex("baseUrlIONGateway"));
                    server.baseUrlAuthorization = cursor.getString(cursor.getColumnIndex("baseUrlAuthorization"));
                    server.authorizationPath = cursor.getString(cursor.getColumnIndex("authorizationPath"));
                    server.tokenPath = cursor.getString(cursor.getColumnIndex("tokenPath"));
                    server.revokePath = cursor.getString(cursor.getColumnIndex("revokePath"));
                    server.callbackUrl = cursor.getString(cursor.getColumnIndex("callbackUrl"));
                    server.tenantId = cursor.getString(cursor.getColumnIndex("tenantID"));
                    server.qrAppAuthVersion = cursor.getString(cursor.getColumnIndex("QRAppAuthVersion"));
                    server.serverId = cursor.getString(cursor.getColumnIndex("serverId"));

                    server.serverName = cursor.getString(cursor.getColumnIndex("serverName"));
                    // mdmServer and selected were stored from the server's flags and come back as
                    // booleans: 0 is false and any other value is true.
                    server.mdmServer = cursor.getInt(cursor.getColumnIndex("mdmServer")) != 0;
                    server.selected = cursor.getInt(cursor.getColumnIndex("selectedServer")) != 0;
                    server.serverURL = cursor.getString(cursor.getColumnIndex("serverUrl"));
                    server.clientName = cursor.getString(cursor.getColumnIndex("serverClientName"));
                    server.qrCodeString = cursor.getString(cursor.getColumnIndex("serverQrCode"));

                    serversList.add(server);
                } while (cursor.moveToNext());
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return serversList;
    }
}
