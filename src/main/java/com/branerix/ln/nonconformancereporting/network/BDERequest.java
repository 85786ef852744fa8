/*
 * Holds the settings of one outgoing request (URL, method, body, content types, a type tag and an
 * error-display flag). NetworkAdapter reads these when it builds the connection and again when it
 * picks how to report a failure.
 */
package com.branerix.ln.nonconformancereporting.network;

/**
 * This is the Bean class for all Request messages.
 * <p>
 * Request URL, Method type, Content type and Requests message values are there.
 */
public class BDERequest {
    //request methods.
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    //request types
    public static final String REQUEST_GET_COMPANIES = "Company";
    /**
     * These are tags for requestType. Within NetworkAdapter, the only one compared is
     * REQUEST_DOWNLOAD_ATTACHMENTS, which gets its own alert on a 403.
     */
    public static final String REQUEST_INITIAL = "initial_request";
    public static final String REQUEST_CREATE_NCR = "create_ncr";
    public static final String REQUEST_CHANGE_NCR = "change_ncr";
    public static final String REQUEST_NC_REPORTS = "reports_request";
    public static final String REQUEST_ITEM = "item_request";
    public static final String REQUEST_ORIGINS = "origins_request";
    public static final String REQUEST_NCRMATERIALTYPE = "ncrtype_request";
    public static final String REQUEST_DOWNLOAD_ATTACHMENTS = "download_attachments";
    public static final String REQUEST_UPLOAD_ATTACHMENTS = "upload_attachments";
    public static final String REQUEST_GET_USER_DETAILS = "get_user_details";
    public static final String REQUEST_SEVERITY = "severity_request";
    public static final String REQUEST_WAREHOUSES = "warehouse_request";
    public static final String REQUEST_WAREHOUSES_CREATE_NCR = "warehouse_request_create";
    public static final String REQUEST_DEPARTMENTS = "department_request";
    public static final String REQUEST_DEPARTMENTS_CREATE_NCR = "department_request_create";
    public static final String REQUEST_ORDERS_LIST = "orders_list_request";
    public static final String REQUEST_TEST_CONNECTION = "test_connection_request";
    public static final String REQUEST_RESET_REQUEST = "reset_request";
    public static final String REQUEST_LOT_SERIAL = "lot_serial_sync_request";
    public static final String REQUEST_REJECTREASON = "rejectreason_request";
    public static final String REQUEST_SUBMIT_NCR = "submit_ncr";
    public static final String REQUEST_SITES = "sites_request";

    //content type
    public static final String JSON_CONTENT = "application/json";
    public static final String TEXT_CONTENT = "text/plain";

    /**
     * Sent only when non-empty; null or empty sends no body and leaves output disabled on the
     * connection.
     */
    public String requestBody;
    public String requestURL = null;
    /**
     * Must be non-null for any request that can fail with a non-empty body and a code other than
     * 400 or 401 while showError is true, because that path calls equalsIgnoreCase on it.
     */
    public String requestType = null;
    public String requestMethod = METHOD_POST;
    /**
     * Defaults to XML and is sent unchanged as the Content-Type header; Accept below defaults the
     * same way.
     */
    public String requestContentType = "text/xml";

    public String acceptContentType = "text/xml";

    /**
     * When true, a 403 on a download_attachments request gets the attachment-specific alert; every
     * other error code goes through the common error dialog either way.
     */
    public boolean showError = true;

}
