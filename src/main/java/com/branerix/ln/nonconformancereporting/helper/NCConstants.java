/*
 * Groups the integer codes and string keys the app's classes share through this interface, so code
 * that writes a key and code that reads it refer to one definition. The strings act as keys or
 * literal values, and a changed spelling changes which stored or passed data they match. No value
 * repeats within its group, which keeps keys and codes from colliding.
 */
package com.branerix.ln.nonconformancereporting.helper;

public interface NCConstants {
    /**
     * Request codes run from 101 to 120 with 111 unassigned; each differs from the others, so
     * anything that switches on these codes can tell them apart.
     */
    int REQUEST_CODE_SETTINGS_SCREEN = 101;
    int REQUEST_CODE_SDK_CONFIGURATION = 102;
    int REQUEST_CODE_CAPTURE_IMAGE = 103;
    int REQUEST_CODE_RECORD_VIDEO = 104;
    int REQUEST_CODE_PICK_FILE = 105;
    int REQUEST_CODE_PERMISSION_CAMERA = 106;
    int REQUEST_CODE_PERMISSION_STORAGE = 107;
    int REQUEST_CODE_SETTINGS_SETUP = 108;
    int REQUEST_CODE_EDIT_NCR = 109;
    int REQUEST_CODE_CREATE_NCR = 110;
    int REQUEST_CODE_ATTACHMENTS = 112;
    int REQUEST_CODE_SERIAL_SCAN = 113;
    int REQUEST_CODE_LOT_SCAN = 114;
    int REQUEST_CODE_PERMISSION_STORAGE_ON_LOAD = 115;
    int REQUEST_CODE_SAVE_LOT_SERIALS = 116;
    int REQUEST_CODE_ANALYTICS = 117;
    int REQUEST_CODE_CHANGE_COMPANY = 118;
    int REQUEST_CODE_SERVER_SETTINGS_SCREEN = 119;
    int REQUEST_CODE_ORDER_SCAN = 120;
    /**
     * RECORD_INSERTED and RECORD_UPDATED are 0 and 1, a separate int pair below the request code
     * range.
     */
    int RECORD_INSERTED = 0;
    int RECORD_UPDATED = 1;
    /**
     * Lower-case yes here, while the status values have capital initials; any match on exact text
     * depends on this casing.
     */
    String ITEM_CONTROLLED_YES = "yes";
    String NONE = "None";
    String STATUS_OPEN = "Open" ;
    String STATUS_SUBMITTED = "Submitted" ;
    String ENTITY_TYPE = "InforERPEnterpriseQualityNonConformingMaterialReport";
    String ADD_ATTACHMENT_EXISTING_NCMR = "existingattachment";
    String ADD_ATTACHMENT_NEW_NCMR = "addattachment";
    String EXTRA_ATTACHMENT = "addextraattachment";
    String EXTRA_RECORD_UPDATED = "updated";
    String EXTRA_RECORD_INSERTED = "inserted";
    /**
     * Flag keys are spelled as shown, including isreasoninmodified; renaming a value changes the
     * key itself, not just the constant.
     */
    String IS_ORIENTATION_CHANGED = "isorientationchanged";
    String IS_TYPE_MODIFIED = "istypemodified";
    String IS_ORIGIN_MODIFIED = "isoriginmodified";
    String IS_SEV_MODIFIED = "issevmodified";
    String IS_REASON_MODIFIED = "isreasoninmodified";
    String IS_LOCAL = "is_local";
    /**
     * Origin values include dotted forms such as not.appl and rou.ti; these are literal strings,
     * not paths or patterns.
     */
    String ORIGIN_INBOUND = "inbound";
    String ORIGIN_OUTBOUND = "outbound";
    String ORIGIN_NOT_APPLICABLE = "not.appl";
    String ORIGIN_ROUTING = "rou.ti";
    String ORIGIN_JSC_PRODUCTION = "production";
    String ORIGIN_BOTH = "both";
    String ORIGIN_ID = "key_or_id";
    String ORIGIN_DESC = "key_or_desc";
    String WH_ID = "wh_id";
    String WH_DESC = "wh_desc";
    /**
     * Most settings constants have values echoing their names, but SETTINGS_MODIFIED holds
     * settings_action and SETTINGS_ASSIGN_TO_ME_CHANGED holds settings_only_me.
     */
    String SETTINGS_MODIFIED = "settings_action";
    String SETTINGS_COMP_CHANGED = "settings_company_changed";
    String SETTINGS_SITE_CHANGED = "settings_site_changed";
    String SETTINGS_WH_CHANGED = "settings_wh_changed";
    String SETTINGS_WC_CHANGED = "settings_wc_changed";
    String SETTINGS_ORIGINS_CHANGED = "settings_origins_changed";
    String SETTINGS_PERIOD_CHANGED = "settings_period_changed";
    String SETTINGS_OFFLINE_CHANGED = "settings_offline_changed";
    String SETTINGS_ASSIGN_TO_ME_CHANGED = "settings_only_me";
    String SHOULD_SYNC_AND_PROCEED = "sync_proceed";
    String SHOULD_DISCARD_AND_PROCEED = "discard_proceed";
    String SETTINGS_LOGOUT_USER = "settings_logout_user";
    String KEY_EXTRA_DEFAULT_COMPANY = "default_company";
    String KEY_EXTRA_IS_PRIVATE_LOGIN = "is_private";
    String KEY_EXTRA_LIB_LICENCSE_URL = "url";
    String EXTRA_COMPANY = "extraCompany";
    String SETTINGS_COMING_FROM = "coming_from";
    String SETTINGS_FROM_SITE = "site";
    String SETTINGS_FROM_WAREHOUSES = "warehouses";
    String SETTINGS_FROM_ORIGINS = "origins";
    String SETTINGS_FROM_DEPARTMENTS = "departments";
    /**
     * Extensions include the leading dot, so they append directly to a base file name.
     */
    String EXTENSION_VIDEO_FILE = ".mp4";
    String EXTENSION_IMAGE_FILE = ".jpeg";
    String IMAGE_URI = "image_uri";
    String IMAGE_URL = "image_url";
    String ORDER_NUMBER = "order_number";
    String LIST_POSITION = "list_position";
    String DEPT_ID = "dept_id";
    String DEPT_DESC = "dept_desc";
    String BUNDLE_EXTRA_TYPE_ID = "type_id";
    String BUNDLE_EXTRA_ORIGIN_ID = "origin_id";
    String BUNDLE_EXTRA_REJECT_REASON_ID = "rr_id";
    String BUNDLE_EXTRA_SEVERITY_ID = "sev_id";
    String BUNDLE_EXTRA_HOME_NOT_REPORTED = "is_home_not_reported";
    String BUNDLE_EXTRA_IS_REPORTED_BY_ME = "is_reported_by_me";
    String BUNDLE_EXTRA = "bundle_extra_key";
    String BUNDLE_EXTRA_CREATE_NCR = "create_ncr";
    String BUNDLE_EXTRA_EDIT_NCR = "edit_ncr";
    String BUNDLE_PARCELABLE_EXTRA_NCR = "bundle_ncr";
    String BUNDLE_EXTRA_PARCELABLE_ORDERS_LIST = "bundle_extra_orders_list";
    String BUNDLE_PARCELABLE_EXTRA_ITEM = "bundle_item";
    String EXTRA_SERIAL_NUMBER = "extra_serial_num";
    String EXTRA_ORDER_NUMBER = "extra_order_num";
    String PERIOD_MONTH = "month";
    String PERIOD_WEEK = "week";
}
