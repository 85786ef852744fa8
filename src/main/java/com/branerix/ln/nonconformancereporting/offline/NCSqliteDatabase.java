/*
 * Keeps the app's offline store of nonconformance reports, their lot/serial rows and attachments,
 * the per-user lookup lists (material types, reject reasons, severities, origins, warehouses,
 * departments), user settings and server entries in one SQLite file, and migrates older copies of
 * that file. Callers describe each operation with a TableQuery (table, columns, where clause,
 * arguments, grouping, ordering and a list of ContentValues) and pass it either to a synchronous
 * method or to an AsyncTask queued on the serial executor, which reports back through
 * NCDatabaseCallbacks. One shared instance holds two database handles that open fills in, so open
 * must run before any data call, and closeDatabase drops the instance so the next getInstance
 * builds a new one. Every table but Servers has a userId column, which the bulk delete methods
 * filter on. The synchronous data methods, except isServerPresent, catch and print exceptions and
 * return a default instead of throwing.
 */
package com.branerix.ln.nonconformancereporting.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.branerix.ln.nonconformancereporting.helper.Utils;

import java.util.ArrayList;

/**
 * As an SQLiteOpenHelper, onCreate runs when the database file does not exist yet and onUpgrade
 * runs when the file's stored version is lower than DATABASE_VERSION; both happen the first time a
 * handle is requested, which here is inside open.
 */
public class NCSqliteDatabase extends SQLiteOpenHelper {

    /**
     * Written into the database file; a file at a lower number is passed through upgradeTables
     * with that number, so raising this value needs a matching case there.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "com.branerix.LN.NonConformanceReporting.db";

    /**
     * Set by open and read by every query method and background task; null until open has run, and
     * still pointing at closed handles after closeDatabase.
     */
    private SQLiteDatabase readableDatabase;
    /**
     * All inserts, updates and deletes, including the transactions in the background tasks, go
     * through this one handle.
     */
    private SQLiteDatabase writableDatabase;

    /**
     * Kept so the background insert and update tasks can reach NCDBOperations.getInstance for
     * their count logging.
     */
    private Context context;

    /**
     * These names appear both in the CREATE statements and as the case labels in getResults and
     * GetResultsTask; createTables only runs from onCreate, so changing a value here would leave
     * an existing database with the old table.
     */
    public static final String TABLE_NAME_NCREPORTS = "NCReports";
    public static final String TABLE_NAME_NCRMATERIALTYPE = "NCRMaterialType";
    public static final String TABLE_NAME_REJECTREASON = "RejectReason";
    public static final String TABLE_NAME_SEVERITY = "Severity";
    public static final String TABLE_NAME_SELECTED_ORIGINS = "SelectedOrigins";
    public static final String TABLE_NAME_DEPARTMENT = "Department";
    public static final String TABLE_NAME_USERS = "Users";
    public static final String TABLE_NAME_ORIGINS = "OrderOrigins";
    public static final String TABLE_NAME_SELECTED_WAREHOUSES = "SelectedWareHouses";
    public static final String TABLE_NAME_SELECTED_DEPARTMENTS = "SelectedDepartments";
    public static final String TABLE_NAME_LOT_SERIALS = "LotSerials";
    public static final String TABLE_NAME_ATTACHMENTS = "Attachments";
    public static final String TABLE_NAME_SERVERS = "Servers";

    /**
     * Shared by every table; it is an autoincrement key in NCReports, LotSerials and Attachments
     * and a plain integer column everywhere else.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CLIENT_NAME = "serverClientName";
    public static final String COLUMN_MDM_SERVER = "mdmServer";
    public static final String COLUMN_VALUE_DISPLAY_FORMAT = "displayFormat";

    // NCReports
    public static final String COLUMN_NCR_ID = "ncrID";
    public static final String COLUMN_NCR_DESC = "ncrDesc";
    public static final String COLUMN_ORDER_ORIGIN = "orderOrigin";
    public static final String COLUMN_ORIGIN_ORDER = "originOrder";
    public static final String COLUMN_ORIGIN_POSITION = "originPosition";
    public static final String COLUMN_ORIGIN_SEQUENCE = "originSequence";
    public static final String COLUMN_OPERATION = "operation";
    public static final String COLUMN_WAREHOUSE = "wareHouse";
    public static final String COLUMN_ITEM = "item";
    public static final String COLUMN_BOM_ITEM = "bomItem";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_UOM = "UOM";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_SEVERITY = "severity";
    public static final String COLUMN_REJECTION_REASON = "rejectionReason";
    public static final String COLUMN_DEPARTMENT = "department";
    public static final String COLUMN_IS_NON_MATERIAL_ONLY = "isNonMaterialOnly";
    public static final String COLUMN_OBSERVATION = "observation";
    public static final String COLUMN_ATTRIBUTION = "attribution";
    public static final String COLUMN_OBJECTIVE_EVIDENCE = "objectiveEvidence";
    public static final String COLUMN_REPORTED_DATE = "reportedDate";
    public static final String COLUMN_LOGGED_IN_USER_ID = "userId";
    public static final String COLUMN_NCR_STATUS = "ncrStatus";
    public static final String COLUMN_MATERIAL_DESC = "materialDesc";
    /**
     * Stored as 0/1 integers; the NCReports create statement defaults both of these to 1 when an
     * insert leaves them out.
     */
    public static final String COLUMN_NCR_IS_SYNCED = "isSynced";
    public static final String COLUMN_NCR_IS_SUBMIT = "isSubmit";
    public static final String COLUMN_NCR_IS_ITEM_SERIAL_CONTROLLED = "isItemSerialControl";
    public static final String COLUMN_NCR_IS_ITEM_LOT_CONTROLLED = "isItemLotControl";
    public static final String COLUMN_IS_ASSIGNED_TO_LOGINID = "isAssignedToLoginID";
    public static final String COLUMN_ERROR_MESSAGE = "errorMessage";
    public static final String COLUMN_REPORTED_BY = "reportedBy";

    // NC Material Type
    public static final String COLUMN_NCR_TYPE_ID = "typeID";
    public static final String COLUMN_NCR_TYPE_DESCRIPTION = "typeDescription";

    // Reject Reasons
    public static final String COLUMN_REJECT_REASON_ID = "rrID";
    public static final String COLUMN_REJECT_REASON_DESCRIPTION = "rrDescription";
    public static final String COLUMN_REJECT_REASON_TYPE = "rrType";

    // Severity
    public static final String COLUMN_SEVERITY_ID = "severityID";
    public static final String COLUMN_SEVERITY_DESC = "severityDescription";

    // Origin
    public static final String COLUMN_ORIGIN_ID = "originID";
    public static final String COLUMN_ORIGIN_DESC = "description";
    public static final String COLUMN_ORIGIN_INBOUND_OUTBOUND_BOTH = "inbound_outbound";
    public static final String COLUMN_IS_ORIGIN_SELECTED = "isSelected";

    // Warehouse
    public static final String COLUMN_WAREHOUSE_ID = "wareHouseId";
    public static final String COLUMN_WAREHOUSE_DESC = "wareHouseDesc";

    // Dept
    public static final String COLUMN_DEPT_ID = "deptId";
    public static final String COLUMN_DEPT_DESC = "deptDesc";

    // Lot Serials
    public static final String COLUMN_LOT_UNIT = "lot_serial_unit";
    public static final String COLUMN_LOT_NUMBER = "lotNumber";
    public static final String COLUMN_LOT_SERIAL_SEQUENCE = "lot_serial_sequence";
    public static final String COLUMN_LOT_SERIAL_QUANTITY = "lot_serial_quantity";
    public static final String COLUMN_LOT_SERIAL_DISPLAY_FORMAT = "displayformat";
    public static final String COLUMN_LOT_SERIAL_STATE = "ls_state";
    public static final String COLUMN_SERIAL_NUMBER = "serialNumber";
    /**
     * Only the Attachments table declares this column; the other child rows link to a report
     * through the text ncrID column instead.
     */
    public static final String COLUMN_NCR_FOREIGN_KEY = "ncrForeignKey";
    public static final String COLUMN_IS_LOT_CONTROLLED = "is_lot_controlled";
    public static final String COLUMN_IS_SERIAL_CONTROLLED = "is_serial_controlled";

    // Attachment
    public static final String COLUMN_FILE_NAME = "fileName";
    public static final String COLUMN_IMAGE_URL = "imageUrl";
    public static final String COLUMN_IMAGE_PREVIEW = "imagePreview";
    public static final String COLUMN_FILE_TYPE = "fileType";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_ATTACHMENT_TYPE = "attachmentType";
    public static final String COLUMN_VIDEO_THUMBNAIL = "videoThumbnail";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_FILE_SIZE = "fileSize";
    public static final String COLUMN_ATTACHMENTS_IS_SYNCED = "isSyncAttachments";
    public static final String COLUMN_IMAGE_PATH = "imagePath";
    public static final String COLUMN_ISLOCAL = "isLocal";

    //User
    public static final String COLUMN_USER_GUIID = "userGUID";
    public static final String COLUMN_USER_COMPANY_ID = "companyID";
    public static final String COLUMN_USER_COMPANY_DESC = "companyDesc";
    public static final String COLUMN_USER_IS_SITE_IMPL = "isSiteImplemented";
    public static final String COLUMN_USER_IS_ONLY_ASSI_TO_ME = "isOnlyAssignedToMe";
    public static final String COLUMN_USER_CAMERA_QUALITY_CHOICE = "cameraImageQuality";
    public static final String COLUMN_USER_DISPLAY_PERIOD_CHOICE = "displayPeriod";
    public static final String COLUMN_USER_PERIOD_NUMBER = "currentPeriodNumber";
    public static final String COLUMN_USER_PERIOD_YEAR = "currentPeriodYear";
    public static final String COLUMN_USER_PERIOD_START_DATE = "currentPeriodStartDate";
    public static final String COLUMN_USER_PERIOD_END_DATE = "currentPeriodEndDate";
    public static final String COLUMN_USER_EDIT_MEAS_NEXT = "setEditMeasurement";
    public static final String COLUMN_USER_IS_DEBUG_LOG_ENABLED = "isLoggingEnabled";
    public static final String COLUMN_USER_SITE_ID = "siteID";
    public static final String COLUMN_USER_PIN = "userPin";
    public static final String COLUMN_USER_NAME = "userName";
    public static final String COLUMN_USER_LAST_NAME = "userLastName";
    public static final String COLUMN_USER_FIRST_NAME = "userFirstName";
    public static final String COLUMN_USER_LN_EMP_NAME = "userEmpName";
    public static final String COLUMN_USER_TITLE = "title";
    public static final String COLUMN_USER_PERSON_ID = "userPersonId";
    public static final String COLUMN_USER_EMAIL = "userEmail";
    public static final String COLUMN_USER_IS_ERASE_DATA_ENABLED = "isEarseDataEnable";
    public static final String COLUMN_USER_IS_FINGER_PRINT_ENABLED = "isBioMetricEnabled";
    public static final String COLUMN_USER_IS_PASSCODE_ENABLED = "isPasscodeEnabled";
    public static final String COLUMN_USER_PASSCODE_FAILED_ATTEMPT_COUNT = "failedAttemptsCounter";
    public static final String COLUMN_USER_IS_TAP_NEXT_ENABLED = "isTaponNextEnabled";
    public static final String COLUMN_USER_IS_OFFLINE_ENABLED = "isOfflineEnabled";
    public static final String COLUMN_USER_LOGGED_IN_FIRST_TIME = "isLoggedInForFirstTime";
    public static final String COLUMN_USER_PASSCODE_LOCK_TIME = "passcodeLockTime";
    public static final String COLUMN_USER_IS_INSERT_DEFAULT = "isInsertDefaults";

    //Servers
    public static final String COLUMN_ENV_VAR = "environmentVariable";
    public static final String COLUMN_SCOPES = "scopes";
    public static final String COLUMN_CLIENT_ID = "clientID";
    public static final String COLUMN_SERVER_ID = "serverId";
    public static final String COLUMN_SERVER_NAME = "serverName";
    public static final String COLUMN_CLIENT_SECRET = "clientSecret";
    public static final String COLUMN_BASE_URL_ION_GATEWAY = "baseUrlIONGateway";
    public static final String COLUMN_BASE_URL_AUTHORIZATION = "baseUrlAuthorization";
    public static final String COLUMN_AUTHORIZATION_PATH = "authorizationPath";
    public static final String COLUMN_TOKEN_PATH = "tokenPath";
    public static final String COLUMN_REVOKE_PATH = "revokePath";
    public static final String COLUMN_CALLBACK_URL = "callbackUrl";
    public static final String COLUMN_SERVER_URL = "serverUrl";
    public static final String COLUMN_TENANT_ID = "tenantID";
    public static final String COLUMN_SELECTED_SERVER = "selectedServer";
    public static final String COLUMN_QR_CODE = "serverQrCode";
    public static final String COLUMN_QR_APP_AUTH_VERSION = "QRAppAuthVersion";

    private static final String CREATE_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS ";

    /**
     * Each type fragment has a space on both sides so it can sit between a column name and a
     * following keyword, e.g. originID + " TEXT " + "PRIMARY KEY)" gives "originID TEXT PRIMARY
     * KEY)".
     */
    private static final String DATA_TYPE_INTEGER_PRIMARY = " INTEGER PRIMARY KEY AUTOINCREMENT ";
    private static final String DATA_TYPE_INTEGER_FOREIGN = " INTEGER FOREIGNKEY ";
    private static final String DATA_TYPE_NORMAL_INTEGER = " INTEGER ";
    private static final String DATA_TYPE_TEXT = " TEXT ";
    /**
     * Booleans are kept as INTEGER 0 or 1, so this fragment has the same text as
     * DATA_TYPE_NORMAL_INTEGER and readers compare against 1.
     */
    private static final String DATA_TYPE_BOOLEAN_INTEGER = " INTEGER ";

    /**
     * The primary key is originID alone, not paired with userId, so each origin ID can be stored
     * once in the table; a second insert of the same ID through insertOrThrow throws and rolls
     * back its batch.
     */
    private static final String CREATE_TABLE_SELECTED_ORIGINS = "CREATE TABLE IF NOT EXISTS " + " " + TABLE_NAME_SELECTED_ORIGINS
            + "(" + COLUMN_ID + DATA_TYPE_NORMAL_INTEGER + ","
            + COLUMN_LOGGED_IN_USER_ID + DATA_TYPE_TEXT + ","
            + COLUMN_ORIGIN_DESC + DATA_TYPE_TEXT + ","
            + COLUMN_ORIGIN_ID + DATA_TYPE_TEXT + "PRIMARY KEY)";

    /**
     * Keyed by typeID alone, so the same material type ID cannot be held for two users at once.
     */
    private static final String CREATE_TABLE_NCRMATERIALTYPE = "CREATE TABLE IF NOT EXISTS " + " " + TABLE_NAME_NCRMATERIALTYPE
            + "(" + COLUMN_ID + DATA_TYPE_NORMAL_INTEGER + ","
            + COLUMN_LOGGED_IN_USER_ID + DATA_TYPE_TEXT + ","
            + COLUMN_NCR_TYPE_ID + DATA_TYPE_TEXT + "PRIMARY KEY,"
            + COLUMN_NCR_TYPE_DESCRIPTION + DATA_TYPE_TEXT + ")";

    /**
     * The autoincrement id makes the row id returned by insertSingleRecord equal to this column;
     * isSynced, isSubmit and isAssignedToLoginID default to 1 when an insert omits them.
     */
    private static final String CREATE_TABLE_NCREPORTS = "CREATE TABLE IF NOT EXISTS " + " " + TABLE_NAME_NCREPORTS
            + "(" + COLUMN_ID + DATA_TYPE_INTEGER_PRIMARY + ","
            + COLUMN_LOGGED_IN_USER_ID + DATA_TYPE_TEXT + ","
            + COLUMN_NCR_ID + DATA_TYPE_TEXT + ","
            + COLUMN_NCR_DESC + DATA_TYPE_TEXT + ","
            + COLUMN_ORDER_ORIGIN + DATA_TYPE_TEXT + ","
            + COLUMN_ORIGIN_ORDER + DATA_TYPE_TEXT + ","
            + COLUMN_ORIGIN_POSITION + DATA_TYPE_TEXT + ","
            + COLUMN_ORIGIN_SEQUENCE + DATA_TYPE_TEXT + ","
            + COLUMN_OPERATION + DATA_TYPE_TEXT + ","
            + COLUMN_WAREHOUSE + DATA_TYPE_TEXT + ","
            + COLUMN_ITEM + DATA_TYPE_TEXT + ","
            + COLUMN_BOM_ITEM + DATA_TYPE_TEXT + ","
            + COLUMN_VALUE + DATA_TYPE_TEXT + ","
            + COLUMN_UOM + DATA_TYPE_TEXT + ","
            + COLUMN_TYPE + DATA_TYPE_TEXT + ","
            + COLUMN_SEVERITY + DATA_TYPE_TEXT + ","
            + COLUMN_REJECTION_REASON + DATA_TYPE_TEXT + ","
            + COLUMN_DEPARTMENT + DATA_TYPE_TEXT + ","
            + COLUMN_IS_NON_MATERIAL_ONLY + DATA_TYPE_BOOLEAN_INTEGER + ","
            + COLUMN_OBSERVATION + DATA_TYPE_TEXT + ","
            + COLUMN_ATTRIBUTION + DATA_TYPE_TEXT + ","
            + COLUMN_OBJECTIVE_EVIDENCE + DATA_TYPE_TEXT + ","
            + COLUMN_REPORTED_DATE + DATA_TYPE_TEXT + ","
            + COLUMN_NCR_STATUS + DATA_TYPE_TEXT + ","
            + COLUMN_MATERIAL_DESC + DATA_TYPE_TEXT + ","
            + COLUMN_NCR_IS_SYNCED + DATA_TYPE_BOOLEAN_INTEGER + " DEFAULT 1,"
            + COLUMN_NCR_IS_SUBMIT + DATA_TYPE_BOOLEAN_INTEGER + " DEFAULT 1,"
            + COLUMN_NCR_IS_ITEM_LOT_CONTROLLED + DATA_TYPE_BOOLEAN_INTEGER + ","
            + COLUMN_NCR_IS_ITEM_SERIAL_CONTROLLED + DATA_TYPE_BOOLEAN_INTEGER + ","
            + COLUMN_IS_ASSIGNED_TO_LOGINID + DATA_TYPE_BOOLEAN_INTEGER + " DEFAULT 1,"
            + COLUMN_ERROR_MESSAGE + DATA_TYPE_TEXT + ","
            + COLUMN_REPORTED_BY + DATA_TYPE_TEXT + ")";

    /**
     * Keyed by wareHouseId alone; a duplicate ID in a bulk insert throws and undoes the whole
     * batch.
     */
    private static final String CREATE_TABLE_SELECTED_WAREHOUSES = "CREATE TABLE IF NOT EXISTS " + " " + TABLE_NAME_SELECTED_WAREHOUSES
            + "(" + COLUMN_ID + DATA_TYPE_NORMAL_INTEGER + ","
            + COLUMN_LOGGED_IN_USER_ID + DATA_TYPE_TEXT + ","
            + COLUMN_WAREHOUSE_DESC + DATA_TYPE_TEXT + ","
            + COLUMN_WAREHOUSE_ID + DATA_TYPE_TEXT + "PRIMARY KEY)";


    /**
     * Keyed by rrID alone; rrType is stored as text next to the description.
     */
    private static final String CREATE_TABLE_REJECTREASON = "CREATE TABLE IF NOT EXISTS " + " " + TABLE_NAME_REJECTREASON
            + "(" + COLUMN_ID + DATA_TYPE_NORMAL_INTEGER + ","
            + COLUMN_LOGGED_IN_USER_ID + DATA_TYPE_TEXT + ","
            + COLUMN_REJECT_REASON_ID + DATA_TYPE_TEXT + "PRIMARY KEY,"
            + COLUMN_REJECT_REASON_DESCRIPTION + DATA_TYPE_TEXT + ","
            + COLUMN_REJECT_REASON_TYPE + DATA_TYPE_TEXT + ")";


    /**
     * Keyed by originID alone and carries the isSelected flag as a 0/1 integer; it reuses the
     * originID and description column names of SelectedOrigins.
     */
    private static final String CREATE_TABLE_ORIGINS = "CREATE TABLE IF NOT EXISTS " + " " + TABLE_NAME_ORIGINS
            + "(" + COLUMN_ID + DATA_TYPE_NORMAL_INTEGER + ","
            + COLUMN_LOGGED_IN_USER_ID + DATA_TYPE_TEXT + ","
            + COLUMN_ORIGIN_ID + DATA_TYPE_TEXT + "PRIMARY KEY,"
            + COLUMN_ORIGIN_DESC + DATA_TYPE_TEXT + ","
            + COLUMN_ORIGIN_INBOUND_OUTBOUND_BOTH + DATA_TYPE_TEXT + ","
            + COLUMN_IS_ORIGIN_SELECTED + DATA_TYPE_BOOLEAN_INTEGER + ")";

    /**
     * Keyed by severityID alone, one row per severity ID in the table.
     */
    private static final String CREATE_TABLE_SEVERITY = "CREATE TABLE IF NOT EXISTS " + " " + TABLE_NAME_SEVERITY
            + "(" + COLUMN_ID + DATA_TYPE_NORMAL_INTEGER + ","
            + COLUMN_LOGGED_IN_USER_ID + DATA_TYPE_TEXT + ","
            + COLUMN_SEVERITY_ID + DATA_TYPE_TEXT + "PRIMARY KEY,"
            + COLUMN_SEVERITY_DESC + DATA_TYPE_TEXT + ")";

    /**
     * Keyed by deptId alone; deleted per user by both bulk delete methods.
     */
    private static final String CREATE_TABLE_SELECTED_DEPARTMENT = "CREATE TABLE IF NOT EXISTS " + " " + TABLE_NAME_SELECTED_DEPARTMENTS
            + "(" + COLUMN_ID + DATA_TYPE_NORMAL_INTEGER + ","
            + COLUMN_LOGGED_IN_USER_ID + DATA_TYPE_TEXT + ","
            + COLUMN_DEPT_DESC + DATA_TYPE_TEXT + ","
            + COLUMN_DEPT_ID + DATA_TYPE_TEXT + "PRIMARY KEY)";

    /**
     * userId is the primary key here, so there is at most one settings row per user and a second
     * insertOrThrow for the same user fails; of the two bulk delete methods only eraseAllData
     * removes this row.
     */
    private static final String CREATE_TABLE_USERS = "CREATE TABLE IF NOT EXISTS " + " " + TABLE_NAME_USERS
            + "(" + COLUMN_ID + DATA_TYPE_NORMAL_INTEGER + ","
            + COLUMN_LOGGED_IN_USER_ID + DATA_TYPE_TEXT + "PRIMARY KEY,"
            + COLUMN_USER_GUIID + DATA_TYPE_TEXT + ","
            + COLUMN_USER_COMPANY_ID + DATA_TYPE_TEXT + ","
            + COLUMN_USER_COMPANY_DESC + DATA_TYPE_TEXT + ","
            + COLUMN_USER_IS_SITE_IMPL + DATA_TYPE_BOOLEAN_INTEGER + ","
            + COLUMN_USER_IS_ONLY_ASSI_TO_ME + DATA_TYPE_BOOLEAN_INTEGER + "DEFAULT 1,"
            + COLUMN_USER_CAMERA_QUALITY_CHOICE + DATA_TYPE_TEXT + ","
            + COLUMN_USER_DISPLAY_PERIOD_CHOICE + DATA_TYPE_TEXT + ","
            + COLUMN_USER_PERIOD_NUMBER + DATA_TYPE_TEXT + ","
            + COLUMN_USER_PERIOD_YEAR + DATA_TYPE_TEXT + ","
            + COLUMN_USER_EDIT_MEAS_NEXT + DATA_TYPE_BOOLEAN_INTEGER + "DEFAULT 1,"
            + COLUMN_USER_IS_DEBUG_LOG_ENABLED + DATA_TYPE_BOOLEAN_INTEGER + "DEFAULT 0,"
            + COLUMN_USER_SITE_ID + DATA_TYPE_TEXT + ","
            + COLUMN_USER_PIN + DATA_TYPE_TEXT + ","
            + COLUMN_USER_NAME + DATA_TYPE_TEXT + ","
            + COLUMN_USER_LAST_NAME + DATA_TYPE_TEXT + ","
            + COLUMN_USER_FIRST_NAME + DATA_TYPE_TEXT + ","
            + COLUMN_USER_LN_EMP_NAME + DATA_TYPE_TEXT + ","
            + COLUMN_USER_TITLE + DATA_TYPE_TEXT + ","
            + COLUMN_USER_PERSON_ID + DATA_TYPE_TEXT + ","
            + COLUMN_USER_EMAIL + DATA_TYPE_TEXT + ","
            + COLUMN_USER_IS_ERASE_DATA_ENABLED + DATA_TYPE_BOOLEAN_INTEGER + "DEFAULT 0,"
            + COLUMN_USER_IS_FINGER_PRINT_ENABLED + DATA_TYPE_BOOLEAN_INTEGER + "DEFAULT 0,"
            + COLUMN_USER_PASSCODE_FAILED_ATTEMPT_COUNT + DATA_TYPE_TEXT + ","
            + COLUMN_USER_IS_OFFLINE_ENABLED + DATA_TYPE_BOOLEAN_INTEGER + "DEFAULT 0,"
            + COLUMN_USER_PASSCODE_LOCK_TIME + DATA_TYPE_TEXT + "DEFAULT 0,"
            + COLUMN_USER_PERIOD_START_DATE + DATA_TYPE_TEXT + ","
            + COLUMN_USER_PERIOD_END_DATE + DATA_TYPE_TEXT + ")";

    /**
     * Rows get their own autoincrement id and are tied to a report only through the text ncrID
     * value, so deleting a report does not remove its lot/serial rows here; the bulk delete
     * methods clear them per user.
     */
    private static final String CREATE_TABLE_LOT_SERIALS = "CREATE TABLE IF NOT EXISTS " + " " + TABLE_NAME_LOT_SERIALS
            + "(" + COLUMN_ID + DATA_TYPE_INTEGER_PRIMARY + ","
            + COLUMN_LOGGED_IN_USER_ID + DATA_TYPE_TEXT + ","
            + COLUMN_NCR_ID + DATA_TYPE_TEXT + ","
            + COLUMN_LOT_UNIT + DATA_TYPE_NORMAL_INTEGER + ","
            + COLUMN_LOT_NUMBER + DATA_TYPE_TEXT + ","
            + COLUMN_LOT_SERIAL_SEQUENCE + DATA_TYPE_TEXT + ","
            + COLUMN_LOT_SERIAL_QUANTITY + DATA_TYPE_TEXT + ","
            + COLUMN_LOT_SERIAL_DISPLAY_FORMAT + DATA_TYPE_TEXT + ","
            + COLUMN_LOT_SERIAL_STATE + DATA_TYPE_TEXT + ","
            + COLUMN_SERIAL_NUMBER + DATA_TYPE_TEXT + ","
            + COLUMN_ERROR_MESSAGE + DATA_TYPE_TEXT + ")";

    /**
     * isSyncAttachments and isLocal default to 1 when an insert leaves them out; the row carries
     * both the text ncrID and the integer ncrForeignKey column.
     */
    private static final String CREATE_TABLE_ATTACHMENTS = "CREATE TABLE IF NOT EXISTS " + " " + TABLE_NAME_ATTACHMENTS
            + "(" + COLUMN_ID + DATA_TYPE_INTEGER_PRIMARY + ","
            + COLUMN_LOGGED_IN_USER_ID + DATA_TYPE_TEXT + ","
            + COLUMN_NCR_ID + DATA_TYPE_TEXT + ","
            + COLUMN_ATTACHMENTS_IS_SYNCED + DATA_TYPE_BOOLEAN_INTEGER + " DEFAULT 1,"
            + COLUMN_ISLOCAL + DATA_TYPE_BOOLEAN_INTEGER + "DEFAULT 1,"
            + COLUMN_FILE_NAME + DATA_TYPE_TEXT + ","
            + COLUMN_IMAGE_URL + DATA_TYPE_TEXT + ","
            + COLUMN_IMAGE_PREVIEW + DATA_TYPE_TEXT + ","
            + COLUMN_FILE_TYPE + DATA_TYPE_TEXT + ","
            + COLUMN_URI + DATA_TYPE_TEXT + ","
            + COLUMN_ATTACHMENT_TYPE + DATA_TYPE_TEXT + ","
            + COLUMN_VIDEO_THUMBNAIL + DATA_TYPE_TEXT + ","
            + COLUMN_URL + DATA_TYPE_TEXT + ","
            + COLUMN_FILE_SIZE + DATA_TYPE_NORMAL_INTEGER + ","
            + COLUMN_NCR_FOREIGN_KEY + DATA_TYPE_INTEGER_FOREIGN + "REFERENCES " + TABLE_NAME_NCREPORTS + "" + COLUMN_ID + ","
            + COLUMN_IMAGE_PATH + DATA_TYPE_TEXT + ")";

    /**
     * Has no userId column, so neither per-user bulk delete touches server entries; mdmServer and
     * selectedServer default to 0.
     */
    private static final String CREATE_TABLE_SERVERS = "CREATE TABLE IF NOT EXISTS " + " " + TABLE_NAME_SERVERS
            + "(" + COLUMN_ID + DATA_TYPE_NORMAL_INTEGER + ","
            + COLUMN_ENV_VAR + DATA_TYPE_TEXT + ","
            + COLUMN_SCOPES + DATA_TYPE_TEXT + ","
            + COLUMN_CLIENT_ID + DATA_TYPE_TEXT + ","
            + COLUMN_SERVER_ID + DATA_TYPE_TEXT + ","
            + COLUMN_SERVER_NAME + DATA_TYPE_TEXT + ","
            + COLUMN_CLIENT_SECRET + DATA_TYPE_TEXT + ","
            + COLUMN_BASE_URL_ION_GATEWAY + DATA_TYPE_TEXT + ","
            + COLUMN_BASE_URL_AUTHORIZATION + DATA_TYPE_TEXT + ","
            + COLUMN_AUTHORIZATION_PATH + DATA_TYPE_TEXT + ","
            + COLUMN_TOKEN_PATH + DATA_TYPE_TEXT + ","
            + COLUMN_REVOKE_PATH + DATA_TYPE_TEXT + ","
            + COLUMN_CALLBACK_URL + DATA_TYPE_TEXT + ","
            + COLUMN_TENANT_ID + DATA_TYPE_TEXT + ","
            + COLUMN_SERVER_URL + DATA_TYPE_TEXT + ","
            + COLUMN_MDM_SERVER + DATA_TYPE_BOOLEAN_INTEGER + "DEFAULT 0 ,"
            + COLUMN_SELECTED_SERVER + DATA_TYPE_BOOLEAN_INTEGER + "DEFAULT 0 ,"
            + COLUMN_QR_CODE + DATA_TYPE_TEXT + ","
            + COLUMN_CLIENT_NAME + DATA_TYPE_TEXT + ","
            + COLUMN_QR_APP_AUTH_VERSION + DATA_TYPE_TEXT + ")";

    /**
     * Run by upgradeTables for a database at version 2, and for version 1 after the Servers create
     * step has succeeded.
     */
    private static final String ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_MDM_SERVER = "ALTER TABLE " + TABLE_NAME_SERVERS + " ADD COLUMN " + COLUMN_MDM_SERVER + " INTEGER ";
    private static final String ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_SELECTED_SERVER = "ALTER TABLE " + TABLE_NAME_SERVERS + " ADD COLUMN " + COLUMN_SELECTED_SERVER + " INTEGER ";
    private static final String ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_SERVER_URL = "ALTER TABLE " + TABLE_NAME_SERVERS + " ADD COLUMN " + COLUMN_SERVER_URL + " TEXT ";

    /**
     * Run in the version 3 step, which a version 1 or 2 database also reaches by falling through
     * when the earlier steps succeed.
     */
    private static final String ALTER_TABLE_SERVERS_FROM_VERSION_3_ADD_COLUMN_QR_CODE = "ALTER TABLE " + TABLE_NAME_SERVERS + " ADD COLUMN " + COLUMN_QR_CODE + " TEXT ";
    private static final String ALTER_TABLE_SERVERS_FROM_VERSION_3_ADD_COLUMN_CLIENT_NAME = "ALTER TABLE " + TABLE_NAME_SERVERS + " ADD COLUMN " + COLUMN_CLIENT_NAME + " TEXT ";

    /**
     * Runs in the same try block as the two Servers alterations, after them, so it only runs if
     * both of those succeed.
     */
    private static final String ALTER_TABLE_USERS_FROM_VERSION_3_ADD_COLUMN_COMPANY_DESC = "ALTER TABLE " + TABLE_NAME_USERS + " ADD COLUMN " + COLUMN_USER_COMPANY_DESC + " TEXT ";

    /**
     * The one shared helper; closeDatabase sets this back to null so the next getInstance makes a
     * new one.
     */
    private static NCSqliteDatabase ncSqliteDatabase;

    /**
     * Private so instances only come from getInstance; the helper does not open the file here,
     * that waits for the first handle request in open.
     */
    private NCSqliteDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Synchronized so two threads calling it at once still get a single helper; once an instance
     * exists the context argument is ignored and the first caller's context stays in use.
     */
    static synchronized NCSqliteDatabase getInstance(Context context) {
        if (ncSqliteDatabase == null)
            ncSqliteDatabase = new NCSqliteDatabase(context);
        return ncSqliteDatabase;
    }

    /**
     * Asking for the handles is what triggers onCreate or onUpgrade on first use, so schema work
     * happens here; every data method depends on this having run first.
     */
    public void open() {
        readableDatabase = getReadableDatabase();
        writableDatabase = getWritableDatabase();
    }

    /**
     * Closes both handles and forgets the shared instance; any caller still holding this object
     * keeps the closed handles, so it must fetch a new instance and call open again before further
     * queries.
     */
    public void closeDatabase() {
        if (readableDatabase != null)
            readableDatabase.close();
        if (writableDatabase != null)
            writableDatabase.close();

        ncSqliteDatabase = null;
    }

    /**
     * Runs once for a new database file, building all twelve tables; CREATE TABLE IF NOT EXISTS
     * means a table that already exists is left as is.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Utils.trackLogThread("On create Called");
        createTables(sqLiteDatabase);
    }

    /**
     * oldVersion is the number stored in the file and alone picks the starting step; newVersion is
     * DATABASE_VERSION and is not read by upgradeTables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Utils.trackLogThread("On Upgrade Called");
        upgradeTables(sqLiteDatabase, oldVersion, newVersion);
    }

    /**
     * A null where clause makes SQLiteDatabase.delete remove every row of the table; the deleted
     * count is only logged, and any failure is printed and not reported to the caller.
     */
    void deleteFromTable(TableQuery tableQuery) {
        try {
            int rows = writableDatabase.delete(tableQuery.tableName,
                    tableQuery.where, tableQuery.selectionArgs);
            Utils.trackLogThread("Delete Check " + rows + " " + tableQuery.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the given user's rows from ten tables but keeps that user's Users row and every
     * Servers row; the counts are only logged. The deletes run one at a time outside a
     * transaction, so an exception stops the sequence with the earlier tables already cleared.
     */
    void deleteAllTablesData(String loggedInUser) {
        try {
            int ncReports = writableDatabase.delete(TABLE_NAME_NCREPORTS, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{loggedInUser});
            int lotSerials = writableDatabase.delete(TABLE_NAME_LOT_SERIALS, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{loggedInUser});
            int attachments = writableDatabase.delete(TABLE_NAME_ATTACHMENTS, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{loggedInUser});
            int selectedWarehouses = writableDatabase.delete(TABLE_NAME_SELECTED_WAREHOUSES, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{loggedInUser});
            int selectedOrigins = writableDatabase.delete(TABLE_NAME_SELECTED_ORIGINS, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{loggedInUser});
            writableDatabase.delete(TABLE_NAME_ORIGINS, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{loggedInUser});
            writableDatabase.delete(TABLE_NAME_SELECTED_DEPARTMENTS, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{loggedInUser});

            int rejectReason = writableDatabase.delete(TABLE_NAME_REJECTREASON, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{loggedInUser});
            int materialType = writableDatabase.delete(TABLE_NAME_NCRMATERIALTYPE, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{loggedInUser});
            int severity = writableDatabase.delete(TABLE_NAME_SEVERITY, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{loggedInUser});

            Utils.trackLogThread("Delete Check " + ncReports + " " + lotSerials + " " + attachments + " " + selectedWarehouses + rejectReason + " " + materialType + " " + severity + " " + selectedOrigins);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same per-user clearing as deleteAllTablesData plus the user's Users row, eleven tables in
     * all, again one delete at a time without a transaction.
     */
    void eraseAllData(String userID) {
        try {
            int reports = writableDatabase.delete(TABLE_NAME_NCREPORTS, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{userID});
            int serials = writableDatabase.delete(TABLE_NAME_LOT_SERIALS, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{userID});
            int departments = writableDatabase.delete(TABLE_NAME_SELECTED_DEPARTMENTS, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{userID});
            int warehouses = writableDatabase.delete(TABLE_NAME_SELECTED_WAREHOUSES, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{userID});
            int origins = writableDatabase.delete(TABLE_NAME_SELECTED_ORIGINS, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{userID});
            int orders = writableDatabase.delete(TABLE_NAME_ORIGINS, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{userID});
            int attachments = writableDatabase.delete(TABLE_NAME_ATTACHMENTS, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{userID});
            int user = writableDatabase.delete(TABLE_NAME_USERS, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{userID});

            int reject = writableDatabase.delete(TABLE_NAME_REJECTREASON, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{userID});
            int material = writableDatabase.delete(TABLE_NAME_NCRMATERIALTYPE, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{userID});
            int severity = writableDatabase.delete(TABLE_NAME_SEVERITY, COLUMN_LOGGED_IN_USER_ID + "=?", new String[]{userID});
            // The counts are appended with no separator, so for instance 3 reports, 0 serials and
            // 2 departments show up as "302" at the start of the number string.
            Utils.trackLogThread("Erase all data " + reports + serials + departments + warehouses + origins + orders + attachments + user + reject + material + severity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upgrades by falling through from the case matching the stored version; the first two steps
     * return when they throw, so no later step runs after a failure there.
     */
    private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each case falls through to the next so older databases get every later step
        switch (oldVersion) {
            // A version 1 database gets the whole Servers table first; if this create throws, the
            // upgrade stops here.
            case 1:
                try {
                    // For Versions When Server table was not added. Add Server Table
                    db.execSQL(CREATE_TABLE_SERVERS);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            // Entered directly for a version 2 database and from case 1 otherwise; the three
            // alterations run in order and the first one that throws ends the upgrade with the
            // rest unapplied.
            case 2:
                try {
                    // Add 3 new Columns to Servers Table
                    db.execSQL(ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_MDM_SERVER);
                    db.execSQL(ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_SELECTED_SERVER);
                    db.execSQL(ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_SERVER_URL);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            // Last step for stored versions 1 to 3; unlike the earlier steps a failure here is
            // printed and the switch simply ends, with any statement after the failing one not
            // run.
            case 3:
                try {
                    // Version 3 columns Added
                    db.execSQL(ALTER_TABLE_SERVERS_FROM_VERSION_3_ADD_COLUMN_QR_CODE);
                    db.execSQL(ALTER_TABLE_SERVERS_FROM_VERSION_3_ADD_COLUMN_CLIENT_NAME);

                    // Version 4
                    db.execSQL(ALTER_TABLE_USERS_FROM_VERSION_3_ADD_COLUMN_COMPANY_DESC);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Stored versions not listed, such as the current version, need no change.
            default:
                break;
        }
    }

    /**
     * All twelve creates share one try, so if one throws the later tables are not created; the
     * exception is swallowed, so onCreate still returns normally.
     */
    private void createTables(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL(CREATE_TABLE_NCREPORTS);
            sqLiteDatabase.execSQL(CREATE_TABLE_NCRMATERIALTYPE);
            sqLiteDatabase.execSQL(CREATE_TABLE_REJECTREASON);
            sqLiteDatabase.execSQL(CREATE_TABLE_SEVERITY);
            sqLiteDatabase.execSQL(CREATE_TABLE_SELECTED_ORIGINS);
            sqLiteDatabase.execSQL(CREATE_TABLE_SELECTED_WAREHOUSES);
            sqLiteDatabase.execSQL(CREATE_TABLE_SELECTED_DEPARTMENT);
            sqLiteDatabase.execSQL(CREATE_TABLE_USERS);
            sqLiteDatabase.execSQL(CREATE_TABLE_ORIGINS);
            sqLiteDatabase.execSQL(CREATE_TABLE_LOT_SERIALS);
            sqLiteDatabase.execSQL(CREATE_TABLE_ATTACHMENTS);
            sqLiteDatabase.execSQL(CREATE_TABLE_SERVERS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inserts every ContentValues in bulkList inside one transaction on the calling thread. Only
     * success reaches the callback; a failure is printed and the callback hears nothing.
     */
    void insertRecords(TableQuery tableQuery, NCDatabaseCallbacks ncDatabaseCallbacks) {
        try {
            writableDatabase.beginTransaction();
            for (ContentValues contentValues : tableQuery.bulkList) {
                // insertOrThrow is used so a constraint failure, such as a duplicate primary key,
                // breaks out of the loop and leaves the transaction unmarked, rolling back rows
                // already inserted in this batch.
                writableDatabase.insertOrThrow(tableQuery.tableName, null, contentValues);
            }
            Utils.trackLogThread("Insert check  " + tableQuery.tableName);
            writableDatabase.setTransactionSuccessful();
            // Called before endTransaction, so the callback runs while the transaction is still
            // open; if it throws, the batch has already been marked successful and is still
            // committed.
            ncDatabaseCallbacks.onInsertSuccess(tableQuery);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Commits when the transaction was marked successful and rolls back otherwise;
                // wrapped separately so a failure here does not escape the finally block.
                writableDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Applies each ContentValues with the same where clause and arguments, so every entry hits the
     * same rows; with two entries that set the same column, the second value is what remains. An
     * empty bulkList commits nothing and still calls onUpdateSuccess.
     */
    void updateRecords(TableQuery tableQuery, NCDatabaseCallbacks ncDatabaseCallbacks) {
        try {
            writableDatabase.beginTransaction();
            for (ContentValues contentValues : tableQuery.bulkList) {
                writableDatabase.update(tableQuery.tableName, contentValues, tableQuery.where, tableQuery.selectionArgs);
            }
            Utils.trackLogThread("update record ");
            writableDatabase.setTransactionSuccessful();
            ncDatabaseCallbacks.onUpdateSuccess(tableQuery);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                writableDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Runs the insert off the calling thread; the serial executor runs queued tasks one at a time
     * in submission order, so a later queued read sees this insert.
     */
    void saveBulkInsertion(TableQuery tableQuery, NCDatabaseCallbacks ncDatabaseCallbacks) {
        new BulkInsertTask(tableQuery, ncDatabaseCallbacks).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Queues an UpdateTask on the same serial executor, after any inserts, reads or updates queued
     * before it.
     */
    void updateRows(TableQuery tableQuery, NCDatabaseCallbacks ncDatabaseCallbacks) {
        new UpdateTask(tableQuery, ncDatabaseCallbacks).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Counts matching rows with DatabaseUtils.queryNumEntries using the query's where clause and
     * arguments; a failed count returns 0, which looks the same as no matching rows.
     */
    long getDataCount(TableQuery tableQuery) {
        long dataCount = 0;
        try {
            SQLiteDatabase database = readableDatabase;
            dataCount = DatabaseUtils.queryNumEntries(database, tableQuery.tableName, tableQuery.where, tableQuery.selectionArgs);
            if (dataCount > 0)
                return dataCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataCount;
    }

    /**
     * Returns true only when getDataCount finds at least one row; which rows count is decided
     * entirely by the caller's where clause, and a failure yields false.
     */
    boolean unSyncDataExistsForUser(TableQuery tableQuery) {
        try {
            if (getDataCount(tableQuery) > 0)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses only the first ContentValues in bulkList and returns the number of rows changed; an
     * empty list or any failure yields 0.
     */
    int updateSingleRecord(TableQuery tableQuery) {
        int check = 0;
        try {
            check = writableDatabase.update(tableQuery.tableName, tableQuery.bulkList.get(0), tableQuery.where, tableQuery.selectionArgs);
            Utils.trackLogThread("update single record" + check);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * SQLiteDatabase.insert returns the new row id or -1 on a conflict; the -1 start also covers
     * exceptions such as an empty bulkList. For NCReports, LotSerials and Attachments the row id
     * equals the autoincrement id column.
     */
    long insertSingleRecord(TableQuery query) {
        long id = -1;
        try {
            id = writableDatabase.insert(query.tableName, null, query.bulkList.get(0));
            Utils.trackLogThread("insertSingleRecord: " + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Synchronous read that maps results only for LotSerials; any other table, or a query that
     * throws, gives an empty list. The cursor is closed right after mapping, so the helper has to
     * copy everything it needs before returning.
     */
    ArrayList<?> getResults(TableQuery tableQuery) {
        ArrayList<?> result = new ArrayList<>();
        try {
            Cursor cursor = readableDatabase.query(tableQuery.tableName, tableQuery.column, tableQuery.where,
                    tableQuery.selectionArgs, tableQuery.groupBy, tableQuery.having, tableQuery.orderBy);
            switch (tableQuery.tableName) {

                case TABLE_NAME_LOT_SERIALS:
                    result = NCDataHelper.getLotSerialsForNCRCursorValues(cursor);
                    break;

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Updates with the first ContentValues only; the changed-row count is logged and not returned,
     * and failures are printed.
     */
    void updateRow(TableQuery tableQuery) {
        try {
            int check = writableDatabase.update(tableQuery.tableName, tableQuery.bulkList.get(0), tableQuery.where, tableQuery.selectionArgs);
            Utils.trackLogThread("updateRow: " + check);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous counterpart of the synchronous getResults; results arrive through
     * onSelectSuccess or onFailure after the task runs on the serial executor.
     */
    void getResults(TableQuery tableQuery, NCDatabaseCallbacks ncDatabaseCallbacks) {
        new GetResultsTask(tableQuery, ncDatabaseCallbacks).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Same single-row update pattern as updateRow; the table and filter come from tableQuery,
     * nothing here restricts it to Users.
     */
    void updateUserPeriodValues(TableQuery tableQuery) {
        try {
            int check = writableDatabase.update(tableQuery.tableName, tableQuery.bulkList.get(0),
                    tableQuery.where, tableQuery.selectionArgs);
            Utils.trackLogThread("updateUserPeriodValues: " + check);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "Select * from <table> where <where>" by inserting the where text directly, with any
     * ? placeholders bound from selectionArgs; for example a where of serverId=? with one argument
     * returns true when any row has that server ID. It has no try block, so query errors reach the
     * caller.
     */
    public boolean isServerPresent(TableQuery tableQuery) {
        String sql = "Select * from " + tableQuery.tableName + " where " + tableQuery.where;
        Cursor cursor = readableDatabase.rawQuery(sql, tableQuery.selectionArgs);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Runs the query on a background thread, picks the NCDataHelper mapper by table name, and
     * hands the result to the callbacks on the main thread in onPostExecute.
     */
    private class GetResultsTask extends AsyncTask<Void, Void, Void> {
        private TableQuery tableQuery;
        private NCDatabaseCallbacks ncDatabaseCallbacks;
        private NCDBResult result;

        private GetResultsTask(TableQuery tableQuery, NCDatabaseCallbacks ncDatabaseCallbacks) {
            this.tableQuery = tableQuery;
            this.ncDatabaseCallbacks = ncDatabaseCallbacks;
            result = new NCDBResult();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Cursor cursor = readableDatabase.query(tableQuery.tableName, tableQuery.column, tableQuery.where,
                        tableQuery.selectionArgs, tableQuery.groupBy, tableQuery.having, tableQuery.orderBy);
                // With zero matching rows no mapper runs and result.list keeps whatever NCDBResult
                // set it to.
                int count = cursor.getCount();
                if (count > 0) {
                    // A table not listed here also leaves result.list untouched while the task
                    // still reports success.
                    switch (tableQuery.tableName) {

                        case TABLE_NAME_NCREPORTS:
                            result.list = NCDataHelper.getNCReportsCursorValues(cursor);
                            break;
                        case TABLE_NAME_ORIGINS:
                            result.list = NCDataHelper.getOrderOriginCursorValues(cursor);
                            break;
                        case TABLE_NAME_REJECTREASON:
                            result.list = NCDataHelper.getRejectReasonsCursorValues(cursor);
                            break;
                        case TABLE_NAME_SEVERITY:
                            result.list = NCDataHelper.getSeverityCursorValues(cursor);
                            break;
                        case TABLE_NAME_NCRMATERIALTYPE:
                            result.list = NCDataHelper.getMaterialTypeCursorValues(cursor);
                            break;
                        case TABLE_NAME_SELECTED_ORIGINS:
                            result.list = NCDataHelper.getSelectedOriginsCursorValues(cursor);
                            break;
                        case TABLE_NAME_SELECTED_WAREHOUSES:
                            result.list = NCDataHelper.getSelectedWarehousesCursorValues(cursor);
                            break;
                        case TABLE_NAME_SELECTED_DEPARTMENTS:
                            result.list = NCDataHelper.getSelectedDeptCursorValues(cursor);
                            break;
                        case TABLE_NAME_LOT_SERIALS:
                            result.list = NCDataHelper.getLotSerialsForNCRCursorValues(cursor);
                            break;
                        case TABLE_NAME_USERS:
                            result.list = NCDataHelper.getUserCursorValues(cursor);
                            break;
                        case TABLE_NAME_ATTACHMENTS:
                            result.list = NCDataHelper.getAttachmentsCursorValues(cursor);
                            break;
                        case TABLE_NAME_SERVERS:
                            result.list = NCDataHelper.getServersCursorValues(cursor);
                            break;
                    }
                }
                // Marked successful whenever the query itself did not throw, including when no
                // rows matched.
                result.isSuccess = true;
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                result.errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A null callback is allowed and simply skips reporting; otherwise exactly one of
            // onSelectSuccess or onFailure is called.
            if (ncDatabaseCallbacks != null)
                if (result.isSuccess)
                    ncDatabaseCallbacks.onSelectSuccess(tableQuery, result);
                else
                    ncDatabaseCallbacks.onFailure(tableQuery, result.errorMessage);
        }
    }

    /**
     * Background version of insertRecords: the same all-or-nothing transaction, but a failure is
     * reported through onFailure with the exception message.
     */
    private class BulkInsertTask extends AsyncTask<Void, Void, Void> {
        private TableQuery tableQuery;
        private NCDatabaseCallbacks ncDatabaseCallbacks;
        private NCDBResult result;

        private BulkInsertTask(TableQuery tableQuery, NCDatabaseCallbacks ncDatabaseCallbacks) {
            this.tableQuery = tableQuery;
            this.ncDatabaseCallbacks = ncDatabaseCallbacks;
            result = new NCDBResult();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                writableDatabase.beginTransaction();
                for (ContentValues contentValues : tableQuery.bulkList) {
                    writableDatabase.insertOrThrow(tableQuery.tableName, null, contentValues);
                }
                // This count is taken while the transaction is still open and before it is
                // committed, and is only used for logging.
                Utils.trackLogThread("insert check count " + NCDBOperations.getInstance(context).getDataCount(tableQuery));
                // Only reached when every insert succeeded; otherwise endTransaction in the
                // finally block rolls the whole batch back.
                writableDatabase.setTransactionSuccessful();
                result.isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                result.errorMessage = e.getMessage();
            } finally {
                try {
                    writableDatabase.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (ncDatabaseCallbacks != null)
                if (result.isSuccess)
                    ncDatabaseCallbacks.onInsertSuccess(tableQuery);
                else
                    ncDatabaseCallbacks.onFailure(tableQuery, result.errorMessage);
        }
    }

    /**
     * Background version of updateRecords: all entries apply the same where clause in one
     * transaction, and the outcome goes to onUpdateSuccess or onFailure.
     */
    private class UpdateTask extends AsyncTask<Void, Void, Void> {
        private TableQuery tableQuery;
        private NCDatabaseCallbacks NCDatabaseCallbacks;
        private NCDBResult result;

        private UpdateTask(TableQuery tableQuery, NCDatabaseCallbacks NCDatabaseCallbacks) {
            this.tableQuery = tableQuery;
            this.NCDatabaseCallbacks = NCDatabaseCallbacks;
            result = new NCDBResult();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                writableDatabase.beginTransaction();
                for (ContentValues contentValues : tableQuery.bulkList)
                    writableDatabase.update(tableQuery.tableName, contentValues, tableQuery.where, tableQuery.selectionArgs);
                // Logs the number of rows matching the where clause, not the number of rows the
                // updates changed.
                Utils.trackLogThread("updated rows count " + NCDBOperations.getInstance(context).getDataCount(tableQuery));
                writableDatabase.setTransactionSuccessful();
                result.isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                result.errorMessage = e.getMessage();
            } finally {
                try {
                    writableDatabase.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Called on the main thread after doInBackground; a null callback skips reporting.
            if (NCDatabaseCallbacks != null)
                if (result.isSuccess)
                    NCDatabaseCallbacks.onUpdateSuccess(tableQuery);
                else
                    NCDatabaseCallbacks.onFailure(tableQuery, result.errorMessage);
        }
    }
}
