/*
 * Shows the site list with a synthetic "All" entry on top and keeps the chosen site in the host
 * activity's settingsInfo.site. When a specific site is newly chosen, it clears the stored
 * warehouses and departments and requests new ones from the server. The response callbacks parse
 * those into the XMLParser singleton, and every callback dismisses the progress shown before the
 * request. settingsSetupActivity is assigned in onActivityCreated, and listView in onViewCreated,
 * before loadList runs, so loading and clicks depend on that lifecycle order.
 */
package com.branerix.ln.nonconformancereporting.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.BDERequest;
import com.branerix.ln.nonconformancereporting.network.BDEResponse;
import com.branerix.ln.nonconformancereporting.network.NetworkAdapter;
import com.branerix.ln.nonconformancereporting.network.OnNetworkResponseCallbacks;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class SitesFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, OnNetworkResponseCallbacks {
    private TextView noSites;
    private ListView listView;
    private SitesAdapter sitesAdapter;
    private SettingsSetupActivity settingsSetupActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Site> list = XMLParser.getInstance(settingsSetupActivity).getSites();
        // With fewer than 8 sites, searching is of little use, so the fragment does not contribute
        // an options menu.
        if (list.size() < 8) {
            // Disable the menu Search when List size is lesser with less items
            setHasOptionsMenu(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sites, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.sitesList);
        noSites = (TextView) view.findViewById(R.id.noSitesText);

        listView.setOnItemClickListener(this);
    }

    /**
     * Delegates to the adapter's filter; before loadList has built an adapter, a query is ignored.
     */
    @Override
    void applyFilter(String query) {
        if (sitesAdapter != null) {
            sitesAdapter.getFilter().filter(query);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Utils.trackLogThread("Sites Fragment Placed");
        initSites();
    }


    /**
     * The host must be a SettingsSetupActivity, since the cast fails otherwise; loading is skipped
     * only when the fragment has no activity.
     */
    private void initSites() {
        settingsSetupActivity = ((SettingsSetupActivity)getActivity());
        if (settingsSetupActivity != null) {
            loadList();
        }
    }

    private void loadList() {
        try {
            // Only a non-empty parsed site list builds the adapter; otherwise the "no sites" text
            // is shown and the progress is still dismissed.
            if (XMLParser.getInstance(settingsSetupActivity).getSites().size() > 0) {
                ArrayList<Site> sitesTemp = XMLParser.getInstance(settingsSetupActivity).getSites();

                ArrayList<Site> sites = new ArrayList<>();

                // The "All" entry is built from string resources and placed at index 0 ahead of
                // the parsed sites, so index 0 is the all-sites choice.
                Site siteAll = new Site();
                siteAll.siteId = getString(R.string.all);
                siteAll.siteDesc = getString(R.string.allSites);
                siteAll.isSelected = true;
                sites.add(siteAll);
                sites.addAll(sitesTemp);

                Site site = settingsSetupActivity.settingsInfo.site;
                // Because && binds tighter than ||, the saved site counts as "All" when both
                // fields match the All strings, or when both are empty. For example, siteId ""
                // with siteDesc "" is treated as All, but siteId "" with siteDesc "X" goes to the
                // else branch.
                if ((site.siteId.equalsIgnoreCase(getString(R.string.all)) &&
                        site.siteDesc.equalsIgnoreCase(getString(R.string.allSites))) || TextUtils.isEmpty(site.siteId)
                        && TextUtils.isEmpty(site.siteDesc)) {
                    // Writes the All values into the saved site object in place, so
                    // settingsInfo.site now reads as All.
                    site.siteId = siteAll.siteId;
                    site.siteDesc = siteAll.siteDesc;
                    site.isSelected = true;
                } else {
                    // Highlight the previously selected site
                    Utils.updateCheckedSite(site, sites);
                }

                // The adapter holds the combined list with All first; onItemClick casts back to
                // SitesAdapter to reach it.
                sitesAdapter = new SitesAdapter(sites);
                listView.setAdapter(sitesAdapter);

                settingsSetupActivity.dismissProgress();
                noSites.setVisibility(View.GONE);

                Utils.trackLogThread("Sites list " + sitesTemp.size());

            } else {
                noSites.setVisibility(View.VISIBLE);
                settingsSetupActivity.dismissProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles three cases: tapping All, tapping the already selected site (which falls back to the
     * first entry without a fetch), and tapping a new site (which clears dependent data and
     * fetches warehouses).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            SitesAdapter adapter = (SitesAdapter) parent.getAdapter();
            // The position indexes the adapter's currently shown list, which may be filtered.
            Site siteSelected = adapter.getAdapterList().get(position);

            // Stays true unless the tapped site was already selected, so only a real change of
            // site triggers the network request.
            boolean isWarehouseFetch = true;

            if (siteSelected.siteId.equalsIgnoreCase(getString(R.string.all)) &&
                    siteSelected.siteDesc.equalsIgnoreCase(getString(R.string.allSites))) {
                siteSelected.isSelected = true;

                // Choosing All drops any saved warehouse and department selections; this branch
                // sends no request.
                settingsSetupActivity.settingsInfo.warehouses.clear();
                settingsSetupActivity.settingsInfo.departments.clear();

                ArrayList<Site> tempList = adapter.getTempList();
                // Walks the adapter's temp list so that only entries matching both All strings
                // stay selected, and settingsInfo.site points at that entry.
                for (Site site : tempList) {
                    if (site.siteId.equalsIgnoreCase(getString(R.string.all)) &&
                            site.siteDesc.equalsIgnoreCase(getString(R.string.allSites))) {
                        site.isSelected = true;
                        settingsSetupActivity.settingsInfo.site = site;
                    } else {
                        site.isSelected = false;
                    }
                }
                adapter.updateList(tempList);
            } else {
                // If the site is already checked, then the first entry of the list becomes selected
                if (siteSelected.isSelected) {
                    isWarehouseFetch = false;
                    ArrayList<Site> tempList = adapter.getTempList();
                    for (Site site : tempList) {
                        site.isSelected = false;
                    }
                    siteSelected.isSelected = false;

                    siteSelected = adapter.getTempList().get(0);
                    siteSelected.isSelected = true;

                    settingsSetupActivity.settingsInfo.site = siteSelected;

                } else {
                    // Clears every flag first so that exactly one site ends up selected.
                    ArrayList<Site> tempList = adapter.getTempList();
                    for (Site site : tempList) {
                        site.isSelected = false;
                    }
                    siteSelected.isSelected = true;
                    settingsSetupActivity.settingsInfo.site = siteSelected;

                }

                // Saved warehouse and department selections belong to the previous site, so they
                // are emptied before the new site's data arrives.
                settingsSetupActivity.settingsInfo.warehouses.clear();
                settingsSetupActivity.settingsInfo.departments.clear();

                // Syncs the checked flags of the displayed, possibly filtered, list with the site
                // now saved in settingsInfo.
                Utils.updateCheckedSite(settingsSetupActivity.settingsInfo.site, adapter.getAdapterList());

                // Whenever you select a different site, then the existing storage should be cleared
                XMLParser.getInstance(settingsSetupActivity).getWarehouses().clear();
                XMLParser.getInstance(settingsSetupActivity).getDepartments().clear();

                if (isWarehouseFetch) {
                    settingsSetupActivity.showProgress();
                    NetworkAdapter networkAdapter = new NetworkAdapter(settingsSetupActivity);
                    // The activity builds the request from settingsInfo, which now holds the new
                    // site; the result comes back to this fragment's callbacks.
                    networkAdapter.apiRequest(settingsSetupActivity.getWarehouses(settingsSetupActivity.settingsInfo), this);
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A single response carries both warehouses and departments, and each is parsed into the
     * parser's shared store.
     */
    @Override
    public void onSuccess(BDERequest bdeRequest, BDEResponse bdeResponse) {
        settingsSetupActivity.dismissProgress();

        XMLParser parser = XMLParser.getInstance(settingsSetupActivity);
        parser.parseWarehouses(bdeResponse);
        parser.parseDepartments(bdeResponse);
    }

    @Override
    public void onServerNotTrusted(BDERequest bdeRequest, BDEResponse bdeResponse, X509Certificate x509Certificate) {
        settingsSetupActivity.dismissProgress();
    }

    @Override
    public void onCertAllow(BDERequest bdeRequest, BDEResponse bdeResponse, X509Certificate x509Certificate) {
        settingsSetupActivity.dismissProgress();
    }

    /**
     * Besides closing the progress, offers the user the option of sending logs.
     */
    @Override
    public void onNullResponse(BDERequest bdeRequest, BDEResponse bdeResponse) {
        settingsSetupActivity.showSendLogAlert();
        settingsSetupActivity.dismissProgress();
    }

    /**
     * After closing the progress, asks the activity to refresh the access token; both token
     * callbacks are empty.
     */
    @Override
    public void onAuthorizationFailed(BDERequest bdeRequest, BDEResponse bdeResponse) {
        settingsSetupActivity.dismissProgress();
        settingsSetupActivity.refreshAccessToken(new BaseActivity.OnTokenRefresh() {
            @Override
            public void onTokenReceived() {

            }

            @Override
            public void onTokenReceiveFailed() {

            }
        });
    }

    @Override
    public void onErrorCallback(BDERequest bdeRequest, BDEResponse bdeResponse, String error) {
        settingsSetupActivity.dismissProgress();
    }

    /**
     * Returns a string resource id for the screen title, not the text itself.
     */
    public int getTitle() {
        return R.string.title_sites;
    }
}
