/*
 * Holds the settings selection that the settings screens edit. The site and the three lists start
 * empty, and company stays null until it is assigned.
 */
package com.branerix.ln.nonconformancereporting.settings;

import java.util.ArrayList;

public class SettingsInfo {

    public Site site;
    public ArrayList<NCOrigin> origins;
    public ArrayList<Warehouse> warehouses;
    public ArrayList<Department> departments;
    public Company company;

    public SettingsInfo() {
        super();
        site = new Site();
        origins = new ArrayList<>();
        warehouses = new ArrayList<>();
        departments = new ArrayList<>();
    }

}
