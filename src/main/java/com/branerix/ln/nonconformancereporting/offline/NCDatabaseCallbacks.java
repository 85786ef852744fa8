/*
 * Reports how a database operation ended; every callback gets the TableQuery that ran, and selects
 * also receive the rows.
 */
package com.branerix.ln.nonconformancereporting.offline;

public interface NCDatabaseCallbacks {
    void onInsertSuccess(TableQuery tableQuery);
    void onUpdateSuccess(TableQuery tableQuery);
    void onDeleteSuccess(TableQuery tableQuery);
    void onSelectSuccess(TableQuery tableQuery, NCDBResult result);
    void onFailure(TableQuery tableQuery, String errorMessage);
}
