/*
 * Holds a site's id and description plus its warehouses and departments. The constructor sets
 * empty strings and empty lists, so a new Site has no null fields.
 */
package com.branerix.ln.nonconformancereporting.settings;

import java.util.ArrayList;

public class Site {
    public String siteId;
    public String siteDesc;
    public ArrayList<Warehouse> warehouses;
    public ArrayList<Department> workCenters;
    public static final String ALL_SITE_ID = "All";
    public static final String ALL_SITE_DESC = "All Sites";
    public boolean isSelected;

    public Site() {
        super();
        warehouses = new ArrayList<>();
        workCenters = new ArrayList<>();
        siteId = "";
        siteDesc = "";
    }

    @Override
    public String toString() {
        // For siteId "S1" and siteDesc "Main" this gives "S1  -  Main", and with a null
        // description just "S1".
        if (siteDesc != null) {
            return siteId + "  -  " + siteDesc;
        }
        return siteId;
    }
}
