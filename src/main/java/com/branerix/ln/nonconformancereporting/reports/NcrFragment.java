/*
 * Shows the NCR records of one request period in a searchable list and pushes locally pending work
 * to the server. A server load runs loadNcrs; onSuccess then parses the reply on a worker thread,
 * and showList displays the rows and rewrites the local tables. A local load runs loadNcrsFromDB,
 * and RecordsHandler shows the rows on the main looper. Sync is a chain: getDataFromDBAndSync
 * starts the first stage with pending rows (create/change, then submit, then attachments), a
 * Handler subclass sends one request per row and counts the replies, and a wrap-up check re-enters
 * the chain or reloads the list. Nearly every path goes through mainActivity, which is set in
 * onActivityCreated.
 */
package com.branerix.ln.nonconformancereporting.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.branerix.ln.nonconformancereporting.AnalyticsService;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.attachments.Attachment;
import com.branerix.ln.nonconformancereporting.helper.DateUtils;
import com.branerix.ln.nonconformancereporting.helper.NCRReportedDateComparator;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.BDERequest;
import com.branerix.ln.nonconformancereporting.network.BDEResponse;
import com.branerix.ln.nonconformancereporting.network.NetworkAdapter;
import com.branerix.ln.nonconformancereporting.network.OnNetworkResponseCallbacks;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.newreports.CreateNewNcrActivity;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.offline.TableQuery;
import com.branerix.ln.nonconformancereporting.settings.SettingsActivity;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Serves as click listener for the fab and the three toolbar icons, as network callback for the
 * report list request sent by loadNcrs, as item click listener for the list, and as the adapter's
 * search listener through onNoReports. Each sync request passes its own anonymous callback object,
 * so sync replies never reach this class's callback methods.
 */
public class NcrFragment extends Fragment implements View.OnClickListener, OnNetworkResponseCallbacks, AdapterView.OnItemClickListener, NCRListAdapter.SearchListener {

    private final static String TAG = MainActivity.class.getName();
    /**
     * Keys put into hashMap when a sync stage starts. Each key maps to itself; only its presence
     * matters. getDataFromDBAndSync clears the map on entry, and the token refresh callbacks
     * remove a key before they restart the chain.
     */
    private final static String REQUEST_SYNC_CREATE_CHANGE = "sync_create_change";
    private final static String REQUEST_SYNC_SUBMIT = "sync_submit";
    private final static String REQUEST_SYNC_ATTACHMENTS = "sync_attachments";

    /**
     * Host activity, cast in onActivityCreated. It is null until then, so the click, result and
     * network paths assume that method has already run; onResume checks for null explicitly.
     */
    MainActivity mainActivity;


    /**
     * Adapter currently bound to ncrList. loadAdapter builds a new one on every display, and
     * onItemClick re-reads it from the clicked list. listItemClickPosition is applied to whichever
     * adapter is current when an editor result arrives.
     */
    private NCRListAdapter ncrListAdapter;
    ListView ncrList;
    /**
     * Last full report list. It is set from the server parse in onSuccess, which runs on a worker
     * thread, or from the database in RecordsHandler. An offline create appends to it, and
     * showOnlyReportedReports rebuilds the adapter from it.
     */
    private ArrayList<NCR> allReports;
    /**
     * Sync stage markers, keyed by the REQUEST_SYNC_* constants.
     */
    private HashMap<String, String> hashMap = new HashMap<>();
    private TextView navHome;
    SearchView searchView;

    /**
     * Adapter position of the last tapped row. Results for request codes 109 and 110 use it to
     * update that row's object in place.
     */
    private int listItemClickPosition;
    /**
     * Root view from onViewCreated. enableToolbarIcons and disableToolbarIcons use it to look up
     * the refresh and period icons.
     */
    private View mView;
    TextView noNCRText;
    TextView periodText;
    /**
     * Supplies the current request period used by refresh, by the period arrows and by the sync
     * wrap-ups. It is set in onViewCreated.
     */
    RequestProperties requestProperties;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ncr, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any failure here is only printed, and the view fields after the failing line stay null.
        try {
            mView=view;
            ncrList = view.findViewById(R.id.ncrs_list);
            noNCRText = view.findViewById(R.id.no_ncrs_text);
            periodText = view.findViewById(R.id.periodText);
            // The fab and the three toolbar icons all route to onClick, which switches on the view
            // id.
            view.findViewById(R.id.main_activity_fab_new_ncr).setOnClickListener(this);
            view.findViewById(R.id.nextPeriod).setOnClickListener(this);
            view.findViewById(R.id.previousPeriod).setOnClickListener(this);
            view.findViewById(R.id.refresh).setOnClickListener(this);
            navHome = view.findViewById(R.id.nav_text_home);
            // The header label is optional. When the layout has an ncr_item view, its text becomes
            // the order and item strings joined by a slash.
            TextView tv1 = view.findViewById(R.id.ncr_item);
            if (tv1 != null) {
                tv1.setText(getString(R.string.order) + "/" + getString(R.string.item));
            }
            // Must be set before any period arrow or refresh tap, because calculateNextPeriod,
            // calculatePreviousPeriod and the refresh branch read the current request from it.
            requestProperties=RequestProperties.getInstance(getContext());
            AnalyticsService.getInstance().trackPage("Infor LN NCR Page - Android", getLifecycle());
            AnalyticsService.getInstance().trackPageEvent("Infor LN NCR Page Launch - Android");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Utils.trackLogThread("NCR Fragment placed ");
        // The cast assumes a MainActivity host. With any other host it throws, and this method has
        // no try block to catch it.
        mainActivity = (MainActivity) getActivity();
        // Loads only when offline mode is off and no unsynced local data exists; in the other
        // cases this method leaves the list unloaded. If settings were never configured,
        // checkAndOpenSettings opens the settings screen instead of loading.
        if (!SharedPrefs.getInstance(getContext()).isOfflineEnabled() && !mainActivity.isUnSyncExists()) {
            checkAndOpenSettings();
        }
        // Needed for onCreateOptionsMenu to be called, which is where the SearchView is created
        // and wired.
        setHasOptionsMenu(true);
        // Relies on ncrList having been found in onViewCreated.
        ncrList.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            AnalyticsService.getInstance().trackPageEvent("List Item Clicked - Android");
            // The position and the adapter actually attached to the clicked list are both kept, so
            // the edit result for code 109 updates the same NCR object that was opened.
            listItemClickPosition = position;
            ncrListAdapter = (NCRListAdapter) parent.getAdapter();
            NCR createEditNCR = ncrListAdapter.getItem(position);
            // Opens the editor in edit mode with the selected NCR parcelled. Its result arrives in
            // onActivityResult under request code 109.
            Intent ncrIntent = new Intent(getContext(), CreateNewNcrActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("bundle_ncr", createEditNCR);
            bundle.putString("bundle_extra_key", "edit_ncr");
            ncrIntent.putExtras(bundle);
            startActivityForResult(ncrIntent, 109);
            Utils.trackLogThread("ncr data " + createEditNCR.ncrId + " " + createEditNCR.ncrDescription);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the bound adapter's list only when a network is available, so without a network the
     * rows on screen stay visible. Clearing getReports() changes the adapter's own list; the
     * adapter itself is not replaced.
     */
    void clearListAdapter() {
        try {
            if (Utils.isNetworkAvailable(mainActivity)) {
                if (ncrListAdapter!= null) {
                    ncrListAdapter.getReports().clear();
                    ncrListAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a server reload for the request that mainActivity builds. The reply comes back to
     * this fragment: onSuccess for requestType reports_request, or one of the failure callbacks,
     * each of which dismisses the progress shown here. The search box is reset right after
     * sending, so an old query does not filter the new rows.
     */
    void loadNcrs() {
        try {
            clearListAdapter();
            mainActivity.showProgress();
            NetworkAdapter adapter = new NetworkAdapter(getContext());
            adapter.apiRequest(mainActivity.getReportsRequest(), this);
            if (searchView != null) {
                removeSearch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Skipped before onActivityCreated. The arguments must hold bundle_extra_key. With no
            // arguments or no key, the dereference throws and the exception is printed; offline()
            // has already been applied by then, and the header colours stay unchanged.
            if (mainActivity !=null) {
                // Re-applies the offline flag from preferences each time the fragment resumes, so
                // a change made in settings shows on return.
                mainActivity.offline(SharedPrefs.getInstance(getContext()).isOfflineEnabled());
                Bundle bundle = getArguments();
                // The mode key picks which navigation entry is highlighted. The same two values
                // choose the list content in loadAdapter.
                if (bundle.getString("bundle_extra_key").equalsIgnoreCase("is_home_not_reported")) {
                    mainActivity.setHomeTextColor();
                } else if (bundle.getString("bundle_extra_key").equalsIgnoreCase("is_reported_by_me")) {
                    mainActivity.setReportedByMeTextColor();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Server path of the display. A non-empty list is shown first. deletePreviousRecords is then
     * called for the current user before the save thread starts, and the thread saves the new
     * reports and the master data. A null or empty list only shows the empty text and leaves the
     * local tables as they were.
     */
    private void showList(ArrayList<NCR> ncrs) {
        try {
            if (ncrs != null && !ncrs.isEmpty()) {
                noNcrs(false);
                loadAdapter(ncrs);
                XMLParser xmlParser = XMLParser.getInstance(getContext());
                final NCDBOperations ncdbOperations = NCDBOperations.getInstance(getContext());
                ncdbOperations.deletePreviousRecords(SharedPrefs.getInstance(getContext()).getCurrentLoggedInUserId());
                mainActivity.showProgress();
                // Saves lot serials before the NCR rows, then the origins, reject reasons,
                // severities and material types from the parser's last parse. It dismisses the
                // progress shown above once the last save returns.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ncdbOperations.saveLotSerials(ncrs);
                        ncdbOperations.saveNCRs(ncrs);
                        ncdbOperations.saveOrigins(xmlParser.getOrigins());
                        ncdbOperations.saveRejectReason(xmlParser.getRejectReasonArrayList());
                        ncdbOperations.saveSeverity(xmlParser.getSeverityArrayList());
                        ncdbOperations.saveMaterialType(xmlParser.getNcrMaterialTypeArrayList());
                        mainActivity.dismissProgress();
                    }
                });
                thread.start();
                // These logs run on the calling thread at the same time as the save thread, and
                // they only read list sizes.
                Utils.trackLogThread("saving master data in db");
                Utils.trackLogThread("origins list size " + xmlParser.getOrigins().size());
                Utils.trackLogThread("reject reason list size " + xmlParser.getRejectReasonArrayList().size());
                Utils.trackLogThread("severity list size " + xmlParser.getSeverityArrayList().size());
                Utils.trackLogThread("material type list size " + xmlParser.getNcrMaterialTypeArrayList().size());
                Utils.trackLogThread("ncrs list size " + ncrs.size());
            } else {
                noNcrs(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same display as showList, with no database writes. It is used for rows read back from the
     * database and for offline inserts.
     */
    private void showListOffline(ArrayList<NCR> ncrs) {
        try {
            if (ncrs != null && !ncrs.isEmpty()) {
                noNcrs(false);
                loadAdapter(ncrs);
            } else {
                noNcrs(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter for the mode in the arguments. is_home_not_reported shows the given
     * list as passed. When show-only-me is on, it shows instead the subset from
     * Utils.getNonReportedList, sorted by NCRReportedDateComparator. is_reported_by_me always
     * shows the sorted Utils.getReportedByMeList subset. For any other mode no new adapter is made
     * and the current one is bound again.
     */
    private void loadAdapter(ArrayList<NCR> ncrs) {
        try {
            Bundle bundle = getArguments();
            if (bundle.getString("bundle_extra_key").equalsIgnoreCase("is_home_not_reported")) {
                ncrListAdapter = new NCRListAdapter(ncrs);
                if (SharedPrefs.getInstance(getActivity()).isShowOnlyMe()) {

                    ArrayList<NCR> copyOfAllReports = Utils.getNonReportedList(getContext(), ncrs);
                    Collections.sort(copyOfAllReports, new NCRReportedDateComparator());
                    // Runs after the caller's noNcrs(false), so an empty filtered subset overrides
                    // it. Example: five reports with none matching the filter give an empty
                    // subset, and the empty text shows even though the full list had rows.
                    if (copyOfAllReports.size() == 0) {
                        noNCRText.setVisibility(View.VISIBLE);
                        ncrList.setVisibility(View.GONE);
                    }
                    ncrListAdapter = new NCRListAdapter(copyOfAllReports);
                }
            } else if (bundle.getString("bundle_extra_key").equalsIgnoreCase("is_reported_by_me")) {
                ArrayList<NCR> copyOfAllReports = Utils.getReportedByMeList(getContext(), ncrs);
                Collections.sort(copyOfAllReports, new NCRReportedDateComparator());
                if (copyOfAllReports.size() == 0) {
                    noNCRText.setVisibility(View.VISIBLE);
                    ncrList.setVisibility(View.GONE);
                }
                ncrListAdapter = new NCRListAdapter(copyOfAllReports);
            }
            // Lets the adapter's filter report its result count back through onNoReports.
            ncrListAdapter.setSearchListener(this);
            ncrList.setAdapter(ncrListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exactly one of the two views, the empty text or the list, is visible after each call.
     */
    void noNcrs(boolean noNcr) {
        if (noNcr) {
            noNCRText.setVisibility(View.VISIBLE);
            ncrList.setVisibility(View.GONE);
        } else {
            noNCRText.setVisibility(View.GONE);
            ncrList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks what to do about unsynced local data; a toolbar tap shows this when such data exists.
     * pos starts the sync chain, neg discards the local data and reloads from the server, and neu
     * only logs. Any other value does nothing.
     */
    private void showUnsyncalert() {
        try {
            mainActivity.showUnsyncedAlert(new BaseActivity.SyncListener() {
                @Override
                public void onSync(String syncType) {
                    switch (syncType) {
                        case "pos":
                            Utils.trackLogThread("Clicked Sync and proceed");
                            // Sync needs an access token. Without one, a Message with what 0 is
                            // stored in LoginSession before the login screen opens, and no sync
                            // starts here.
                            if (!TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {

                                // enableToolbarIcons also marks the current user as not offline in
                                // the database before the chain starts.
                                enableToolbarIcons();
                                getDataFromDBAndSync();
                            } else {
                                Message message = Message.obtain();
                                message.what = 0;
                                LoginSession.getInstance().setMessageForEventHandling(message);
                                mainActivity.launchLogin();
                            }
                            break;
                        case "neg":
                            Utils.trackLogThread("Clicked Discard and proceed");
                            if (!TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                                enableToolbarIcons();
                                // The request period is set to null, then the unsynced rows are
                                // discarded and the list is reloaded from the server.
                                mainActivity.setRequestPeriod(null);
                                mainActivity.discardUnsyncDataFromDB();
                                loadNcrs();
                            } else {
                                // Without a token, the list is cleared (only when a network is
                                // available) and what 1 is stored before login opens.
                                clearListAdapter();
                                Message message = Message.obtain();
                                message.what = 1;
                                LoginSession.getInstance().setMessageForEventHandling(message);
                                mainActivity.launchLogin();
                            }
                            break;
                        case "neu":
                            Utils.trackLogThread("Clicked dismiss");
                            break;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /***************************   onclicks   ***************************/
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {

                case R.id.main_activity_fab_new_ncr:
                    Utils.trackLogThread("add button clicked");
                    AnalyticsService.getInstance().trackPageEvent("Create New NCR Action - Android");
                    AnalyticsService.getInstance().trackPageEvent("");
                    // Opens the editor in create mode. The result returns under request code 110.
                    Intent ncrIntent = new Intent(mainActivity, CreateNewNcrActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("bundle_extra_key", "create_ncr");
                    ncrIntent.putExtras(bundle);
                    startActivityForResult(ncrIntent, 110);
                    break;
                case R.id.nextPeriod:
                    Utils.trackLogThread("next button clicked");
                    AnalyticsService.getInstance().trackPageEvent("Increment Period action - Android");
                    // Each period or refresh tap restarts the activity's timer first.
                    mainActivity.onTouchRestartTimer();
                    // Unsynced local data takes precedence: the alert is shown and the period does
                    // not change. With a token and a network, the next period is computed and
                    // loaded. Without a network only a toast appears, and without a token login
                    // opens with a null stored message.
                    if (mainActivity.isUnSyncExists()) {
                        showUnsyncalert();
                    } else if (!TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                        if (Utils.isNetworkAvailable(mainActivity)) {
                            calculateNextPeriod();
                        } else {
                            Toast.makeText(mainActivity, mainActivity.getString(R.string.networkConnectionError), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        LoginSession.getInstance().setMessageForEventHandling(null);
                        mainActivity.launchLogin();
                    }
                    break;
                // Mirrors nextPeriod but moves one period back.
                case R.id.previousPeriod:
                    Utils.trackLogThread("prev button clicked");
                    AnalyticsService.getInstance().trackPageEvent("Decrement Period action - Android");
                    mainActivity.onTouchRestartTimer();
                    if (mainActivity.isUnSyncExists()) {
                        showUnsyncalert();
                    } else if (!TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                        if (Utils.isNetworkAvailable(mainActivity)) {
                            calculatePreviousPeriod();
                        } else {
                            Toast.makeText(mainActivity, mainActivity.getString(R.string.networkConnectionError), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        LoginSession.getInstance().setMessageForEventHandling(null);
                        mainActivity.launchLogin();
                    }
                    break;
                // Refresh has no network check of its own. It reloads the current request period,
                // and clearListAdapter keeps the old rows while offline. Without a token, what 2
                // is stored before login opens.
                case R.id.refresh:
                    Utils.trackLogThread("refresh button clicked");
                    AnalyticsService.getInstance().trackPageEvent("Refresh action - Android");
                    mainActivity.onTouchRestartTimer();
                    if (mainActivity.isUnSyncExists()) {
                        showUnsyncalert();
                    } else if (!TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                        mainActivity.setRequestPeriod(requestProperties.getCurrentRequestInfo());
                        loadNcrs();
                    } else {
                        Message message = Message.obtain();
                        message.what = 2;
                        LoginSession.getInstance().setMessageForEventHandling(message);
                        mainActivity.launchLogin();
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***************************   Search   ***************************/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            inflater.inflate(R.menu.menu_main, menu);
            Utils.trackLogThread("Clicked Search");
            MenuItem searchItem = menu.findItem(R.id.action_search);
            // Kept in a field so that loadNcrs and removeSearch can reset the query.
            searchView = (SearchView) searchItem.getActionView();
            // Both submit and every text change apply the filter, so the results narrow while
            // typing. Returning true marks the event as handled.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    applyFilter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    applyFilter(newText);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyFilter(String newText) {
        try {
            // Before the first adapter exists, the query is ignored.
            if (ncrListAdapter != null) {
                ncrListAdapter.getFilter().filter(newText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void removeSearch() {
        try {
            if (searchView != null) {
                // An empty query also passes through onQueryTextChange, which resets the adapter
                // filter; false keeps it from being submitted. setIconified(true) then collapses
                // the search box.
                searchView.setQuery("", false);
                searchView.setIconified(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Returns true for every item, so no menu selection is passed on to the activity.
            item.getItemId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }



    /***************************   Click Actions   ***************************/

    private void checkAndOpenSettings() {
        try {
            // Unconfigured settings open the settings screen first, with result code 101.
            // Configured settings go straight to a server load.
            boolean settingsConfiguration = SharedPrefs.getInstance(getContext()).isSettingsConfigured();
            if (!settingsConfiguration) {
                openSettings();
            } else {
                loadNcrs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /***************************   Settings   ***************************/
    void openSettings() {
        // The result arrives in onActivityResult under request code 101, carrying a
        // settings_action extra.
        startActivityForResult(new Intent(getContext(), SettingsActivity.class), 101);
    }

    /***************************   On Activity Result   ***************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request codes: 101 is the settings screen, 109 the edit of a tapped row, and 110 the
            // create from the fab.
            switch (requestCode) {
                case 101:

                    // Only a successful result that names a settings_action is handled. A
                    // cancelled result, or one without the extra, does nothing.
                    if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("settings_action")) {
                        switch (data.getStringExtra("settings_action")) {
                            // A company or period change sets the request period to null and
                            // reloads from the server. Without a token, what 2 is stored and login
                            // opens.
                            case "settings_company_changed":
                            case "settings_period_changed":
                                Utils.trackLogThread("activity callback to period change");
                                mainActivity.setRequestPeriod(null);
                                if (!TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                                    loadNcrs();
                                } else {
                                    Message message = Message.obtain();
                                    message.what = 2;
                                    LoginSession.getInstance().setMessageForEventHandling(message);
                                    mainActivity.launchLogin();
                                }
                                break;
                            // These setting changes re-read the list from the database in offline
                            // mode; otherwise they reload from the server.
                            case "settings_site_changed":
                            case "settings_origins_changed":
                            case "settings_wh_changed":
                            case "settings_wc_changed":
                            case "settings_only_me":
                            case "settings_offline_changed":
                                Utils.trackLogThread("activity callback to settings modified");
                                if (SharedPrefs.getInstance(mainActivity).isOfflineEnabled()) {
                                    loadNcrsFromDB();
                                } else if (!TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                                    loadNcrs();
                                } else {
                                    Message message = Message.obtain();
                                    message.what = 2;
                                    LoginSession.getInstance().setMessageForEventHandling(message);
                                    mainActivity.launchLogin();
                                }
                                break;
                            // Same handling as the pos choice of the unsynced alert.
                            case "sync_proceed":
                                Utils.trackLogThread("activity callback to sync and proceed");
                                if (!TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                                    enableToolbarIcons();
                                    getDataFromDBAndSync();
                                } else {
                                    Message message = Message.obtain();
                                    message.what = 0;
                                    LoginSession.getInstance().setMessageForEventHandling(message);
                                    mainActivity.launchLogin();
                                }
                                break;
                            // Same as the neg choice, except that the local data is discarded
                            // before enableToolbarIcons runs and the request period is left as it
                            // was.
                            case "discard_proceed":
                                Utils.trackLogThread("activity callback to discard and proceed");
                                if (!TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                                    mainActivity.discardUnsyncDataFromDB();
                                    enableToolbarIcons();
                                    loadNcrs();
                                } else {
                                    Message message = Message.obtain();
                                    message.what = 1;
                                    LoginSession.getInstance().setMessageForEventHandling(message);
                                    mainActivity.launchLogin();
                                }
                                break;
                        }
                    }
                    break;

                case 109:
                    try {
                        Utils.trackLogThread("activity callback to edit ncr");
                        if (resultCode == Activity.RESULT_OK) {
                            // The offline flag is read from XMLParser's current user;
                            // disableToolbarIcons sets that flag to true and enableToolbarIcons
                            // sets it to false.
                            boolean isOffline = XMLParser.getInstance(getActivity()).getCurrentLoggedInUser().isOffline;
                            if (isOffline) {
                                NCR ncr = data.getParcelableExtra("bundle_ncr");
                                // In offline mode the editor's result is applied to the listed
                                // object instead of reloading. updated defaults to -1 when absent,
                                // so only an explicit 1 changes the row, and return skips the
                                // reload below.
                                int isUpdated = data.getIntExtra("updated", -1);

                                if (isUpdated == 1) {
                                    mapToNewObject(ncrListAdapter.getItem(listItemClickPosition), ncr);
                                    ncrListAdapter.notifyDataSetChanged();
                                }
                                return;
                            }
                            // Online, any unsynced local data makes the list come from the
                            // database; otherwise it is reloaded from the server.
                            if (mainActivity.isUnSyncExists()) {
                                loadNcrsFromDB();
                            } else {
                                loadNcrs();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 110:
                    try {
                        Utils.trackLogThread("activity callback to new ncr ");
                        if (resultCode == Activity.RESULT_OK) {
                            boolean isOffline = XMLParser.getInstance(getActivity()).getCurrentLoggedInUser().isOffline;
                            if (isOffline) {
                                NCR ncr = data.getParcelableExtra("bundle_ncr");
                                // inserted defaults to -1, so only an explicit 0 appends the new
                                // NCR to allReports. The list is then re-sorted and shown again
                                // without a database read.
                                int isInserted = data.getIntExtra("inserted", -1);

                                if (isInserted == 0) {
                                    allReports.add(ncr);
                                    Collections.sort(allReports, new NCRReportedDateComparator());
                                    showListOffline(allReports);
                                    return;
                                }

                                // Otherwise, an updated value of 1 changes the row at
                                // listItemClickPosition, which is the last tapped row and not the
                                // new report.
                                int isUpdated = data.getIntExtra("updated", -1);

                                if (isUpdated == 1) {
                                    mapToNewObject(ncrListAdapter.getItem(listItemClickPosition), ncr);
                                    ncrListAdapter.notifyDataSetChanged();
                                }
                                return;
                            }
                            // Unlike the edit result, an online create result also sets the
                            // request period to null before reloading.
                            mainActivity.setRequestPeriod(null);
                            if (mainActivity.isUnSyncExists()) {
                                loadNcrsFromDB();
                            } else {
                                loadNcrs();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the editable fields onto the object the adapter already holds, so
     * notifyDataSetChanged shows the edit without a new list. Fields not named here, such as
     * ncrId, rowId, errorMessage and ncrStatus, keep their old values.
     */
    private void mapToNewObject(NCR existingNCR, NCR updatedNCR) {
        try {
            existingNCR.isSynced = updatedNCR.isSynced;
            existingNCR.isSubmit = updatedNCR.isSubmit;
            existingNCR.orderOrigin = updatedNCR.orderOrigin;
            existingNCR.originOrder = updatedNCR.originOrder;
            existingNCR.originPosition = updatedNCR.originPosition;
            existingNCR.originSequence = updatedNCR.originSequence;
            existingNCR.item = updatedNCR.item;
            // The quantity is copied value by value into the existing quantity object, which must
            // be non-null. If it is null, the exception stops the copy here and the later fields
            // keep their old values.
            existingNCR.quantity.value = updatedNCR.quantity.value;
            existingNCR.quantity.uom = updatedNCR.quantity.uom;
            existingNCR.type = updatedNCR.type;
            existingNCR.severity = updatedNCR.severity;
            existingNCR.rejectionReason = updatedNCR.rejectionReason;
            existingNCR.bomItem = updatedNCR.bomItem;
            existingNCR.operation = updatedNCR.operation;
            // Lists are assigned by reference, so both objects share the same lot serial lists
            // afterwards.
            existingNCR.ncLotSerialsArrayList = updatedNCR.ncLotSerialsArrayList;
            existingNCR.warehouse = updatedNCR.warehouse;
            existingNCR.isNonMaterialOnly = updatedNCR.isNonMaterialOnly;
            existingNCR.department = updatedNCR.department;
            existingNCR.objectiveEvidence = updatedNCR.objectiveEvidence;
            existingNCR.observation = updatedNCR.observation;
            existingNCR.attribution = updatedNCR.attribution;
            existingNCR.materialDescription = updatedNCR.materialDescription;
            existingNCR.ncrDescription = updatedNCR.ncrDescription;
            existingNCR.optionalDeletedLotSerialsArrayList = updatedNCR.optionalDeletedLotSerialsArrayList;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void updateNCRData(Intent data) {
        if (ncrListAdapter != null) {
            if (data != null) {
                NCR newNCR = data.getParcelableExtra("bundle_ncr");
                newNCR.severity = ncrListAdapter.getItem(listItemClickPosition).severity;
                ncrListAdapter.notifyDataSetChanged();

            }
        }
    }



    /***************************   Calculate Previous and Next Period   ***************************/

    private void calculateNextPeriod() {
        // Advances the current request by one month or week and loads it. Month: year Y month 12
        // becomes 13, which rolls over to year Y+1 month 1; month 5 simply becomes 6. Week: if
        // Utils.getWeekCount(Y) returns 52, week 52 becomes 53, which exceeds the count and rolls
        // over to Y+1 week 1. Any other period type sends a fresh NCRequest with its fields as the
        // constructor leaves them.
        NCRequest ncRequest = new NCRequest();
        NCRequest currentRequest = requestProperties.getCurrentRequestInfo();
       if (currentRequest.requestPeriodType.equalsIgnoreCase("month")) {
            int currentRequestYear = currentRequest.requestYear;
            int currentRequestMonth = currentRequest.requestPeriodNumber;
            currentRequestMonth++;
            ncRequest.requestPeriodType = "month";
            if (currentRequestMonth == 13) {
                ncRequest.requestYear = currentRequestYear + 1;
                ncRequest.requestPeriodNumber = 1;
            } else {
                ncRequest.requestYear = currentRequestYear;
                ncRequest.requestPeriodNumber = currentRequestMonth;
            }

        } else if (currentRequest.requestPeriodType.equalsIgnoreCase("week")) {
            int currentRequestYear = currentRequest.requestYear;
            int currentRequestWeek = currentRequest.requestPeriodNumber;
            currentRequestWeek++;
            ncRequest.requestPeriodType = "week";
            if (shouldIncreaseYearWithWeek(currentRequestYear, currentRequestWeek)) {
                ncRequest.requestYear = currentRequestYear + 1;
                ncRequest.requestPeriodNumber = 1;
            } else {
                ncRequest.requestYear = currentRequestYear;
                ncRequest.requestPeriodNumber = currentRequestWeek;
            }
        }
        mainActivity.setRequestPeriod(ncRequest);
        Utils.trackLogThread("next period period type :" + ncRequest.requestPeriodType + " ,  period number :" + ncRequest.requestPeriodNumber);
        loadNcrs();
    }

    /**
     * Moves one period back. Month 1 becomes 0 and rolls over to year Y-1 month 12. Week 1 becomes
     * 0 and rolls over to the last week of Y-1, taken from Utils.getWeekCount(Y-1); if that
     * returns 53, the target is week 53.
     */
    private void calculatePreviousPeriod() {
        NCRequest ncRequest = new NCRequest();
        NCRequest currentRequest = requestProperties.getCurrentRequestInfo();
        if (currentRequest.requestPeriodType.equalsIgnoreCase("month")) {
            int currentRequestYear = currentRequest.requestYear;
            int currentRequestMonth = currentRequest.requestPeriodNumber;
            currentRequestMonth--;
            ncRequest.requestPeriodType = "month";
            if (currentRequestMonth == 0) {
                ncRequest.requestYear = currentRequestYear - 1;
                ncRequest.requestPeriodNumber = 12;
            } else {
                ncRequest.requestYear = currentRequestYear;
                ncRequest.requestPeriodNumber = currentRequestMonth;
            }

        } else if (currentRequest.requestPeriodType.equalsIgnoreCase("week")) {
            int currentRequestYear = currentRequest.requestYear;
            int currentRequestWeek = currentRequest.requestPeriodNumber;
            currentRequestWeek--;
            ncRequest.requestPeriodType = "week";
            if (currentRequestWeek == 0) {
                ncRequest.requestYear = currentRequestYear - 1;
                ncRequest.requestPeriodNumber = Utils.getWeekCount(currentRequestYear - 1);
            } else {
                ncRequest.requestYear = currentRequestYear;
                ncRequest.requestPeriodNumber = currentRequestWeek;
            }

        }
        mainActivity.setRequestPeriod(ncRequest);
        Utils.trackLogThread("previous period period type : " + ncRequest.requestPeriodType + " ,  period number :" + ncRequest.requestPeriodNumber);
        loadNcrs();
    }

    /**
     * True only when the incremented week is past the year's week count, so the last week itself
     * stays in its year. With 52 weeks, week 52 stays and week 53 rolls over.
     */
    private boolean shouldIncreaseYearWithWeek(int currentRequestYear, int currentRequestWeek) {
        int weekCount = Utils.getWeekCount(currentRequestYear);
        if (currentRequestWeek > weekCount) {
            return true;
        } else {
            return false;
        }
    }

    private void showPeriodToolBar() {
        // The period type comes from the display period in preferences, not from the current
        // request. Month mode shows the month name from the parsed period values; other modes show
        // the start and end dates joined by a dash.
        String periodType = Utils.getPeriodType(SharedPrefs.getInstance(getContext()).getDisplayPeriodValue());
        if (periodType.equalsIgnoreCase("month")) {
            periodText.setText(DateUtils.getMonthNameFromNumber(XMLParser.getInstance(getContext()).getPeriodResponseValues()));
        } else {
            periodText.setText(DateUtils.getPeriodText(XMLParser.getInstance(getContext()).getPeriodResponseValues().startDate, true) + " - " + DateUtils.getPeriodText(XMLParser.getInstance(getContext()).getPeriodResponseValues().endDate, false));
        }

    }


    /**
     * Failure callbacks for the report list request, which loadNcrs sends with this fragment as
     * listener. Each one dismisses the progress and leaves the list as it was; a null response
     * also offers to send logs.
     */
    @Override
    public void onServerNotTrusted(BDERequest request, BDEResponse response, X509Certificate certificate) {

        try {
            mainActivity.dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCertAllow(BDERequest request, BDEResponse response, X509Certificate certificate) {

        try {
            mainActivity.dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNullResponse(BDERequest request, BDEResponse response) {
        try {
            mainActivity.dismissProgress();
            mainActivity.showSendLogAlert();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAuthorizationFailed(BDERequest request, BDEResponse response) {
        try {
            mainActivity.dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorCallback(BDERequest request, BDEResponse response, String error) {
        try {
            mainActivity.dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*********************************  Toolbar Icons  ***************************************************/


    public void enableToolbarIcons() {
        try {
            // Enables refresh and both period arrows. The refresh icon shows its fail variant when
            // a listed report is unsynced and has an error message, or is synced but not submitted
            // and has one. Example: a synced, unsubmitted report with a submit error gives the
            // fail icon. With no adapter yet, the plain enabled drawable set first remains.
            ImageView refreshIcon = mView.findViewById(R.id.refresh);
            refreshIcon.setEnabled(true);
            refreshIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_sync_enable));
            boolean isAnyUnsyncReportsExists = false;
            if (ncrListAdapter!=null) {
                for (NCR ncr : ncrListAdapter.getReports()) {
                    if (!ncr.isSynced) {
                        if (!TextUtils.isEmpty(ncr.errorMessage)) {
                            isAnyUnsyncReportsExists = true;
                            break;
                        }
                    } else {
                        if (!ncr.isSubmit && !TextUtils.isEmpty(ncr.errorMessage)) {
                            isAnyUnsyncReportsExists = true;
                        }
                    }
                }
                if (isAnyUnsyncReportsExists) {
                    refreshIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_sync_fail_enable));
                } else {
                    refreshIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_sync_enable));
                }
            }

            ImageView nextIcon = mView.findViewById(R.id.nextPeriod);
            nextIcon.setEnabled(true);
            nextIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_caret_next_enable));

            ImageView previousIcon = mView.findViewById(R.id.previousPeriod);
            previousIcon.setEnabled(true);
            previousIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_caret_prev_enable));
            // Also records in the database that the current user is online. This step is skipped
            // when there is no cached user.
            UserData userData = XMLParser.getInstance(getContext()).getCurrentLoggedInUser();
            if (userData != null) {
                userData.isOffline = false;
                NCDBOperations.getInstance(getContext()).updateUserOfflineStatus(userData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disableToolbarIcons() {
        try {
            // Disabled counterpart. The loop stops at the first unsynced report, so that report's
            // error message alone decides between the fail and the plain disabled drawable.
            ImageView refreshIcon = mView.findViewById(R.id.refresh);
            refreshIcon.setEnabled(false);
            refreshIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_sync_disable));
            boolean isAnyUnsyncReportsExists = false;
            if (ncrListAdapter!=null) {
                for (NCR ncr : ncrListAdapter.getReports()) {
                    if (!ncr.isSynced) {
                        if (!TextUtils.isEmpty(ncr.errorMessage)) {
                            isAnyUnsyncReportsExists = true;
                        }
                        break;
                    }
                }
                if (isAnyUnsyncReportsExists) {
                    refreshIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_sync_fail_disable));
                } else {
                    refreshIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_sync_disable));
                }
            }

            ImageView nextIcon = mView.findViewById(R.id.nextPeriod);
            nextIcon.setEnabled(false);
            nextIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_caret_next_disable));

            ImageView previousIcon = mView.findViewById(R.id.previousPeriod);
            previousIcon.setEnabled(false);
            previousIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_caret_prev_disable));

            // Marks the current user as offline in the database. onActivityResult reads this flag
            // to choose in-place updates over reloads.
            UserData userData = XMLParser.getInstance(getContext()).getCurrentLoggedInUser();
            userData.isOffline = true;
            NCDBOperations.getInstance(getContext()).updateUserOfflineStatus(userData);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the adapter from allReports under the current mode and show-only-me setting,
     * without fetching anything.
     */
    void showOnlyReportedReports() {
        loadAdapter(allReports);
    }

    /**
     * Receives database read results. It is built on the main looper, so handleMessage runs on the
     * UI thread whatever thread delivers the message.
     */
    private class RecordsHandler extends Handler {

        private RecordsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Only what 4 is handled, and its obj is taken as the list of NCR rows. Progress
                // is dismissed and the search reset before the list is sorted and shown.
                if (msg.what == 4) {
                    mainActivity.dismissProgress();
                    removeSearch();
                    allReports = (ArrayList<NCR>) msg.obj;
                    Collections.sort(allReports, new NCRReportedDateComparator());
                    showListOffline(allReports);
                    showPeriodToolBar();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void loadNcrsFromDB() {
        // Reads the current user's rows from NCReports. The RecordsHandler passed in
        // optionalObject receives the results, so the list updates asynchronously.
        NCDBOperations db = NCDBOperations.getInstance(getContext());
        TableQuery tableQuery = new TableQuery();
        tableQuery.optionalObject = new RecordsHandler(Looper.getMainLooper());
        tableQuery.tableName = "NCReports";
        tableQuery.where = "userId=?";
        tableQuery.selectionArgs = new String[]{SharedPrefs.getInstance(getContext()).getCurrentLoggedInUserId()};
        db.getResults(tableQuery);
    }

    @Override
    public void onSuccess(BDERequest request, BDEResponse response) {
        try {
            // Only reports_request is handled; other request types are ignored. Parsing runs on a
            // new thread, and the UI work is posted back with runOnUiThread. allReports is
            // assigned on the worker thread before the posted block sorts and shows it.
            switch (request.requestType) {
                case "reports_request":
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            XMLParser xmlParser = XMLParser.getInstance(getContext());
                            allReports = xmlParser.parseNCRShowResponse(response);
                            mainActivity.dismissProgress();
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    enableToolbarIcons();
                                    Collections.sort(allReports, new NCRReportedDateComparator());
                                    showList(allReports);
                                    showPeriodToolBar();
                                    // Saves the period bounds and the employee name from this
                                    // parse into the user's row, keyed by the user id from
                                    // preferences. It then refreshes the activity's user display.
                                    UserData userData = new UserData();
                                    NCDBOperations dbOperations = NCDBOperations.getInstance(getContext());
                                    userData.id = SharedPrefs.getInstance(getContext()).getCurrentLoggedInUserId();
                                    userData.periodStartDate = xmlParser.getPeriodResponseValues().startDate;
                                    userData.periodEndDate = xmlParser.getPeriodResponseValues().endDate;
                                    userData.empName = xmlParser.getPeriodResponseValues().empName;
                                    dbOperations.updateUserPeriodValues(userData);
                                    mainActivity.updateUserDetails();
                                    mainActivity.showEmpName(xmlParser.getPeriodResponseValues().empName);
                                    Utils.trackLogThread("user data" + userData.id + " " + userData.empName);
                                }
                            });
                        }
                    }).start();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point of the sync chain. Stages are checked in order: rows not synced (isSynced=0) go
     * to CreateOrChangeReportSync; failing that, unsubmitted rows (isSubmit=0) go to SubmitSync;
     * failing that, pending attachments go to AttachmentsSync. Only the first stage with data
     * starts, and each stage's completion check calls back here to move on. The map is cleared
     * first, so each call starts fresh.
     */
    void getDataFromDBAndSync() {
        hashMap.clear();
        try {
            TableQuery tableQueryForChange = new TableQuery();
            tableQueryForChange.tableName = "NCReports";
            tableQueryForChange.where = "isSynced=? AND userId=?";
            tableQueryForChange.selectionArgs = new String[]{"0", SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId()};
            // Existence is checked before the Handler is attached, so a stage starts only when
            // hasAnyData finds at least one matching row.
            boolean isDataExists = NCDBOperations.getInstance(getActivity()).hasAnyData(tableQueryForChange);
            if (!hashMap.containsKey(REQUEST_SYNC_CREATE_CHANGE) && isDataExists) {
                hashMap.put(REQUEST_SYNC_CREATE_CHANGE, REQUEST_SYNC_CREATE_CHANGE);
                // The Handler in optionalObject receives the rows that getResults reads.
                tableQueryForChange.optionalObject = new CreateOrChangeReportSync();
                NCDBOperations.getInstance(getActivity()).getResults(tableQueryForChange);
            } else {

                TableQuery tableQueryForSubmit = new TableQuery();
                tableQueryForSubmit.tableName = "NCReports";
                tableQueryForSubmit.where = "isSubmit=? AND userId=?";
                tableQueryForSubmit.selectionArgs = new String[]{"0", SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId()};
                boolean isSubmitDataExists = NCDBOperations.getInstance(getActivity()).hasAnyData(tableQueryForSubmit);
                if (!hashMap.containsKey(REQUEST_SYNC_SUBMIT) && isSubmitDataExists) {
                    hashMap.put(REQUEST_SYNC_SUBMIT, REQUEST_SYNC_SUBMIT);
                    tableQueryForSubmit.optionalObject = new SubmitSync();
                    NCDBOperations.getInstance(getActivity()).getResults(tableQueryForSubmit);
                } else {
                    TableQuery tableQueryForAttachments = new TableQuery();
                    tableQueryForAttachments.tableName = "Attachments";
                    tableQueryForAttachments.where = "isSyncAttachments=? AND userId=?";
                    tableQueryForAttachments.selectionArgs = new String[]{"0", SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId()};
                    boolean isAnyPendingAttachmentsExists = NCDBOperations.getInstance(getActivity()).hasAnyData(tableQueryForAttachments);
                    if (!hashMap.containsKey(REQUEST_SYNC_ATTACHMENTS) && isAnyPendingAttachmentsExists) {
                        hashMap.put(REQUEST_SYNC_ATTACHMENTS, REQUEST_SYNC_ATTACHMENTS);
                        tableQueryForAttachments.optionalObject = new AttachmentsSync();
                        NCDBOperations.getInstance(getActivity()).getResults(tableQueryForAttachments);
                    } else {
                        // Reached when no stage starts. The current request period is set and the
                        // list is reloaded: from the database when any pending flag was found,
                        // from the server otherwise.
                        if (isDataExists || isSubmitDataExists || isAnyPendingAttachmentsExists) {
                            mainActivity.setRequestPeriod(requestProperties.getCurrentRequestInfo());
                            loadNcrsFromDB();
                        } else {
                            mainActivity.setRequestPeriod(requestProperties.getCurrentRequestInfo());
                            loadNcrs();
                        }
                        Utils.trackLogThread("unsyncdata requests from db" + tableQueryForChange + tableQueryForSubmit + tableQueryForAttachments);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getSubmitDataFromDBAndSync() {
        TableQuery tableQueryForSubmit = new TableQuery();
        tableQueryForSubmit.tableName = "NCReports";
        tableQueryForSubmit.where = "isSubmit=? AND userId=?";
        tableQueryForSubmit.selectionArgs = new String[]{"0", SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId()};
        boolean isSubmitDataExists = NCDBOperations.getInstance(getActivity()).hasAnyData(tableQueryForSubmit);
        if (!hashMap.containsKey(REQUEST_SYNC_SUBMIT) && isSubmitDataExists) {
            hashMap.put(REQUEST_SYNC_SUBMIT, REQUEST_SYNC_SUBMIT);
            tableQueryForSubmit.optionalObject = new SubmitSync();
            NCDBOperations.getInstance(getActivity()).getResults(tableQueryForSubmit);
        } else {
            Utils.trackLogThread("unsyncdata requests from db" + tableQueryForSubmit);
        }
    }

    private void checkIfStillAnyUnSyncExists() {
        try {
            hashMap.clear();
            if (mainActivity.isUnSyncExists()) {
                mainActivity.showFailedSyncAlert();
                enableToolbarIcons();
                loadNcrsFromDB();
            } else {
                loadNcrs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs once, after the last create/change reply. Rows still not synced mean some requests
     * failed: the failed-sync alert shows and the chain skips to the attachments. With none left,
     * the chain restarts and goes on to the submit stage.
     */
    private void checkAnyUnSyncCreateOrChangeAfterCompletingSync() {
        try {
            mainActivity.dismissProgress();
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "NCReports";
            tableQuery.where = "isSynced=? AND userId=?";
            tableQuery.selectionArgs = new String[]{"0", SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId()};
            boolean isDataExists = NCDBOperations.getInstance(getActivity()).hasAnyData(tableQuery);
            if (isDataExists) {
                mainActivity.showFailedSyncAlert();
                syncAttachments();
            } else {
                getDataFromDBAndSync();
            }
            Utils.trackLogThread("any  unsync  exists  " + tableQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Same wrap-up for the submit stage. Remaining unsubmitted rows show the alert and go to the
     * attachments; with none left, the chain restarts from its first stage.
     */
    private void checkSubmitSync() {
        try {
            mainActivity.dismissProgress();
            TableQuery tableQueryForSubmit = new TableQuery();
            tableQueryForSubmit.tableName = "NCReports";
            tableQueryForSubmit.where = "isSubmit=? AND userId=?";
            tableQueryForSubmit.selectionArgs = new String[]{"0", SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId()};
            boolean isSubmitDataExists = NCDBOperations.getInstance(getActivity()).hasAnyData(tableQueryForSubmit);
            if (isSubmitDataExists) {
                mainActivity.showFailedSyncAlert();
                syncAttachments();
            } else {
                getDataFromDBAndSync();
            }
            Utils.trackLogThread("submit unsync   " + tableQueryForSubmit);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends pending attachments through AttachmentsSync, or goes straight to the database view
     * when none are pending. It sets no hashMap key, so the token refresh path can call it again.
     */
    private void syncAttachments() {
        try {
            AttachmentsSync attachmentsSync = new AttachmentsSync();
            TableQuery tableQueryForAttachments = new TableQuery();
            tableQueryForAttachments.tableName = "Attachments";
            tableQueryForAttachments.where = "isSyncAttachments=? AND userId=?";
            tableQueryForAttachments.selectionArgs = new String[]{"0", SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId()};
            boolean isAnyPendingAttachmentsExists = NCDBOperations.getInstance(getActivity()).hasAnyData(tableQueryForAttachments);
            if (isAnyPendingAttachmentsExists) {
                tableQueryForAttachments.optionalObject = attachmentsSync;
                NCDBOperations.getInstance(getActivity()).getResults(tableQueryForAttachments);
            } else {
                loadNcrsFromDB();
            }
            Utils.trackLogThread(" attachments sync   " + tableQueryForAttachments + " ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * End of the chain after the attachments. Remaining unsynced or unsubmitted rows keep the list
     * on the database; with neither left, the current period is reloaded from the server.
     */
    private void afterAttachmentsCheckingAnyUnSync() {
        try {
            mainActivity.dismissProgress();
            TableQuery tableQueryForSubmit = new TableQuery();
            tableQueryForSubmit.tableName = "NCReports";
            tableQueryForSubmit.where = "isSubmit=? AND userId=?";
            tableQueryForSubmit.selectionArgs = new String[]{"0", SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId()};
            boolean isUnsyncSubmitDataExists = NCDBOperations.getInstance(getActivity()).hasAnyData(tableQueryForSubmit);
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "NCReports";
            tableQuery.where = "isSynced=? AND userId=?";
            tableQuery.selectionArgs = new String[]{"0", SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId()};
            boolean isDataExists = NCDBOperations.getInstance(getActivity()).hasAnyData(tableQuery);
            if (isDataExists || isUnsyncSubmitDataExists) {
                mainActivity.setRequestPeriod(requestProperties.getCurrentRequestInfo());
                loadNcrsFromDB();
            } else {
                mainActivity.setRequestPeriod(requestProperties.getCurrentRequestInfo());
                loadNcrs();
            }
            Utils.trackLogThread("unsync data after attachments   " + tableQuery + " " + tableQueryForSubmit);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets the refresh icon to the plain enabled drawable after a successful sync reply. The icon
     * is looked up through the activity, so the fragment's view must be attached. Because each
     * reply sets its own image, the last reply decides: a failure followed by a success ends
     * plain.
     */
    private void updateSyncRefresh() {
        try {
            ImageView refreshIcon = mainActivity.findViewById(R.id.refresh);
            refreshIcon.setEnabled(true);
            refreshIcon.setImageResource(R.drawable.ic_sync_enable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fail counterpart, set after each failed sync reply.
     */
    private void updateSyncFailImage() {
        try {
            ImageView refreshIcon = mainActivity.findViewById(R.id.refresh);
            refreshIcon.setEnabled(true);
            refreshIcon.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_sync_fail_enable));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void checkAnyUnSyncLotSerialsAfterCompletingSync(NCR ncr) {
        try {

            TableQuery tableQueryForLotSerials = new TableQuery();
            tableQueryForLotSerials.tableName = "LotSerials";
            tableQueryForLotSerials.where = "ncrID=? AND userId=?";
            tableQueryForLotSerials.selectionArgs = new String[]{ncr.ncrId, SharedPrefs.getInstance(mainActivity).getCurrentLoggedInUserId()};
            boolean isAnyUnsyncChildRecordsExists = NCDBOperations.getInstance(getActivity()).hasAnyData(tableQueryForLotSerials);

            if (isAnyUnsyncChildRecordsExists) {
                mainActivity.showFailedSyncAlert();
                syncAttachments();
            } else {
                getDataFromDBAndSync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads rows that are not synced. For what 4, obj is the NCR list. A row with an ncrId
     * becomes a change request, and a row without one becomes a create request. The wrap-up runs
     * when completeCount reaches the row count; authorization failures are not counted. With zero
     * rows nothing is sent and no wrap-up runs.
     */
    private class CreateOrChangeReportSync extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 4) {
                    try {
                        mainActivity.showProgress();
                        ArrayList<NCR> reports = (ArrayList<NCR>) msg.obj;

                        // number of finished requests, successful or not
                        final int[] completeCount = {0};
                        final int totalRecords = reports.size();
                        for (final NCR ncr : reports) {
                            BDERequest request = null;
                            if (!TextUtils.isEmpty(ncr.ncrId)) {
                                //Adding child tables
                                TableQuery tableQueryForLotSerials = new TableQuery();
                                tableQueryForLotSerials.tableName = "LotSerials";
                                tableQueryForLotSerials.where = "ncrID=? AND userId=?";
                                tableQueryForLotSerials.selectionArgs = new String[]{ncr.ncrId, SharedPrefs.getInstance(getContext()).getCurrentLoggedInUserId()};
                                // The stored lot serials are mapped onto the NCR before the change
                                // request is built, so the request carries the child rows.
                                ArrayList ncLotSerialsArrayList = (ArrayList) NCDBOperations.getInstance(getContext()).getRecords(tableQueryForLotSerials);
                                Utils.mapLotSerialsData(ncLotSerialsArrayList, ncr);

                                request = mainActivity.getChangeRequest(ncr);
                            } else {
                                request = mainActivity.getCreateRequest(ncr);
                            }

                            // showError is switched off for sync requests; the callbacks below
                            // record failures on the NCR.
                            request.showError = false;
                            NetworkAdapter adapter = new NetworkAdapter(getContext());
                            adapter.apiRequest(request, new OnNetworkResponseCallbacks() {
                                @Override
                                public void onSuccess(BDERequest request, BDEResponse response) {
                                    Utils.trackLogThread("create/change response" + response.response);
                                    XMLParser xmlParser = XMLParser.getInstance(getContext());
                                    // Marks the row synced and stores it. A create takes the new
                                    // id from the reply, updates the row by rowId and links its
                                    // attachments; a change updates the row by ncrId.
                                    ncr.isSynced = true;
                                    ncr.errorMessage = "";
                                    NCDBOperations ncdbOperations = NCDBOperations.getInstance(getContext());
                                    switch (request.requestType) {
                                        case "create_ncr":
                                            xmlParser.parseCreateResponse(response, ncr);
                                            ncdbOperations.updateNCRMatchingRowId(ncr);
                                            ncdbOperations.updateAttachmentsForNCR(ncr);
                                            break;
                                        case "change_ncr":
                                            xmlParser.parseChangeResponse(response, ncr);
                                            ncdbOperations.updateNCRMatchingNCRId(ncr);
                                            break;
                                    }
                                    // Each finished request counts once, so the wrap-up runs on
                                    // the last reply whether it succeeded or not. Example: three
                                    // rows whose replies are success, error and success reach 3 on
                                    // the last one.
                                    completeCount[0] += 1;

                                    if (completeCount[0] == totalRecords) {
                                        mainActivity.dismissProgress();
                                        checkAnyUnSyncCreateOrChangeAfterCompletingSync();
                                    }
                                    updateSyncRefresh();
                                    Utils.trackLogThread(" unsync create/change req" + completeCount[0]);
                                }


                                @Override
                                public void onNullResponse(BDERequest request, BDEResponse response) {
                                    Utils.trackLogThread("null response" + response.response);
                                    // A null reply leaves the row unsynced with no message. The
                                    // database row is not rewritten, so it still matches
                                    // isSynced=0 at the wrap-up.
                                    ncr.isSynced = false;
                                    ncr.errorMessage = "";
                                    completeCount[0] += 1;
                                    for (NCR ncr1 : ncrListAdapter.getReports()) {
                                        if (ncr.ncrId.equalsIgnoreCase(ncr1.ncrId)) {
                                            ncr1.errorMessage = ncr.errorMessage;
                                        }
                                    }
                                    if (completeCount[0] == totalRecords) {
                                        mainActivity.dismissProgress();
                                        ncrListAdapter.notifyDataSetChanged();
                                        checkAnyUnSyncCreateOrChangeAfterCompletingSync();
                                        // After the last create/change completes with a failure,
                                        // the wrap-up call just above continues the chain.
                                    }
                                    updateSyncFailImage();
                                    Utils.trackLogThread(" unsync create/change  null res" + completeCount[0]);
                                }

                                @Override
                                public void onServerNotTrusted(BDERequest request, BDEResponse response, X509Certificate certificate) {

                                }

                                @Override
                                public void onAuthorizationFailed(BDERequest request, BDEResponse response) {
                                    // This reply is not counted toward the batch. After a token
                                    // refresh, the create/change key is removed and the chain
                                    // restarts from the database.
                                    Utils.trackLogThread("authorization failed response" + response.response);
                                    try {
                                        mainActivity.refreshAccessToken(new BaseActivity.OnTokenRefresh() {
                                            @Override
                                            public void onTokenReceived() {
                                                for (Iterator<String> iterator = hashMap.keySet().iterator(); iterator.hasNext(); ) {
                                                    String key = iterator.next();
                                                    if (key.equalsIgnoreCase(REQUEST_SYNC_CREATE_CHANGE)) {
                                                        iterator.remove();
                                                        break;
                                                    }
                                                }
                                                getDataFromDBAndSync();
                                            }

                                            @Override
                                            public void onTokenReceiveFailed() {

                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onErrorCallback(BDERequest request, BDEResponse response, String error) {
                                    Utils.trackLogThread("error response" + response.response);
                                    try {
                                        completeCount[0] += 1;

                                        String responseCode = XMLParser.getInstance(getActivity()).getSyncErrorMessage(response.response);
                                        // When the sync error code parsed from the reply is 111,
                                        // every NCReports row of the current user is deleted.
                                        // Other codes keep the row unsynced, with the parsed error
                                        // message. The row is then written back by ncrId for a
                                        // change or by rowId for a create.
                                        if (responseCode.equalsIgnoreCase("111")) {
                                            TableQuery tableQueryForLotSerials = new TableQuery();
                                            tableQueryForLotSerials.tableName = "NCReports";
                                            tableQueryForLotSerials.where = "userId=?";
                                            tableQueryForLotSerials.selectionArgs = new String[]{SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId()};
                                            NCDBOperations.getInstance(getContext()).deleteFromTable(tableQueryForLotSerials);
                                        } else {
                                            ncr.isSynced = false;
                                            ncr.errorMessage = XMLParser.getInstance(getContext()).getErrorMessage(response.response);
                                        }
                                        NCDBOperations ncdbOperations = NCDBOperations.getInstance(getContext());
                                        switch (request.requestType) {
                                            case "change_ncr":
                                                ncdbOperations.updateNCRMatchingNCRId(ncr);
                                                break;
                                            case "create_ncr":
                                                ncdbOperations.updateNCRMatchingRowId(ncr);
                                                break;
                                        }
                                        // Copies the error text onto listed rows with the same
                                        // ncrId, so that notifyDataSetChanged at the wrap-up can
                                        // show it.
                                        for (NCR ncr1 : ncrListAdapter.getReports()) {
                                            if (ncr.ncrId.equalsIgnoreCase(ncr1.ncrId)) {
                                                ncr1.errorMessage = ncr.errorMessage;
                                            }
                                        }
                                        if (completeCount[0] == totalRecords) {
                                            ncrListAdapter.notifyDataSetChanged();
                                            mainActivity.dismissProgress();
                                            checkAnyUnSyncCreateOrChangeAfterCompletingSync();
                                        }
                                        Utils.trackLogThread("unsync create/change  error res" + completeCount[0]);
                                        updateSyncFailImage();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onCertAllow(BDERequest request, BDEResponse response, X509Certificate certificate) {

                                }
                            });


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Outcome of one createOrChangeSync call. SubmitSync uses it to submit only after the create
     * or change has succeeded.
     */
    interface OnSyncListener {
        void onCreateOrChangeSuccess();

        void onCreateOrChangeFailed();


    }

    /**
     * Sends one create or change like CreateOrChangeReportSync, but reports the outcome to the
     * listener instead of counting. synchronized covers only building and sending the request,
     * since the replies arrive later. A failed authorization calls neither listener method: after
     * a token refresh it removes the submit key and restarts the chain.
     */
    private synchronized void createOrChangeSync(final NCR ncr, final OnSyncListener syncListener) {
        BDERequest request;
        if (!TextUtils.isEmpty(ncr.ncrId)) {

            //Adding child tables
            TableQuery tableQueryForLotSerials = new TableQuery();
            tableQueryForLotSerials.tableName = "LotSerials";
            tableQueryForLotSerials.where = "ncrID=? AND userId=?";
            tableQueryForLotSerials.selectionArgs = new String[]{ncr.ncrId, SharedPrefs.getInstance(getContext()).getCurrentLoggedInUserId()};
            ArrayList ncLotSerialsArrayList = (ArrayList) NCDBOperations.getInstance(getContext()).getRecords(tableQueryForLotSerials);
            Utils.mapLotSerialsData(ncLotSerialsArrayList, ncr);
            request = mainActivity.getChangeRequest(ncr);
        } else {
            request = mainActivity.getCreateRequest(ncr);
        }

        request.showError = false;
        NetworkAdapter adapter = new NetworkAdapter(getContext());
        adapter.apiRequest(request, new OnNetworkResponseCallbacks() {
            @Override
            public void onSuccess(BDERequest request, BDEResponse response) {

                XMLParser xmlParser = XMLParser.getInstance(getContext());
                // On success the row is stored as synced, a create taking its new id from the
                // reply, before the listener goes on to submit.
                ncr.isSynced = true;
                ncr.errorMessage = "";
                NCDBOperations ncdbOperations = NCDBOperations.getInstance(getContext());
                switch (request.requestType) {
                    case "change_ncr":
                        xmlParser.parseChangeResponse(response, ncr);
                        ncdbOperations.updateNCRMatchingNCRId(ncr);
                        break;
                    case "create_ncr":
                        xmlParser.parseCreateResponse(response, ncr);
                        ncdbOperations.updateNCRMatchingRowId(ncr);
                        ncdbOperations.updateAttachmentsForNCR(ncr);
                        break;
                }
                syncListener.onCreateOrChangeSuccess();
                Utils.trackLogThread(" create/change response after syncing data" + response.response);
            }


            @Override
            public void onNullResponse(BDERequest request, BDEResponse response) {
                ncr.isSynced = false;
                ncr.errorMessage = "";
                for (NCR ncr1 : ncrListAdapter.getReports()) {
                    if (ncr.ncrId.equalsIgnoreCase(ncr1.ncrId)) {
                        ncr1.errorMessage = ncr.errorMessage;
                    }
                }
                syncListener.onCreateOrChangeFailed();
            }

            @Override
            public void onServerNotTrusted(BDERequest request, BDEResponse response, X509Certificate certificate) {

            }

            @Override
            public void onAuthorizationFailed(BDERequest request, BDEResponse response) {
                try {
                    mainActivity.refreshAccessToken(new BaseActivity.OnTokenRefresh() {
                        @Override
                        public void onTokenReceived() {
                            for (Iterator<String> iterator = hashMap.keySet().iterator(); iterator.hasNext(); ) {
                                String key = iterator.next();
                                if (key.equalsIgnoreCase(REQUEST_SYNC_SUBMIT)) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            getDataFromDBAndSync();
                        }

                        @Override
                        public void onTokenReceiveFailed() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorCallback(BDERequest request, BDEResponse response, String error) {
                try {
                    Utils.trackLogThread("error call back ncr data  " + response.response);

                    // Error code 111 deletes all the user's NCReports rows; other codes keep the
                    // row unsynced, with the parsed message. In both cases the row is written back
                    // and the listener reports failure.
                    String responseCode = XMLParser.getInstance(getActivity()).getSyncErrorMessage(response.response);
                    if (responseCode.equalsIgnoreCase("111")) {
                        TableQuery tableQueryForLotSerials = new TableQuery();
                        tableQueryForLotSerials.tableName = "NCReports";
                        tableQueryForLotSerials.where = "userId=?";
                        tableQueryForLotSerials.selectionArgs = new String[]{SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId()};
                        NCDBOperations.getInstance(getContext()).deleteFromTable(tableQueryForLotSerials);
                    } else {
                        ncr.isSynced = false;
                        ncr.errorMessage = XMLParser.getInstance(getContext()).getErrorMessage(response.response);
                    }
                    NCDBOperations ncdbOperations = NCDBOperations.getInstance(getContext());
                    switch (request.requestType) {
                        case "change_ncr":
                            ncdbOperations.updateNCRMatchingNCRId(ncr);
                            break;
                        case "create_ncr":
                            ncdbOperations.updateNCRMatchingRowId(ncr);
                            break;
                    }

                    for (NCR ncr1 : ncrListAdapter.getReports()) {
                        if (ncr.ncrId.equalsIgnoreCase(ncr1.ncrId)) {
                            ncr1.errorMessage = ncr.errorMessage;
                        }
                    }
                    syncListener.onCreateOrChangeFailed();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onCertAllow(BDERequest request, BDEResponse response, X509Certificate certificate) {

            }
        });

    }

    /**
     * Submits unsubmitted rows. Any message is handled, and its obj is read as the NCR list. Each
     * row is first created or changed through createOrChangeSync, then submitted in the success
     * callback. A row counts once, either on its submit reply or on its create/change failure, and
     * checkSubmitSync runs when the count equals the row count.
     */
    private class SubmitSync extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                mainActivity.showProgress();
                ArrayList<NCR> reports = (ArrayList<NCR>) msg.obj;

                // number of finished requests, successful or not
                final int[] completeCount = {0};
                final int totalNcrsCount = reports.size();
                for (final NCR ncr : reports) {
                    createOrChangeSync(ncr, new OnSyncListener() {
                        @Override
                        public void onCreateOrChangeSuccess() {
                            // The submit runs only after the create or change succeeded, so a new
                            // report already carries its server id.
                            BDERequest submitRequest = mainActivity.getSubmitRequest(ncr);
                            submitRequest.showError = false;
                            NetworkAdapter adapter = new NetworkAdapter(getContext());
                            adapter.apiRequest(submitRequest, new OnNetworkResponseCallbacks() {
                                @Override
                                public void onSuccess(BDERequest request, BDEResponse response) {
                                    // A successful submit stores the row by rowId as synced and
                                    // submitted, with status Submitted.
                                    ncr.isSynced = true;
                                    ncr.isSubmit = true;
                                    ncr.errorMessage = "";
                                    NCDBOperations ncdbOperations = NCDBOperations.getInstance(getContext());
                                    ncr.ncrStatus = "Submitted";
                                    ncdbOperations.updateNCRMatchingRowId(ncr);
                                    completeCount[0] += 1;
                                    if (completeCount[0] == totalNcrsCount) {
                                        mainActivity.dismissProgress();
                                        checkSubmitSync();
                                    }
                                    updateSyncRefresh();
                                    Utils.trackLogThread("submit response after syncing" + response.response);
                                }

                                @Override
                                public void onNullResponse(BDERequest request, BDEResponse response) {
                                    Utils.trackLogThread("null response" + response.response);
                                    // On a null reply the row is reset to unsynced and unsubmitted
                                    // in memory only. The database row keeps isSubmit=0, so
                                    // checkSubmitSync still finds it.
                                    ncr.errorMessage = "";
                                    ncr.isSubmit = false;
                                    ncr.isSynced = false;
                                    completeCount[0] += 1;
                                    if (completeCount[0] == totalNcrsCount) {
                                        ncrListAdapter.notifyDataSetChanged();
                                        mainActivity.dismissProgress();
                                        checkSubmitSync();
                                    }
                                    updateSyncFailImage();
                                }

                                @Override
                                public void onServerNotTrusted(BDERequest request, BDEResponse response, X509Certificate certificate) {

                                }

                                @Override
                                public void onAuthorizationFailed(BDERequest request, BDEResponse response) {
                                    Utils.trackLogThread("authorization failed  response" + response.response);
                                    try {
                                        mainActivity.refreshAccessToken(new BaseActivity.OnTokenRefresh() {
                                            @Override
                                            public void onTokenReceived() {
                                                // After a token refresh, the submit key is removed
                                                // and the chain restarts. A failed refresh only
                                                // stores a Message with what 0 in LoginSession.
                                                for (Iterator<String> iterator = hashMap.keySet().iterator(); iterator.hasNext(); ) {
                                                    String key = iterator.next();
                                                    if (key.equalsIgnoreCase(REQUEST_SYNC_SUBMIT)) {
                                                        iterator.remove();
                                                        break;
                                                    }
                                                }
                                                getDataFromDBAndSync();
                                            }

                                            @Override
                                            public void onTokenReceiveFailed() {
                                                Message message = Message.obtain();
                                                message.what = 0;
                                                LoginSession.getInstance().setMessageForEventHandling(message);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onErrorCallback(BDERequest request, BDEResponse response, String error) {
                                    Utils.trackLogThread("error response" + response.response);
                                    try {
                                        String responseCode = XMLParser.getInstance(getActivity()).getSyncErrorMessage(response.response);
                                        // Code 111 deletes only this report's row, matched by
                                        // ncrID and user. Other codes keep the row unsubmitted,
                                        // with the parsed message. The in-memory row is then
                                        // written back by rowId and counts as finished.
                                        if (responseCode.equalsIgnoreCase("111")) {
                                            TableQuery tableQueryForLotSerials = new TableQuery();
                                            tableQueryForLotSerials.tableName = "NCReports";
                                            tableQueryForLotSerials.where = "ncrID=? AND userId=?";
                                            tableQueryForLotSerials.selectionArgs = new String[]{ncr.ncrId, SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId()};
                                            NCDBOperations.getInstance(getContext()).deleteFromTable(tableQueryForLotSerials);
                                        } else {
                                            ncr.errorMessage = XMLParser.getInstance(getActivity()).getErrorMessage(response.response);
                                            ncr.isSubmit = false;
                                        }

                                        NCDBOperations.getInstance(getContext()).updateNCRMatchingRowId(ncr);
                                        completeCount[0] += 1;
                                        // No dismissProgress here, because checkSubmitSync
                                        // dismisses the progress itself.
                                        if (completeCount[0] == totalNcrsCount) {
                                            checkSubmitSync();
                                        }
                                        updateSyncFailImage();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }

                                @Override
                                public void onCertAllow(BDERequest request, BDEResponse response, X509Certificate certificate) {

                                }
                            });
                        }

                        @Override
                        public void onCreateOrChangeFailed() {
                            // A failed create or change counts as this row's finish, so its submit
                            // is not sent in this pass.
                            Utils.trackLogThread("id failed" + ncr.rowId);
                            completeCount[0] += 1;
                            if (completeCount[0] == totalNcrsCount) {
                                ncrListAdapter.notifyDataSetChanged();
                                mainActivity.dismissProgress();
                                checkSubmitSync();
                            }
                            updateSyncFailImage();
                        }
                    });

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads attachments for message what 11, whose obj is the attachment list. Each unsynced
     * attachment is read from its content uri into base64 and sent together with its ncrId. Once
     * the count of replies reaches the list size, afterAttachmentsCheckingAnyUnSync ends the
     * chain.
     */
    private class AttachmentsSync extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 11) {
                    try {
                        mainActivity.showAttachmentsProgress();
                        ArrayList<Attachment> attachmentArrayList = (ArrayList<Attachment>) msg.obj;
                        // Two counters: the replies received and the failures among them. Example:
                        // 4 attachments with 1 error show a toast reading 1 of 4 when the fourth
                        // reply is a failure.
                        final int[] attachmentFailCount = {0};
                        final int[] attachmentCompleteCount = {0};
                        final int totalAttachments = attachmentArrayList.size();
                        for (Attachment attachment : attachmentArrayList) {
                            if (!attachment.isSynced) {
                                // If a uri cannot be opened, the exception leaves the loop, and
                                // the attachments after it in this batch are not sent.
                                attachment.base64 = Utils.getBase64String(getContext().getContentResolver().openInputStream(attachment.uri));

                                final BDERequest request = mainActivity.getUploadRequest(attachment, attachment.ncrId);
                                request.showError = false;
                                NetworkAdapter adapter = new NetworkAdapter(getActivity());
                                adapter.apiRequest(request, new OnNetworkResponseCallbacks() {
                                    @Override
                                    public void onSuccess(BDERequest request, BDEResponse response) {
                                        // The attachments progress is dismissed on every success,
                                        // not only the last.
                                        mainActivity.dismissAttachmentsProgress();
                                        attachmentCompleteCount[0] += 1;
                                        // The database row and the local file are removed after
                                        // the upload completes. The null-response and error paths
                                        // below keep them, so a failed upload is retried on a
                                        // later sync. The toast reports those failures.
                                        deleteAttachmentFromDB(attachment);
                                        if (attachmentCompleteCount[0] == totalAttachments) {
                                            afterAttachmentsCheckingAnyUnSync();
                                            Utils.trackLogThread("attachments response after syncing" + response.code);
                                        }
                                    }

                                    @Override
                                    public void onNullResponse(BDERequest request, BDEResponse response) {

                                        Utils.trackLogThread("null response" + response.response);
                                        attachmentFailCount[0] += 1;
                                        attachmentCompleteCount[0] += 1;
                                        if (attachmentCompleteCount[0] == totalAttachments) {
                                            if (attachmentFailCount[0] > 0) {
                                                Toast.makeText(mainActivity, attachmentFailCount[0] + " " + getString(R.string.ofString) + " " + totalAttachments + " " + getString(R.string.attachFailedToUpload), Toast.LENGTH_LONG).show();
                                            }
                                            afterAttachmentsCheckingAnyUnSync();
                                        }
                                    }

                                    @Override
                                    public void onServerNotTrusted(BDERequest request, BDEResponse response, X509Certificate certificate) {

                                    }

                                    @Override
                                    public void onAuthorizationFailed(BDERequest request, BDEResponse response) {
                                        // This reply is not counted. After a token refresh, the
                                        // pending attachments are read and sent again as a new
                                        // batch.
                                        Utils.trackLogThread("authorization failed response" + response.response);
                                        try {
                                            mainActivity.refreshAccessToken(new BaseActivity.OnTokenRefresh() {
                                                @Override
                                                public void onTokenReceived() {
                                                    syncAttachments();
                                                }

                                                @Override
                                                public void onTokenReceiveFailed() {

                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                    }

                                    @Override
                                    public void onErrorCallback(BDERequest request, BDEResponse response, String error) {

                                        Utils.trackLogThread("error  response" + response.response);
                                        mainActivity.dismissAttachmentsProgress();
                                        attachmentCompleteCount[0] += 1;
                                        attachmentFailCount[0] += 1;
                                        if (attachmentCompleteCount[0] == totalAttachments) {
                                            if (attachmentFailCount[0] > 0) {
                                                Toast.makeText(mainActivity, attachmentFailCount[0] + " " + getString(R.string.ofString) + " " + totalAttachments + " " + getString(R.string.attachFailedToUpload), Toast.LENGTH_LONG).show();
                                            }
                                            afterAttachmentsCheckingAnyUnSync();
                                        }
                                    }

                                    @Override
                                    public void onCertAllow(BDERequest request, BDEResponse response, X509Certificate certificate) {

                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onNoReports(int totalCount) {
        noNcrs(totalCount <= 0);
    }

    /**
     * Removes the uploaded attachment's row, matched by user id, ncrId and file name, then deletes
     * the file of the same name in the app's files directory. The user id comes from XMLParser's
     * cached user, not from preferences. The log records whether the file delete returned true.
     */
    private void deleteAttachmentFromDB(Attachment attachment) {
        try {
            TableQuery tableQueryForAttachmentDeletion = new TableQuery();
            tableQueryForAttachmentDeletion.tableName = "Attachments";
            tableQueryForAttachmentDeletion.where = "userId=? AND ncrID=? AND fileName=?";
            String empId = XMLParser.getInstance(mainActivity).getCurrentLoggedInUser().id;

            tableQueryForAttachmentDeletion.selectionArgs = new String[]{empId, attachment.ncrId, attachment.fileName};
            NCDBOperations.getInstance(mainActivity).deleteFromTable(tableQueryForAttachmentDeletion);
            File file = new File(mainActivity.getFilesDir(), attachment.fileName);
            Utils.trackLogThread("deleteAttachmentFromDB: " + file.delete());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
