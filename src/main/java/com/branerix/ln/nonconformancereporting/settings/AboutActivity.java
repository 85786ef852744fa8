/*
 * Builds the about screen in one pass of onCreate: it styles the action bar, fills the version
 * text from the package manager, and turns each dependency into a two-line list row. The
 * dependencies are kept in a field in the same order as the rows, so a tap maps its position
 * straight back to an entry and opens WebviewActivity with that entry's licence URL.
 */
package com.branerix.ln.nonconformancereporting.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the app version and the libraries from the dependencies asset; tapping a library opens its
 * licence in WebviewActivity.
 */
public class AboutActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Row map keys; they must match the from-array given to SimpleAdapter, or a row's text view
     * stays empty.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_VERSION = "version";

    /**
     * Set once in onCreate before the click listener is registered; onItemClick indexes it by list
     * position.
     */
    private ArrayList<Dependency> dependencies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Utils.trackLogThread("AboutActivity Created");
        // getSupportActionBar returns null when the theme has no action bar; catching the
        // NullPointerException lets the screen open unstyled instead of crashing.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.about_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Stays empty if the package lookup fails, so the version line still shows, just without a
        // number.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, versionName));

        dependencies = getDependencies();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Dependency dependency : dependencies) {
            Map<String, String> row = new HashMap<>();
            row.put(KEY_NAME, dependency.libName);
            row.put(KEY_VERSION, dependency.libVersion);
            rows.add(row);
        }
        ListView librariesList = (ListView) findViewById(R.id.about_libraries_list);
        // simple_list_item_2 puts the name in text1 and the version in text2.
        librariesList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_NAME, KEY_VERSION}, new int[]{android.R.id.text1, android.R.id.text2}));
        librariesList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Utils.trackLogThread("Clicked licence of " + dependencies.get(position).libName);
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra(KEY_EXTRA_LIB_LICENCSE_URL, dependencies.get(position).libLicenseUrl);
        startActivity(intent);
    }

    /**
     * Returns true for every item, so each is treated as handled; only the home arrow acts, by
     * finishing the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
