/*
 * Offline storage layer for nonconformance reports, users, attachments, lot serials, lookup lists,
 * per-user selections and server entries. Each method turns domain objects into ContentValues
 * through NCDataHelper and packs them into a TableQuery holding the table name, rows, where
 * clause, arguments and an optional object. It then hands that query to the single
 * NCSqliteDatabase instance, either synchronously or with this object as the callback.
 * Asynchronous selects come back through onSelectSuccess, which posts the rows to a Handler the
 * caller placed in the query's optionalObject. Most per-user filters take the user id stored in
 * SharedPrefs, and a successful Users insert is what stores that id.
 */
package com.branerix.ln.nonconformancereporting.offline;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.branerix.ln.nonconformancereporting.attachments.Attachment;
import com.branerix.ln.nonconformancereporting.attachments.AttachmentsList;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.multipleservers.Server;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.newreports.NCLotSerials;
import com.branerix.ln.nonconformancereporting.newreports.NCRMaterialType;
import com.branerix.ln.nonconformancereporting.newreports.RejectReason;
import com.branerix.ln.nonconformancereporting.newreports.Severity;
import com.branerix.ln.nonconformancereporting.reports.NCR;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.settings.Department;
import com.branerix.ln.nonconformancereporting.settings.NCOrigin;
import com.branerix.ln.nonconformancereporting.settings.Site;
import com.branerix.ln.nonconformancereporting.settings.Warehouse;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.util.ArrayList;

/**
 * Process-wide singleton that also serves as the database callback for every asynchronous call it
 * starts. The unchecked suppression covers the cast of the shared attachments list to
 * ArrayList<Attachment>.
 */
@SuppressWarnings("unchecked")
public class NCDBOperations implements NCDatabaseCallbacks {

    /**
     * Message.what codes that onSelectSuccess sets, one per table, so a receiving Handler can tell
     * which table's rows arrived in msg.obj.
     */
    public static final int RESULT_USER_DETAILS = 1;
    public static final int RESULTS_ORIGINS = 2;
    public static final int RESULTS_OPTION_SETS = 3;
    public static final int RESULTS_NCR_REPORTS = 4;
    public static final int RESULTS_NCR_LOT_SERIALS = 5;


    public static final int RESULTS_SELECTED_WAREHOUSES = 8;
    public static final int RESULTS_SELECTED_DEPTS = 9;
    public static final int RESULTS_SELECTED_ORIGINS = 10;
    public static final int RESULTS_ATTACHMENTS = 11;
    public static final int RESULTS_REJECT_REASON = 12;
    public static final int RESULTS_SEVERITY = 13;
    public static final int RESULTS_MATERIAL_TYPE = 14;
    public static final int RESULTS_DEPARTMENT = 15;
    public static final int RESULTS_SERVERS = 12;

    private static final String TAG = "NCDBOperations";

    /**
     * Cached instance returned by getInstance; close() sets it back to null so the next
     * getInstance builds a new one and reopens the database.
     */
    private static NCDBOperations instance;
    private final XMLParser mXmlParser;
    /**
     * Opened in the constructor and shared by every method, so callers never open it themselves.
     */
    private NCSqliteDatabase ncSqliteDatabase;

    /**
     * Context from the first getInstance call, used for SharedPrefs lookups and NCDataHelper
     * conversions for the life of the instance.
     */
    private Context context;

    /**
     * Opens the database before anything else, so every later method can assume an open connection
     * until close() is called.
     */
    private NCDBOperations(Context context) {
        this.context = context;
        this.ncSqliteDatabase = NCSqliteDatabase.getInstance(context);
        ncSqliteDatabase.open();


        mXmlParser = XMLParser.getInstance(context);
    }

    /**
     * If closeDatabase throws, the catch skips the reset of instance, and the same object with the
     * same database wrapper stays cached.
     */
    public void close() {
        try {
            ncSqliteDatabase.closeDatabase();
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized lazy creation. Only the first call's context is kept; contexts passed on later
     * calls are ignored while an instance exists.
     */
    public static synchronized NCDBOperations getInstance(Context context) {
        if (instance == null) {
            instance = new NCDBOperations(context);
        }

        return instance;
    }

    /**
     * Synchronous read that returns the database's rows. When the read throws, the exception is
     * printed and an empty list is returned instead, so callers see no failure signal.
     */
    public ArrayList<?> getRecords(TableQuery tableQuery) {

        ArrayList<?> recordsList = null;
        try {
            recordsList = ncSqliteDatabase.getResults(tableQuery);

        } catch (Exception e) {
            e.printStackTrace();
            recordsList = new ArrayList<Object>();
        }

        return recordsList;
    }

    /**
     * Asynchronous read whose rows arrive in onSelectSuccess. The caller must put a Handler in
     * tableQuery.optionalObject, because that method casts it and sends the result message to it.
     */
    public void getResults(TableQuery tableQuery) {
        try {
            ncSqliteDatabase.getResults(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The user update methods share one pattern: NCDataHelper builds a single ContentValues, and
     * only the columns it contains are written to the Users row whose userId equals userdata.id.
     * Completion is reported to onUpdateSuccess or onFailure, which only log.
     */
    public void updateUserCameraQualityChoice(UserData userdata) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Users";
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            ContentValues values = NCDataHelper.updateUserCameraQuality(userdata);
            container.add(values);
            tableQuery.bulkList = container;
            tableQuery.where = "userId=?";
            tableQuery.selectionArgs = new String[]{userdata.id};
            ncSqliteDatabase.updateRows(tableQuery, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same single-row Users update, with the column set chosen by NCDataHelper.updateUserSettings.
     */
    public void updateUserDetails(UserData userdata) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Users";
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            ContentValues values = NCDataHelper.updateUserSettings(userdata);
            container.add(values);
            tableQuery.bulkList = container;
            tableQuery.where = "userId=?";
            tableQuery.selectionArgs = new String[]{userdata.id};
            ncSqliteDatabase.updateRows(tableQuery, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same Users update, writing the columns from NCDataHelper.updateUserOfflineOnlineStatus.
     */
    public void updateUserOfflineStatus(UserData userdata) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Users";
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            ContentValues values = NCDataHelper.updateUserOfflineOnlineStatus(userdata);
            container.add(values);
            tableQuery.bulkList = container;
            tableQuery.where = "userId=?";
            tableQuery.selectionArgs = new String[]{userdata.id};
            ncSqliteDatabase.updateRows(tableQuery, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same Users update, writing the company columns that NCDataHelper.updateUserCompany supplies.
     */
    public void updateUserCompany(UserData userdata) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Users";
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            ContentValues values = NCDataHelper.updateUserCompany(userdata);
            container.add(values);
            tableQuery.bulkList = container;
            tableQuery.where = "userId=?";
            tableQuery.selectionArgs = new String[]{userdata.id};
            ncSqliteDatabase.updateRows(tableQuery, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same shape as the other user updates, but this one goes through the database's updateRecords
     * entry point instead of updateRows.
     */
    public void updateUserPasscodeSettings(UserData userdata) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Users";
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            ContentValues values = NCDataHelper.updateUserPasscodeSettings(userdata);
            container.add(values);
            tableQuery.bulkList = container;
            tableQuery.where = "userId=?";
            tableQuery.selectionArgs = new String[]{userdata.id};
            ncSqliteDatabase.updateRecords(tableQuery, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The user object is passed as optionalObject because onInsertSuccess casts it back to
     * UserData and stores its id as the current logged-in user. Without it, that cast yields null
     * and the id is never saved.
     */
    public void saveUserDetails(UserData userDetails) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Users";
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            ContentValues values = NCDataHelper.saveUserContentValues(userDetails);
            container.add(values);
            tableQuery.bulkList = container;
            tableQuery.optionalObject = userDetails;
            ncSqliteDatabase.insertRecords(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutates each caller-owned Attachment before converting it: it links the attachment to the
     * report, marks it unsynced, and points its foreign key at the report's local rowId. For
     * example, a report with rowId 7 gives every attachment ncrForeignKey 7. With a null report,
     * ncrId becomes "" and the key becomes 0.
     */
    public void saveAttachments(ArrayList<Attachment> attachment, NCR ncRecord) {
        try {
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            for (Attachment attchem : attachment) {
                attchem.ncrId = (ncRecord == null) ? "" : ncRecord.ncrId;
                attchem.isSynced = false;
                attchem.ncrForeignKey = (ncRecord == null) ? 0 : ncRecord.rowId;
                ContentValues values = NCDataHelper.getAttachmentsContentValues(context, attchem);
                container.add(values);
            }

            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Attachments";
            tableQuery.bulkList = container;
            ncSqliteDatabase.insertRecords(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Plain bulk insert. Unlike saveSelectedOrigins, it deletes nothing first, so calling it twice
     * with the same origins stores them twice unless the database layer prevents it.
     */
    public void saveOrigins(ArrayList<NCOrigin> mOrigins) {
        try {
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            for (NCOrigin origin : mOrigins) {
                ContentValues values = NCDataHelper.getOrderOriginsContentValues(context, origin);
                container.add(values);
            }

            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "OrderOrigins";
            tableQuery.bulkList = container;
            ncSqliteDatabase.insertRecords(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Bulk insert of reports through the asynchronous path. No row ids are written back here;
     * saveNewNCR is the variant that returns the id.
     */
    public void saveNCRs(ArrayList<NCR> ncReportsArrayList) {
        try {
            final ArrayList<ContentValues> container = new ArrayList<>();
            for (NCR ncr : ncReportsArrayList) {
                ContentValues values = NCDataHelper.getNCReportsContentValues(context, ncr);
                container.add(values);
            }

            final TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "NCReports";
            tableQuery.bulkList = container;
            ncSqliteDatabase.insertRecords(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous single insert that writes the new row id back into ncr.rowId, cast from long to
     * int. updateNCRMatchingRowId and the attachment methods later use that value to find the row.
     * If the insert throws, rowId keeps its previous value.
     */
    public void saveNewNCR(NCR ncr) {
        try {
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();

            ContentValues values = NCDataHelper.getNCReportsContentValues(context, ncr);
            container.add(values);

            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "NCReports";
            tableQuery.bulkList = container;
            ncr.rowId = (int) ncSqliteDatabase.insertSingleRecord(tableQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the matching key. A report whose ncrId is null or "" is updated by its local rowId;
     * any other report is matched by ncrId and the current user.
     */
    public void updateNCR(NCR ncr) {
        try {
            if (!TextUtils.isEmpty(ncr.ncrId)) {
                updateNCRMatchingNCRId(ncr);
            } else {
                updateNCRMatchingRowId(ncr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Synchronous update of the report row, then a lot-serial upsert. Only this branch of
     * updateNCR touches lot serials; the rowId branch does not.
     */
    public void updateNCRMatchingNCRId(NCR ncr) {
        try {
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            ContentValues values = NCDataHelper.getNCReportsContentValues(context, ncr);
            container.add(values);

            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "NCReports";
            tableQuery.bulkList = container;
            tableQuery.where = "ncrID=? AND userId=?";

            String ncrId = ncr.ncrId;
            // The user filter keeps one user's copy of a report from overwriting another user's
            // row with the same ncrID.
            String userId = SharedPrefs.getInstance(context).getCurrentLoggedInUserId();
            tableQuery.selectionArgs = new String[]{ncrId, userId};
            ncSqliteDatabase.updateSingleRecord(tableQuery);
            updateLotSerials(ncr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replace strategy. It takes the in-memory list from the AttachmentsList singleton, deletes
     * every stored attachment for this report's rowId and the current user, then reinserts the
     * whole list as unsynced. Attachments removed from that list therefore disappear from the
     * table.
     */
    public void updateAttachmentsWithMatchingRowIDORNCRID(NCR defectReportRecord) {
        final ArrayList<Attachment> attachment = (ArrayList<Attachment>) AttachmentsList.getInstance().getAttachments();
        deleteExistingAttachments(defectReportRecord);
        saveAttachments(attachment, defectReportRecord);

    }

    /**
     * Matches on the local rowId rather than ncrId. A report that was never inserted has rowId 0,
     * so the argument becomes "0". Deletion goes through deleteFromTable, which prints and
     * swallows exceptions.
     */
    public void deleteExistingAttachments(NCR defectReportRecord) {
        final TableQuery tableQuery = new TableQuery();
        tableQuery.tableName = "Attachments";
        tableQuery.where = "userId=? AND ncrForeignKey=?";

        String userId = SharedPrefs.getInstance(context).getCurrentLoggedInUserId();

        tableQuery.selectionArgs = new String[]{userId, defectReportRecord.rowId + ""};
        deleteFromTable(tableQuery);
    }


    /**
     * Asynchronous update through updateRecords with this object as callback. The result is only
     * logged, and lot serials are not updated on this path.
     */
    public void updateNCRMatchingRowId(NCR ncr) {
        try {
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            ContentValues values = NCDataHelper.getNCReportsContentValues(context, ncr);
            container.add(values);

            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "NCReports";
            tableQuery.bulkList = container;
            tableQuery.where = "id=? AND userId=?";

            String ncrId = ncr.rowId + "";
            String userId = SharedPrefs.getInstance(context).getCurrentLoggedInUserId();
            tableQuery.selectionArgs = new String[]{ncrId, userId};
            ncSqliteDatabase.updateRecords(tableQuery, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the lot serials of every report into one bulk insert. A report with an empty list
     * adds nothing. A null list throws inside the loop, the exception is caught, and nothing at
     * all is inserted.
     */
    public void saveLotSerials(ArrayList<NCR> ncrArrayList) {
        try {
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            for (NCR ncr : ncrArrayList) {
                for (NCLotSerials lotSerials : ncr.ncLotSerialsArrayList) {
                    ContentValues values = NCDataHelper.getLotSerialsForNCRContentValues(context, lotSerials);
                    container.add(values);
                }
            }

            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "LotSerials";
            tableQuery.bulkList = container;
            ncSqliteDatabase.insertRecords(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same bulk-insert pattern for reject reasons, with results reported only through the logging
     * callbacks.
     */
    public void saveRejectReason(ArrayList<RejectReason> ncRejectReasonArrayList) {
        try {
            final ArrayList<ContentValues> container = new ArrayList<>();
            for (RejectReason rejectReason : ncRejectReasonArrayList) {
                ContentValues values = NCDataHelper.getRejectReasonContentValues(context, rejectReason);
                container.add(values);
            }
            final TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "RejectReason";
            tableQuery.bulkList = container;
            ncSqliteDatabase.insertRecords(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same bulk-insert pattern for severities.
     */
    public void saveSeverity(ArrayList<Severity> NCSeverityArrayList) {
        try {
            final ArrayList<ContentValues> container = new ArrayList<>();
            for (Severity ncSeverity : NCSeverityArrayList) {
                ContentValues values = NCDataHelper.getSeverityContentValues(context, ncSeverity);
                container.add(values);
            }
            final TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Severity";
            tableQuery.bulkList = container;
            ncSqliteDatabase.insertRecords(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same bulk-insert pattern for material types. The table name must stay "NCRMaterialType" for
     * onSelectSuccess to map its reads.
     */
    public void saveMaterialType(ArrayList<NCRMaterialType> NCRMaterialTypeArrayList) {
        try {
            final ArrayList<ContentValues> container = new ArrayList<>();
            for (NCRMaterialType ncrMaterialType : NCRMaterialTypeArrayList) {
                ContentValues values = NCDataHelper.getMaterialTypeContentValues(context, ncrMaterialType);
                container.add(values);
            }
            final TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "NCRMaterialType";
            tableQuery.bulkList = container;
            ncSqliteDatabase.insertRecords(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes only the siteID column of the current logged-in user's Users row. Every other user
     * column is left unchanged.
     */
    public void saveSelectedSite(Site site) {
        try {
            TableQuery tableQuery = new TableQuery();
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();

            ContentValues values = new ContentValues();
            values.put("siteID", site.siteId);
            container.add(values);
            tableQuery.tableName = "Users";
            tableQuery.where = "userId=?";
            String userId = SharedPrefs.getInstance(context).getCurrentLoggedInUserId();
            tableQuery.selectionArgs = new String[]{userId};
            tableQuery.bulkList = container;
            ncSqliteDatabase.updateRows(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replace strategy. The rows are built first, so a conversion error aborts before anything is
     * deleted. Then the user's existing rows are deleted synchronously and the new set is
     * inserted. An empty list still deletes, leaving the user with no selected origins.
     */
    public void saveSelectedOrigins(ArrayList<NCOrigin> selectedOrigins) {
        try {
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            for (NCOrigin siteSettings : selectedOrigins) {
                ContentValues values = NCDataHelper.getSelectedOriginContentValues(context, siteSettings);
                container.add(values);
            }

            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "SelectedOrigins";
            tableQuery.where = "userId=?";
            String userId = SharedPrefs.getInstance(context).getCurrentLoggedInUserId();
            tableQuery.selectionArgs = new String[]{userId};
            ncSqliteDatabase.deleteFromTable(tableQuery);

            tableQuery = new TableQuery();
            tableQuery.tableName = "SelectedOrigins";
            tableQuery.bulkList = container;
            ncSqliteDatabase.insertRecords(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same delete-then-insert replacement, for warehouses.
     */
    public void saveSelectedWarehouses(ArrayList<Warehouse> selectedWarehouses) {
        try {
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            for (Warehouse siteSettings : selectedWarehouses) {
                ContentValues values = NCDataHelper.getSelectedWarehouseContentValues(context, siteSettings);
                container.add(values);
            }

            TableQuery tableQuery = new TableQuery();
            // The table name spelling "SelectedWareHouses" must match the case label in
            // onSelectSuccess, or reads of this table would send no message.
            tableQuery.tableName = "SelectedWareHouses";
            tableQuery.where = "userId=?";
            String userId = SharedPrefs.getInstance(context).getCurrentLoggedInUserId();
            tableQuery.selectionArgs = new String[]{userId};
            ncSqliteDatabase.deleteFromTable(tableQuery);

            tableQuery = new TableQuery();
            tableQuery.tableName = "SelectedWareHouses";
            tableQuery.bulkList = container;
            ncSqliteDatabase.insertRecords(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same delete-then-insert replacement, for departments, scoped to the current user.
     */
    public void saveSelectedDepts(ArrayList<Department> selectedDepts) {
        try {
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            for (Department siteSettings : selectedDepts) {
                ContentValues values = NCDataHelper.getSelectedDeptContentValues(context, siteSettings);
                container.add(values);
            }

            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "SelectedDepartments";
            tableQuery.where = "userId=?";
            String userId = SharedPrefs.getInstance(context).getCurrentLoggedInUserId();
            tableQuery.selectionArgs = new String[]{userId};
            ncSqliteDatabase.deleteFromTable(tableQuery);

            tableQuery = new TableQuery();
            tableQuery.tableName = "SelectedDepartments";
            tableQuery.bulkList = container;
            ncSqliteDatabase.insertRecords(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates the per-user clearing to the database layer; any exception is printed and
     * swallowed.
     */
    public void deletePreviousRecords(String userId) {
        try {
            ncSqliteDatabase.deleteAllTablesData(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same delegation through eraseAllData, with exceptions printed and swallowed.
     */
    public void deleteAllRecords(String userId) {
        try {
            ncSqliteDatabase.eraseAllData(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps the table name to its result code, puts the row list in msg.obj and sends it to the
     * Handler in optionalObject. A table with no case sends nothing. A null tableName, a
     * non-Handler optionalObject or a null result list throws inside the try, and the message is
     * never delivered.
     */
    @Override
    public void onSelectSuccess(TableQuery tableQuery, NCDBResult result) {
        try {
            Message message = Message.obtain();
            switch (tableQuery.tableName) {
                case "Users":
                    message.what = RESULT_USER_DETAILS;
                    message.obj = result.list;
                    ((Handler) tableQuery.optionalObject).sendMessage(message);
                    // Logs the row count, for example "Users -  1", after the message has been
                    // queued.
                    Utils.trackLogThread(tableQuery.tableName + " -  " + result.list.size());
                    break;
                case "OrderOrigins":
                    message.what = RESULTS_ORIGINS;
                    message.obj = result.list;
                    ((Handler) tableQuery.optionalObject).sendMessage(message);
                    Utils.trackLogThread(tableQuery.tableName + " -  " + result.list.size());
                    break;

                case "NCReports":
                    message.what = RESULTS_NCR_REPORTS;
                    message.obj = result.list;
                    ((Handler) tableQuery.optionalObject).sendMessage(message);
                    Utils.trackLogThread(tableQuery.tableName + " -  " + result.list.size());
                    break;

                case "SelectedOrigins":
                    message.what = RESULTS_SELECTED_ORIGINS;
                    message.obj = result.list;
                    ((Handler) tableQuery.optionalObject).sendMessage(message);
                    Utils.trackLogThread(tableQuery.tableName + " -  " + result.list.size());
                    break;

                case "SelectedWareHouses":
                    message.what = RESULTS_SELECTED_WAREHOUSES;
                    message.obj = result.list;
                    ((Handler) tableQuery.optionalObject).sendMessage(message);
                    Utils.trackLogThread(tableQuery.tableName + " -  " + result.list.size());
                    break;
                case "SelectedDepartments":
                    message.what = RESULTS_SELECTED_DEPTS;
                    message.obj = result.list;
                    ((Handler) tableQuery.optionalObject).sendMessage(message);
                    Utils.trackLogThread(tableQuery.tableName + " -  " + result.list.size());
                    break;
                case "Attachments":
                    message.what = RESULTS_ATTACHMENTS;
                    message.obj = result.list;
                    ((Handler) tableQuery.optionalObject).sendMessage(message);
                    Utils.trackLogThread(tableQuery.tableName + " -  " + result.list.size());
                    break;
                case "RejectReason":
                    message.what = RESULTS_REJECT_REASON;
                    message.obj = result.list;
                    ((Handler) tableQuery.optionalObject).sendMessage(message);
                    Utils.trackLogThread(tableQuery.tableName + " -  " + result.list.size());
                    break;
                case "Severity":
                    message.what = RESULTS_SEVERITY;
                    message.obj = result.list;
                    ((Handler) tableQuery.optionalObject).sendMessage(message);
                    Utils.trackLogThread(tableQuery.tableName + " -  " + result.list.size());
                    break;
                case "NCRMaterialType":
                    message.what = RESULTS_MATERIAL_TYPE;
                    message.obj = result.list;
                    ((Handler) tableQuery.optionalObject).sendMessage(message);
                    Utils.trackLogThread(tableQuery.tableName + " -  " + result.list.size());
                    break;
                case "LotSerials":
                    message.what = RESULTS_NCR_LOT_SERIALS;
                    message.obj = result.list;
                    ((Handler) tableQuery.optionalObject).sendMessage(message);
                    Utils.trackLogThread(tableQuery.tableName + " -  " + result.list.size());
                    break;
                // Server rows go out under RESULTS_SERVERS, which the caller's Handler must check
                // for.
                case "Servers":
                    message.what = RESULTS_SERVERS;
                    message.obj = result.list;
                    ((Handler) tableQuery.optionalObject).sendMessage(message);
                    Utils.trackLogThread(tableQuery.tableName + " -  " + result.list.size());
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only a Users insert has a follow-up. Its UserData id becomes the current logged-in user in
     * SharedPrefs, and later userId-scoped queries in this class read it from there.
     */
    @Override
    public void onInsertSuccess(TableQuery tableQuery) {
        try {

            Utils.trackLogThread("InsertSuccess :   " + tableQuery.tableName);
            switch (tableQuery.tableName) {
                case "Users":
                    UserData user = (UserData) tableQuery.optionalObject;
                    SharedPrefs.getInstance(context).saveCurrentLoggedInUserId(user.id);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletions only log the table name; no caller is notified.
     */
    @Override
    public void onDeleteSuccess(TableQuery tableQuery) {
        try {
            Utils.trackLogThread("DeleteSuccess :" + tableQuery.tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates are only logged; callers that need confirmation must use the synchronous update
     * methods.
     */
    @Override
    public void onUpdateSuccess(TableQuery tableQuery) {
        try {
            Utils.trackLogThread("onUpdateSuccess :" + tableQuery.tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are only logged, so asynchronous writes give their callers no error signal.
     */
    @Override
    public void onFailure(TableQuery tableQuery, String message) {
        try {
            Utils.trackLogThread("DB failed" + tableQuery.tableName + " " + message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous count with no try block, so database exceptions reach the caller, unlike most
     * methods here.
     */
    public long getDataCount(TableQuery tableQuery) {
        return ncSqliteDatabase.getDataCount(tableQuery);
    }

    /**
     * Delegates to the database's unsynced-data check using the caller's query. Exceptions
     * propagate to the caller.
     */
    public boolean hasAnyData(TableQuery tableQuery) {
        return ncSqliteDatabase.unSyncDataExistsForUser(tableQuery);
    }

    /**
     * Wrapper that prints and swallows delete exceptions; deleteServerDetails bypasses it and lets
     * them propagate.
     */
    public void deleteFromTable(TableQuery tableQuery) {
        try {
            ncSqliteDatabase.deleteFromTable(tableQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses a dedicated synchronous database call rather than the callback-based updateRows used by
     * the other user updates.
     */
    public void updateUserPeriodValues(UserData userdata) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Users";
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            ContentValues values = NCDataHelper.updateUserPeriodValues(userdata);
            container.add(values);
            tableQuery.bulkList = container;
            tableQuery.where = "userId=?";
            tableQuery.selectionArgs = new String[]{userdata.id};
            ncSqliteDatabase.updateUserPeriodValues(tableQuery);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upsert for each lot serial. It first tries an update matched on ncrID, current user and the
     * serial's rowId. When no row changes, it inserts the serial and stores the new id in rowId.
     * For example, a serial whose rowId matches no stored row gets count 0, the insert returns 42,
     * and rowId becomes "42".
     */
    public void updateLotSerials(NCR ncRecord) {
        try {
            for (NCLotSerials mNCLotSerials : ncRecord.ncLotSerialsArrayList) {
                TableQuery tableQuery = new TableQuery();
                tableQuery.tableName = "LotSerials";
                ContentValues values = NCDataHelper.getLotSerialsForNCRContentValues(context, mNCLotSerials);
                ArrayList<ContentValues> container = new ArrayList<ContentValues>();
                container.add(values);
                tableQuery.bulkList = container;
                tableQuery.where = "ncrID=? AND userId=? AND id=?";
                tableQuery.selectionArgs = new String[]{ncRecord.ncrId, SharedPrefs.getInstance(context).getCurrentLoggedInUserId(), mNCLotSerials.rowId};
                long updateResultCount = ncSqliteDatabase.updateSingleRecord(tableQuery);
                // No existing row was updated, so insert the lot serial as a new record
                if (updateResultCount == 0) {
                    // These fields are set before the values are rebuilt, so only the inserted row
                    // carries the report's ncrId and unit. This path needs ncRecord.quantity to be
                    // non-null.
                    mNCLotSerials.ncrId = ncRecord.ncrId;
                    mNCLotSerials.lotUom = ncRecord.quantity.uom;
                    tableQuery = new TableQuery();
                    tableQuery.tableName = "LotSerials";
                    container = new ArrayList<ContentValues>();
                    values = NCDataHelper.getLotSerialsForNCRContentValues(context, mNCLotSerials);
                    container.add(values);
                    tableQuery.bulkList = container;
                    // The row id returned by the insert is kept as a string, so a later update of
                    // this serial will match the inserted row.
                    mNCLotSerials.rowId = ncSqliteDatabase.insertSingleRecord(tableQuery) + "";

                }

            }
            // Serials in the deleted list are only updated, never inserted, so a deleted serial
            // that was never stored leaves no row. A null deleted list throws, and the exception
            // is caught after the first loop has already finished.
            for (NCLotSerials mNCLotSerials : ncRecord.optionalDeletedLotSerialsArrayList) {

                TableQuery tableQuery = new TableQuery();
                tableQuery.tableName = "LotSerials";
                ContentValues values = NCDataHelper.getLotSerialsForNCRContentValues(context, mNCLotSerials);
                ArrayList<ContentValues> container = new ArrayList<ContentValues>();
                container.add(values);
                tableQuery.bulkList = container;
                tableQuery.where = "ncrID=? AND userId=? AND id=?";
                tableQuery.selectionArgs = new String[]{ncRecord.ncrId, SharedPrefs.getInstance(context).getCurrentLoggedInUserId(), mNCLotSerials.rowId};
                ncSqliteDatabase.updateSingleRecord(tableQuery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the columns from NCDataHelper.updateAttachmentContentValues to the attachment rows
     * linked to this report's local rowId and the current user.
     */
    public void updateAttachmentsForNCR(NCR ncrRecord) {
        try {
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            ContentValues values = NCDataHelper.updateAttachmentContentValues(context, ncrRecord);
            container.add(values);

            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Attachments";
            tableQuery.bulkList = container;
            tableQuery.where = "ncrForeignKey=? AND userId=?";
            tableQuery.selectionArgs = new String[]{ncrRecord.rowId + "", SharedPrefs.getInstance(context).getCurrentLoggedInUserId()};
            ncSqliteDatabase.updateSingleRecord(tableQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inserts through saveBulkInsertion. The server is passed as optionalObject, but
     * onInsertSuccess only reads that object for the Users table.
     */
    public void saveServerDetails(Server serverDetails) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Servers";
            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            ContentValues values = NCDataHelper.getServerContentValues(serverDetails);
            container.add(values);
            tableQuery.bulkList = container;
            tableQuery.optionalObject = serverDetails;
            ncSqliteDatabase.saveBulkInsertion(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * No try block, so a delete failure or a null server reaches the caller.
     */
    public void deleteServerDetails(Server selectedServer) {
        TableQuery tableQuery = new TableQuery();
        tableQuery.tableName = "Servers";
        tableQuery.where = "serverId=?";
        tableQuery.selectionArgs = new String[]{selectedServer.serverId};
        ncSqliteDatabase.deleteFromTable(tableQuery);
    }

    /**
     * Picks the matching key. An MDM server is matched by its URL plus its mdmServer flag encoded
     * as 1 or 0. Any other server is matched by serverId. Every column NCDataHelper builds is then
     * written.
     */
    public void updateServerDetails(Server server) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Servers";
            if (server.isMDMServer()) {
                tableQuery.where = "baseUrlAuthorization=? AND mdmServer=?";
                int isMDMServer = server.mdmServer ? 1 : 0;
                tableQuery.selectionArgs = new String[]{server.getServerURL(), String.valueOf(isMDMServer)};
            } else {
                tableQuery.where = "serverId=?";
                tableQuery.selectionArgs = new String[]{server.serverId};
            }

            ArrayList<ContentValues> container = new ArrayList<ContentValues>();
            ContentValues values = NCDataHelper.getServerContentValues(server);
            container.add(values);
            tableQuery.bulkList = container;
            ncSqliteDatabase.updateRow(tableQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same key choice as updateServerDetails, so lookups and updates agree on what
     * identifies a server. Returns false when the check throws.
     */
    public boolean isServerPresent(Server serverDetails) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Servers";
            if (serverDetails.isMDMServer()) {
                tableQuery.where = "baseUrlAuthorization=? AND mdmServer=?";
                int isMDMServer = serverDetails.mdmServer ? 1 : 0;
                tableQuery.selectionArgs = new String[]{serverDetails.getServerURL(), String.valueOf(isMDMServer)};
            } else {
                tableQuery.where = "serverId=?";
                tableQuery.selectionArgs = new String[]{serverDetails.serverId};
            }
            return ncSqliteDatabase.isServerPresent(tableQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
