/*
 * Describes one database operation: its table, columns, and where clause with selectionArgs, plus
 * groupBy, having and orderBy. bulkList holds rows of ContentValues and is empty by default, and
 * position and optionalObject carry the caller's own data. NCDatabaseCallbacks methods receive a
 * TableQuery with each result, and toString prints every field for logs.
 */
package com.branerix.ln.nonconformancereporting.offline;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Arrays;

public class TableQuery {
    public String tableName;
    public String where;
    public String [] column;
    public String[] selectionArgs = null;
    public String having;
    public String groupBy;
    public String orderBy;
    public ArrayList<ContentValues> bulkList = new ArrayList<>();
    public int position;
    public Object optionalObject;

    @Override
    public String toString() {
        return "TableQuery{" +
                "tableName='" + tableName + '\'' +
                ", where='" + where + '\'' +
                ", column=" + Arrays.toString(column) +
                ", selectionArgs=" + Arrays.toString(selectionArgs) +
                ", having='" + having + '\'' +
                ", groupBy='" + groupBy + '\'' +
                ", orderBy='" + orderBy + '\'' +
                ", bulkList=" + bulkList +
                ", position=" + position +
                ", optionalObject=" + optionalObject +
                '}';
    }
}
