/*
 * Holds one warehouse's id, description and checked flag; fields default to empty strings, and
 * toString yields the id.
 */
package com.branerix.ln.nonconformancereporting.settings;

public class Warehouse {
    public static final String ALL_WH_ID   = "All";
    public static final String ALL_WH_DESC = "All Warehouses";
    public String whId = "";
    public String whDesc = "";
    public boolean isChecked;

    @Override
    public String toString() {
        return whId;
    }
}
