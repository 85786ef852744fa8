/*
 * Hosts the lot and serial editor as a full-screen activity. It shows an up arrow and the
 * lots-and-serials title, builds a LotSerialsFragment with getLotSerialsFragment from the
 * launching intent's extras, and places it in the frame layout. Choosing home only finishes the
 * activity.
 */
package com.branerix.ln.nonconformancereporting.lotserials;

import android.os.Bundle;
import android.view.MenuItem;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;

public class LotSerialsActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lot_serials);
        Utils.trackLogThread(" LotSerials Activity Created  ");
        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.lotsAndSerials);
            // The extras are passed on unchanged, including the NCR and mode keys the adapter
            // reads.
            Bundle dialogBundle = getIntent().getExtras();
            LotSerialsFragment lotSerialsFragment = getLotSerialsFragment(dialogBundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, lotSerialsFragment).commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home)
        {
            Utils.trackLogThread("Clicked Home  ");
            finish();
        }
        // Every menu item counts as handled, not only home.
        return true;
    }


}
