/*
 * Hosts one settings fragment, chosen by the "coming_from" intent extra, and owns the settingsInfo
 * that the fragments read and change. If settings were configured earlier, the saved selections
 * are loaded first. On Done, every selection is written to SharedPrefs as JSON and to the
 * database. The activity then marks settings as configured and returns RESULT_OK with an extra.
 * Home returns RESULT_CANCELED without saving.
 */
package com.branerix.ln.nonconformancereporting.settings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsSetupActivity extends BaseActivity {
    private TabLayout tabLayout;
    public SettingsInfo settingsInfo = new SettingsInfo();
    public ArrayList<Fragment> pagerFragmentsList = new ArrayList<>();
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_setup);
        Utils.trackLogThread("SettingsSetupActivity Created ");
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.configure));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        // This call replaces the list objects in settingsInfo, so fragments must read settingsInfo
        // lists only after onCreate, as OriginsFragment does in onActivityCreated.
        loadSettingsData();
        loadFragment();
    }

    private void loadSettingsData() {
        SettingsSetupActivity settingsSetupActivity = this;
        if (SharedPrefs.getInstance(settingsSetupActivity).isSettingsConfigured()) {
            settingsInfo.site = Utils.getSelectedSite(settingsSetupActivity);
            settingsInfo.origins = Utils.getSelectedOrigins(settingsSetupActivity);
            settingsInfo.warehouses = Utils.getSelectedWarehouses(settingsSetupActivity);
            settingsInfo.departments = Utils.getSelectedDepartments(settingsSetupActivity);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings_setup, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    private void loadFragment() {
        try {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            // Without the extra, no fragment is added and the frame stays empty.
            if (getIntent() != null && getIntent().hasExtra("coming_from")) {
                int setting;
                // getStringExtra gives null when the extra holds a non-String value. A switch on a
                // null String throws NullPointerException, which the catch below prints.
                switch (getIntent().getStringExtra("coming_from")) {
                    case "site":
                        setting = 0;
                        break;
                    case "origins":
                        setting = 1;
                        break;
                    case "warehouses":
                        setting = 2;
                        break;
                    case "departments":
                        setting = 3;
                        break;
                    default:
                        // An unrecognised value maps to -1, which no case below handles, so no
                        // fragment is shown.
                        setting = -1;
                        break;
                }
                switch (setting) {
                    case 0:
                        // route to site selection page
                        t.replace(R.id.frame_settings_setup, new SitesFragment()).commit();
                        setScreenTitle(R.string.title_sites);
                        break;
                    case 1:
                        t.replace(R.id.frame_settings_setup, new OriginsFragment()).commit();
                        setScreenTitle(R.string.origins);
                        break;
                    case 2:
                        // route to warehouses selection page
                        t.replace(R.id.frame_settings_setup, new WarehousesFragment()).commit();
                        setScreenTitle(R.string.warehouses);
                        break;

                    case 3:
                        // route to departments page
                        t.replace(R.id.frame_settings_setup, new DepartmentFragment()).commit();
                        setScreenTitle(R.string.departments);
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    // The same finish and result path is used whether or not the user changed
                    // anything, so in-memory edits are discarded.
                    setResult(RESULT_CANCELED);
                    break;

                case R.id.action_done:
                    // Saving ends the activity itself on success, and super is still called below
                    // for both items.
                    saveSettingsData();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveSettingsData() {
        try {
            SharedPrefs sharedPrefs = SharedPrefs.getInstance(this);
            NCDBOperations ncdbOperations = NCDBOperations.getInstance(this);
            Site site = settingsInfo.site;
            // The site is stored as a whole Gson JSON string, while the lists below use hand-built
            // JSON objects with fixed keys.
            String jsonSite = new Gson().toJson(site);
            sharedPrefs.setSite(jsonSite);
            JSONArray origins = new JSONArray();
            for (NCOrigin item : settingsInfo.origins) {
                JSONObject jobj = new JSONObject();
                jobj.put("key_or_id", item.orgId);
                jobj.put("key_or_desc", item.orgDesc);
                origins.put(jobj);
            }
            sharedPrefs.saveOrigins(origins);
            Utils.trackLogThread("origins listcount " + origins.length());
            // A Site built by its constructor has siteId "", so a site that was never chosen is
            // not written to the database.
            if (!TextUtils.isEmpty(settingsInfo.site.siteId))
                ncdbOperations.saveSelectedSite(settingsInfo.site);
            // Save origins
            ncdbOperations.saveOrigins(XMLParser.getInstance(this).getOrigins());
            // save selected origins
            ncdbOperations.saveSelectedOrigins(settingsInfo.origins);

            Utils.trackLogThread("selected sites  " + settingsInfo.site);
            Utils.trackLogThread("selected origins  " + settingsInfo.origins);

            JSONArray warehouses = new JSONArray();
            for (Warehouse item : settingsInfo.warehouses) {
                JSONObject jobj = new JSONObject();
                jobj.put("wh_id", item.whId);
                jobj.put("wh_desc", item.whDesc);
                warehouses.put(jobj);
            }
            sharedPrefs.saveWarehouses(warehouses);
            ncdbOperations.saveSelectedWarehouses(settingsInfo.warehouses);

            Utils.trackLogThread("warehouse listcount " + warehouses.length());


            JSONArray departments = new JSONArray();
            for (Department item : settingsInfo.departments) {
                JSONObject jobj = new JSONObject();
                jobj.put("dept_id", item.deptId);
                jobj.put("dept_desc", item.deptDesc);
                departments.put(jobj);
            }
            sharedPrefs.saveDepartments(departments);
            ncdbOperations.saveSelectedDepts(settingsInfo.departments);
            Utils.trackLogThread("department listcount " + departments.length());


            // Any exception above skips this line and finish, so the configured flag stays
            // unchanged and the screen stays open. loadSettingsData reads this flag on the next
            // launch.
            sharedPrefs.setSettingsConfigured(true);
            Intent data = new Intent();
            // The caller receives this action string with RESULT_OK.
            data.putExtra("settings_action", "settings_wh_changed");
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true as soon as one origin's id differs, ignoring case, from the fixed id. For
     * example, for ids [fixed id, "X"] it returns true at "X". An empty list gives false, and so
     * does a null orgId, since the exception is caught.
     */
    private boolean isOtherSelected(ArrayList<NCOrigin> list) {
        try {
            for (NCOrigin item : list) {
                if (!item.orgId.equalsIgnoreCase("rou.ti")) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when any origin id equals the fixed id ignoring case. It returns false for an
     * empty list or when a null orgId throws.
     */
    private boolean isRoutingSelected(ArrayList<NCOrigin> list) {
        try {
            for (NCOrigin item : list) {
                if (item.orgId.equalsIgnoreCase("rou.ti")) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearCurrentList();
    }

    void clearCurrentList() {

    }

}
