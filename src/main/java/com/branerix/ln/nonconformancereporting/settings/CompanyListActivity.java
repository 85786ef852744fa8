/*
 * Shows the companies from RequestProperties as a single-choice list and scrolls to the company
 * named by the "default_company" extra. A tapped company goes back to the caller as the
 * "extraCompany" parcelable with RESULT_OK. A search box in the action bar feeds its text to the
 * adapter's filter, and it is offered only when the list holds more than eight rows. Home and back
 * close the screen without calling setResult, so the caller gets the default cancelled result.
 */
package com.branerix.ln.nonconformancereporting.settings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;
import com.branerix.ln.nonconformancereporting.reports.RequestProperties;

import java.util.ArrayList;

public class CompanyListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    ListView companyListView;
    Bundle bundle;
    Intent intent;
    CompanyListAdapter companyListAdapter;
    SearchView searchView;
    TextView noDataText;
    /**
     * Stays -1 until initView computes the default company's position.
     */
    int selectedPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);
        try {
            // getSupportActionBar can return null, and the catch lets the screen still open
            // without the bar styling.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.company));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        initView();
        // Requests a fresh menu pass now that the adapter exists, so onPrepareOptionsMenu can
        // decide search visibility from the row count.
        invalidateOptionsMenu();

    }

    public void initView() {

        companyListView = (ListView) findViewById(R.id.company_list);
        noDataText = (TextView) findViewById(R.id.no_data_text);
        // The adapter keeps this list as its full, unfiltered set.
        ArrayList<Company> companies = RequestProperties.getInstance(this).getCompanies();
        companyListAdapter = new CompanyListAdapter(companies, this);

        //To get selected company position
        selectedPos = Utils.getSelectedCompany(companies, getIntent().getExtras().getString("default_company"));
        // A null or empty list shows the no-data text instead, and no click listener is attached.
        if (companies != null && companies.size() > 0) {
            companyListView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            companyListView.setAdapter(companyListAdapter);
            // Scrolls so the default company's row is visible.
            companyListView.setSelection(selectedPos);
            companyListView.setOnItemClickListener(this);
        } else {
            companyListView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_search, menu);
            Utils.trackLogThread("Clicked Search");
            MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) myActionMenuItem.getActionView();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Returning false lets SearchView also run its default submit handling after
                    // the filter is applied.
                    applyFilter(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    // Filters on every keystroke, and clearing the box brings back the full list
                    // through the adapter's blank-query case.
                    applyFilter(newText);

                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private void applyFilter(String str) {
        try {
            if (companyListAdapter != null) {
                companyListAdapter.getFilter().filter(str);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (searchView != null && companyListAdapter != null) {
            // getCount reflects the current filtered rows. For example, 9 rows show the search
            // item and 8 hide it.
            if (companyListAdapter.getCount() > 8) {
                searchView.setVisibility(View.VISIBLE);
                menu.findItem(R.id.action_search).setVisible(true);
            } else {
                searchView.setVisibility(View.GONE);
                menu.findItem(R.id.action_search).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Uses the adapter behind the clicked view, so position i indexes the currently filtered
        // rows, not the full list.
        companyListAdapter = (CompanyListAdapter) adapterView.getAdapter();
        Company company = companyListAdapter.getItem(i);
        // Only the tapped company is flagged, and flags left on other companies are not cleared
        // here.
        company.isChecked = true;

        // Reuses the launching intent as the result, so its original extras, such as
        // "default_company", travel back alongside "extraCompany".
        intent = getIntent();
        bundle = new Bundle();
        // This is the same company object just flagged, so the returned parcel carries isChecked
        // as true.
        Company parcelable = (Company) adapterView.getItemAtPosition(i);
        bundle.putParcelable("extraCompany", parcelable);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every menu item is reported as handled, but only Home closes the screen.
        if (id == android.R.id.home) {
            Utils.trackLogThread("Clicked Home");
            finish();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Logs the action, then finishes without a result, the same as Home.
        Utils.trackLogThread("Clicked:Back");
        finish();
    }
}
