/*
 * Hosts the navigation drawer and the NCR list fragment, and runs session startup after login. On
 * creation it reads an event code from the login session and, depending on it, shows the home
 * list, reloads stored user settings, or fetches user details from the server. The user-details
 * response comes back through the network callbacks. It may first pass through the analytics
 * consent screen, then reaches manageUserData. That method stores the user id and either restores
 * the user's saved settings from the local database or saves a new user row. Sign-out asks the
 * authentication manager to end the session, and both the success and the failure callback clear
 * local preferences and return to the splash screen.
 */
package com.branerix.ln.nonconformancereporting.reports;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.branerix.android.commonui.analytics.CUIAnalyticsActivity;
import com.branerix.android.commonui.pin.screen.CUIPINScreenConfiguration;
import com.branerix.authentication.AuthenticationManager;
import com.branerix.authentication.listeners.AuthenticationLogoutListener;
import com.branerix.ln.nonconformancereporting.AnalyticsService;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.mdm.MDMUtils;
import com.branerix.ln.nonconformancereporting.network.BDERequest;
import com.branerix.ln.nonconformancereporting.network.BDEResponse;
import com.branerix.ln.nonconformancereporting.network.NetworkAdapter;
import com.branerix.ln.nonconformancereporting.network.OnNetworkResponseCallbacks;
import com.branerix.ln.nonconformancereporting.network.PeriodResponseValues;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.offline.NCApplication;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.offline.TableQuery;
import com.branerix.ln.nonconformancereporting.settings.AboutActivity;
import com.branerix.ln.nonconformancereporting.settings.Department;
import com.branerix.ln.nonconformancereporting.settings.NCOrigin;
import com.branerix.ln.nonconformancereporting.settings.Site;
import com.branerix.ln.nonconformancereporting.settings.Warehouse;
import com.branerix.ln.nonconformancereporting.settings.passcode.PasscodeHelper;
import com.branerix.ln.nonconformancereporting.settings.passcode.PinScreenDialog;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for drawer clicks, drawer motion, network responses and logout
 * results, so all of those flows re-enter this class through the interface methods below.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnNetworkResponseCallbacks,
        DrawerLayout.DrawerListener, AuthenticationLogoutListener, View.OnLongClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Action of the local broadcast handled by receiver; initViews registers the receiver for this
     * action only.
     */
    public static final String MADE_CHANGES_AND_WENT_OFFLINE_IN_SETTINGS = "first_time_itself_went_offline";
    private NCDBOperations ncdbOperations;
    /**
     * Chooses which drawer entry onDrawerSlide highlights: true after Home (and by default), false
     * after Reported by me.
     */
    boolean isHomeClicked = true;
    /**
     * Registered with LocalBroadcastManager in initViews and unregistered in onDestroy. If
     * mNCRFragment is still null when the broadcast arrives, the resulting exception is caught and
     * only printed.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The action is compared ignoring case; a null action throws and falls into the
                // catch below.
                if (intent.getAction().equalsIgnoreCase(MADE_CHANGES_AND_WENT_OFFLINE_IN_SETTINGS)) {
                    Log.d(TAG, "onReceive: " + MADE_CHANGES_AND_WENT_OFFLINE_IN_SETTINGS);
                    mNCRFragment.loadNcrs();
                    mNCRFragment.disableToolbarIcons();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Replaced by a new instance on every setHomeFragment call, so the other methods always act on
     * the most recently created fragment.
     */
    private NcrFragment mNCRFragment;
    private TextView mLoggedInUserName;
    private ImageView mImageView;
    /**
     * The {@link ActionBarDrawerToggle} for this drawer.
     */
    private ActionBarDrawerToggle toggle;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    /**
     * Filled by GetUserDetailsHandler when the Users row is loaded; used as the fallback source of
     * the employee name shown in the drawer.
     */
    private PeriodResponseValues periodResponseValues;
    private XMLParser mXmlParser;
    private SharedPrefs mSharedPrefs;
    private RequestProperties mRequestProperties;
    /**
     * Set in onSuccess from the parsed get_user_details response and read later by manageUserData
     * and onActivityResult, so it must be set before either runs.
     */
    private UserData mUserData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackLogThread(" MainActivity Created");
        AnalyticsService.getInstance().trackPage("NCR Side Menu Screen - Android ", getLifecycle());
        setContentView(R.layout.activity_main);
        // Clears the application-wide IS_SPLASH flag once this activity is being created.
        NCApplication.IS_SPLASH = false;
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in initViews. The network callback is unregistered even if
        // initViews failed before registering it; any exception from that is caught below.
        super.onDestroy();
        try {
            if (receiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            }
            ConnectivityManager c = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            c.unregisterNetworkCallback(networkCallback);
            if (ncdbOperations != null) {
                // Closes the database helper obtained as a singleton in initViews.
                ncdbOperations.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the drawer, caches the singletons used later, registers the connectivity callback and
     * the local broadcast receiver, and then dispatches on the session's event code. Any exception
     * aborts the rest silently after printing.
     */
    private void initViews() {
        try {
            ConnectivityManager c = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // A request built with no added criteria, so the callback follows the default set of
            // networks.
            NetworkRequest request = new NetworkRequest.Builder().build();
            c.registerNetworkCallback(request, networkCallback);
            findViewById(R.id.nav_text_home).setOnClickListener(this);
            findViewById(R.id.nav_text_settings).setOnClickListener(this);
            findViewById(R.id.nav_text_about).setOnClickListener(this);
            findViewById(R.id.nav_text_signout).setOnClickListener(this);
            // The long-click listener only consumes the press (onLongClick returns true), so a
            // long press on sign-out does nothing.
            findViewById(R.id.nav_text_signout).setOnLongClickListener(this);
            findViewById(R.id.nav_text_reported_by_me).setOnClickListener(this);
            mImageView = findViewById(R.id.imageView);
            mLoggedInUserName = findViewById(R.id.logged_in_username);
            mXmlParser = XMLParser.getInstance(this);
            mSharedPrefs = SharedPrefs.getInstance(this);
            ncdbOperations = NCDBOperations.getInstance(this);
            mRequestProperties = RequestProperties.getInstance(this);

            // Called with null before the event dispatch; case 1 calls it again after discarding
            // unsynced data.
            setRequestPeriod(null);

            IntentFilter i = new IntentFilter();
            i.addAction(MADE_CHANGES_AND_WENT_OFFLINE_IN_SETTINGS);
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, i);

            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            drawerLayout = findViewById(R.id.drawerLayout);
            drawerLayout.addDrawerListener(this);
            toggle = new ActionBarDrawerToggle(
                    this, drawerLayout, toolbar, R.string.navigationDrawerOpen,
                    R.string.closeNavigationDrawer
            );
            toggle.syncState();

            // The what field of the stored message selects the startup path. A null message throws
            // here, and the catch leaves the activity with no fragment set.
            int eventType = LoginSession.getInstance().getMessageForEventHandling().what;
            switch (eventType) {
                // 0: show home and let the fragment sync data held in the database.
                case 0:
                    setHomeFragment();
                    mNCRFragment.enableToolbarIcons();
                    mNCRFragment.getDataFromDBAndSync();
                    break;
                // 1: show home, drop unsynced rows, reset the period and reload NCRs from the
                // server.
                case 1:
                    setHomeFragment();
                    discardUnsyncDataFromDB();
                    setRequestPeriod(null);
                    mNCRFragment.enableToolbarIcons();
                    mNCRFragment.loadNcrs();
                    break;
                case 2:
                    setHomeFragment();
                    break;
                // 4: restore the current user's stored settings; once all eight queries have
                // reported, showPasscode runs.
                case 4:
                    loadUserDetailsSettings(SharedPrefs.getInstance(this).getCurrentLoggedInUserId(), this::showPasscode);
                    break;
                // 5: fetch user details from the server; the answer arrives in onSuccess. Codes 3
                // and above 5 do nothing.
                case 5:
                    getUserDetailsFromMingle();
                    break;
                default:
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current user's Users row. PasscodeHandler then either shows the PIN dialog or
     * loads NCRs from the database, depending on whether a PIN is stored.
     */
    private void showPasscode() {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Users";
            tableQuery.where = "userId=?";
            tableQuery.selectionArgs = new String[]{SharedPrefs.getInstance(this).getCurrentLoggedInUserId()};
            // The handler travels in optionalObject and is bound to the main looper, so its
            // handleMessage runs on the UI thread.
            tableQuery.optionalObject = new PasscodeHandler(Looper.getMainLooper());
            NCDBOperations.getInstance(this).getResults(tableQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        try {
            // Closes the drawer and resets all five entry colors before the chosen entry is
            // highlighted below.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
            clearSelectedOptionColor();

            switch (v.getId()) {
                case R.id.nav_text_home: {
                    isHomeClicked = true;
                    Utils.trackLogThread("clicked Home");
                    TextView mHomeTextView = findViewById(R.id.nav_text_home);
                    mHomeTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    // In offline mode a new fragment is set and filled from the database;
                    // otherwise only a new home fragment is set.
                    if ((SharedPrefs.getInstance(this).isOfflineEnabled())) {
                        loadDataFromDB();
                    } else {
                        setHomeFragment();
                    }
                    break;
                }
                case R.id.nav_text_reported_by_me: {
                    isHomeClicked = false;
                    Utils.trackLogThread("clicked Reported by me");
                    AnalyticsService.getInstance().trackPageEvent("Reported by me Clicked - Android");
                    TextView mReportedByMeTextView = findViewById(R.id.nav_text_reported_by_me);
                    mReportedByMeTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    // Reuses the existing fragment instead of creating one: its arguments are
                    // switched to the reported-by-me key, any open search is removed, and the list
                    // is reloaded from the database or the server according to the offline
                    // setting.
                    if (mNCRFragment != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_extra_key", "is_reported_by_me");
                        mNCRFragment.setArguments(bundle);
                        if (mNCRFragment.searchView != null) {
                            mNCRFragment.removeSearch();
                        }
                        if ((SharedPrefs.getInstance(this).isOfflineEnabled())) {
                            mNCRFragment.loadNcrsFromDB();
                        } else {
                            mNCRFragment.loadNcrs();
                        }
                    }
                    break;
                }
                case R.id.nav_text_settings: {
                    Utils.trackLogThread("clicked Settings");
                    // Settings are opened by the fragment; with no fragment the exception is
                    // caught.
                    mNCRFragment.openSettings();
                    break;
                }
                case R.id.nav_text_about: {
                    Utils.trackLogThread("clicked About");
                    startActivity(new Intent(this, AboutActivity.class));
                    break;
                }
                // Only starts the logout; clearing data and leaving this screen happen in
                // onLogoutSuccessfully or onLogoutFailedWithError.
                case R.id.nav_text_signout: {
                    Utils.trackLogThread("clicked Signout");
                    AnalyticsService.getInstance().trackPageEvent("Logout Clicked- Android");
                    drawerLayout.closeDrawer(GravityCompat.START);
                    clearSession();
                    AnalyticsService.getInstance().endCurrentSession();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showEmpName(String name) {
        TextView mLoggedIn = findViewById(R.id.logged_in_username);
        mLoggedIn.setText(name);
    }

    /**
     * Builds a JSON GET request tagged get_user_details; onSuccess matches on that requestType
     * string to route the response.
     */
    private void getUserDetailsFromMingle() {
        Utils.trackLogThread("userdata request");
        BDERequest request = new BDERequest();
        request.requestType = "get_user_details";
        request.requestMethod = "GET";
        request.requestURL = getUserInfoUrl();
        request.acceptContentType = "application/json";
        request.requestContentType = "application/json";
        callBde(request);
    }

    /**
     * Picks the path by environment flag. For example, a gateway base B and tenant T give
     * B/T/ifsservice/usermgt/v2/users/me when isCloudSuiteMTEnv is set, and
     * B/T/Mingle/SocialService.Svc/User/Detail otherwise.
     */
    private String getUserInfoUrl() {
        if (RequestProperties.isCloudSuiteMTEnv) {
            return SharedPrefs.getInstance(this).getBaseURLIONGateWay() + "/" + SharedPrefs.getInstance(this).getTenantId() +
                    "/ifsservice/usermgt/v2/users/me";
        } else {
            return SharedPrefs.getInstance(this).getBaseURLIONGateWay() + "/" + SharedPrefs.getInstance(this).getTenantId() +
                    "/Mingle/SocialService.Svc/User/Detail";

        }
    }

    /**
     * Creates a new home fragment and asks that new instance to load its NCRs from the local
     * database.
     */
    public void loadDataFromDB() {
        try {
            setHomeFragment();
            mNCRFragment.loadNcrsFromDB();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new fragment tagged is_home_not_reported and replaces whatever is in
     * container_frame. commit() is asynchronous, so the fragment is attached later than this call
     * returns.
     */
    public void setHomeFragment() {
        try {
            mNCRFragment = new NcrFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bundle_extra_key", "is_home_not_reported");
            mNCRFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, mNCRFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the stored refresh token and this activity as the logout listener, so the result
     * returns through onLogoutSuccessfully or onLogoutFailedWithError.
     */
    private void clearSession() {
        try {
            String refreshToken = LoginSession.getInstance().getRefreshToken();
            AuthenticationManager.getInstance(this).logoutFromCurrentSession(this, refreshToken, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets all five drawer entries back to the normal text color; the highlight helpers call this
     * first so that at most one entry stays highlighted.
     */
    public void clearSelectedOptionColor() {
        try {
            TextView mHomeTextView = findViewById(R.id.nav_text_home);
            mHomeTextView.setTextColor(getResources().getColor(R.color.colorText));
            TextView mReportedByMeTextView = findViewById(R.id.nav_text_reported_by_me);
            mReportedByMeTextView.setTextColor(getResources().getColor(R.color.colorText));
            TextView mSettings = findViewById(R.id.nav_text_settings);
            mSettings.setTextColor(getResources().getColor(R.color.colorText));
            TextView mAbout = findViewById(R.id.nav_text_about);
            mAbout.setTextColor(getResources().getColor(R.color.colorText));
            TextView mSignOut = findViewById(R.id.nav_text_signout);
            mSignOut.setTextColor(getResources().getColor(R.color.colorText));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the session tokens and every stored setting to its default, then empties the parser's
     * cached lists. It also writes a null PIN to the user's database row and blanks the current
     * user id.
     */
    private void clearPreferences() {
        LoginSession.getInstance().setSessionTokens("", "", "");
        SharedPrefs.getInstance(this).setPin(null);
        SharedPrefs.getInstance(this).setShowOnlyMe(true);
        SharedPrefs.getInstance(this).setOfflineEnabled(false);
        SharedPrefs.getInstance(this).setDisplayPeriodValue(0);
        SharedPrefs.getInstance(this).setSettingsConfigured(false);
        SharedPrefs.getInstance(this).setDebugEnabled(false);
        SharedPrefs.getInstance(this).setCompanyCode("");
        SharedPrefs.getInstance(this).setCompanyDesc("");
        SharedPrefs.getInstance(this).setSite("{}");
        SharedPrefs.getInstance(this).saveOrigins(new JSONArray());
        SharedPrefs.getInstance(this).saveDepartments(new JSONArray());
        SharedPrefs.getInstance(this).saveWarehouses(new JSONArray());
        SharedPrefs.getInstance(this).setIsSiteImpl(false);
        XMLParser.getInstance(this).getSites().clear();
        XMLParser.getInstance(this).getOrigins().clear();
        XMLParser.getInstance(this).getWarehouses().clear();
        XMLParser.getInstance(this).getDepartments().clear();
        // The current user must be read before resetUserData below, because the PIN reset is
        // persisted from this object.
        UserData data = XMLParser.getInstance(this).getCurrentLoggedInUser();
        data.userPin = null;
        ncdbOperations.updateUserPasscodeSettings(data);
        XMLParser.getInstance(this).resetUserData();
        data = new UserData();
        data.id = SharedPrefs.getInstance(this).getCurrentLoggedInUserId();
        data.isOffline = false;
        SharedPrefs.getInstance(this).saveCurrentLoggedInUserId("");
        SharedPrefs.getInstance(this).setAnalyticsUser(null);
        SharedPrefs.getInstance(this).setPasscodeAskedForUser(null);
        // Analytics is switched back on only when the app is not running as a work-profile app.
        if(!MDMUtils.isWorkProfileApp(this))
            SharedPrefs.getInstance(this).setAnalytics(true);
        setRequestPeriod(null);
        // In private-mode authentication all stored authentication data is also cleared.
        if (AuthenticationManager.getInstance(this).isPrivateModeAuthentication(this))
            AuthenticationManager.getInstance(this).clearAll(this);
    }

    /**
     * An untrusted certificate only ends the progress indicator; the request is not retried here.
     */
    @Override
    public void onServerNotTrusted(BDERequest request, BDEResponse response, X509Certificate untrustedCert) {
        dismissProgress();
    }

    @Override
    public void onCertAllow(BDERequest request, BDEResponse response, X509Certificate untrustedCert) {
        dismissProgress();
    }

    /**
     * A response with no body ends progress and offers to send logs.
     */
    @Override
    public void onNullResponse(BDERequest request, BDEResponse response) {
        dismissProgress();
        showSendLogAlert();
    }

    /**
     * Refreshes the access token and then resends the same request through callBde. A further
     * authorization failure enters this method again.
     */
    @Override
    public void onAuthorizationFailed(BDERequest bdeRequest, BDEResponse response) {
        dismissProgress();
        refreshAccessToken(new TokenRefresh() {
            @Override
            public void onTokenReceived() {
                callBde(bdeRequest);
            }
        });

    }

    @Override
    public void onErrorCallback(BDERequest request, BDEResponse response, String error) {
        dismissProgress();
    }

    /**
     * Shows progress before sending; every response callback above dismisses it. A new
     * NetworkAdapter is made for each request.
     */
    private void callBde(BDERequest request) {
        showProgress();
        NetworkAdapter adapter = new NetworkAdapter(this);
        adapter.apiRequest(request, this);

    }

    /**
     * Runs repeatedly while the drawer moves. It closes the keyboard, fills in the user name,
     * highlights the current entry and sets the user picture.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        closeKeyboard();
        // If RequestProperties has no name yet, the name restored from the database is used. If
        // both are missing, setText receives null and the label shows empty.
        if (mRequestProperties.getEmpName() == null && periodResponseValues != null) {
            showEmpName(periodResponseValues.empName);
        } else
            mLoggedInUserName.setText(mRequestProperties.getEmpName());
        if (isHomeClicked)
            setHomeTextColor();
        else
            setReportedByMeTextColor();
        // A stored picture string is decoded into a bitmap; without one the default circular
        // drawable is shown.
        if (mRequestProperties.getEmpPicture() != null)
            mImageView.setImageBitmap(Utils.getBitMapImageFromString(mRequestProperties.getEmpPicture()));
        else
            mImageView.setImageResource(R.drawable.circle_cropped);
    }

    /**
     * Same name fallback as onDrawerSlide, applied once the drawer is fully open.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        if (mRequestProperties.getEmpName() == null && periodResponseValues != null) {
            showEmpName(periodResponseValues.empName);
        } else
            mLoggedInUserName.setText(mRequestProperties.getEmpName());
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onLogoutSuccessfully(Context context) {
        clearPreferences();
        launchLoginPrivate();
    }

    /**
     * Asks the server to end the session with the refresh token. Logout completion then comes back
     * through the listener methods, which clear local preferences, as for the drawer's sign-out.
     */
    private void logOutUser() {
        clearSession();
    }

    /**
     * Local data is cleared and login reopened even when the server-side logout fails, so sign-out
     * always completes on the device.
     */
    @Override
    public void onLogoutFailedWithError(Context context, String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            Utils.trackLogThread("failed to logout" + errorMessage);
        }
        clearPreferences();
        launchLoginPrivate();
    }

    /**
     * Finishes login once user details are known. The response is only read on the error path,
     * when mUserData has no id; onActivityResult calls this with null for the normal path.
     */
    private void manageUserData(BDEResponse response) {
        // A missing or empty id shows the first ErrorList entry's Message from the response body.
        // For example, a body whose ErrorList starts with a Message of X shows X. OK then returns
        // to the splash screen.
        if (mUserData == null || mUserData.id == null || mUserData.id.equals("")) {
            dismissProgress();
            try {
                Utils.showAlert(MainActivity.this, "", new JSONObject(response.response).getJSONArray("ErrorList").getJSONObject(0).getString("Message"), getString(R.string.ok), "", "", new AlertDialogClickListener() {
                    @Override
                    public void onDialogButtonClick(String clickType) {
                        try {
                            // The event message is cleared before leaving, so the next
                            // MainActivity does not replay the old event code.
                            LoginSession.getInstance().setMessageForEventHandling(null);
                            Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        Utils.trackLogThread(mUserData.toString());
        mSharedPrefs.saveCurrentLoggedInUserId(mUserData.id);
        // A different user than the stored GUID loses the stored company code, description and
        // company list. For example, stored a and new b clears them, while a and a keeps them. The
        // new id is stored as the GUID right after.
        if (!mUserData.id.equals(SharedPrefs.getInstance(MainActivity.this).getUserGUID())) {
            SharedPrefs.getInstance(this).setCompanyCode("");
            SharedPrefs.getInstance(this).setCompanyDesc("");
            RequestProperties.getInstance(this).getCompanies().clear();
        }
        SharedPrefs.getInstance(MainActivity.this).setUserGUID(mUserData.id);
        AnalyticsService.getInstance().initAnalyticsAndStartSession(getApplication());
        // With unsynced data pending, the home fragment is shown and settings are restored first.
        // After that the user picks how to treat the unsynced rows.
        if (isUnSyncExists()) {
            setHomeFragment();
            loadUserDetailsSettings(mUserData.id, new OnDataLoadedListener() {
                @Override
                public void onDetailsLoaded() {
                    showUnsyncedAlert(new SyncListener() {
                        @Override
                        public void onSync(String type) {
                            try {
                                switch (type) {
                                    // pos and neu keep the local data and list NCRs from the
                                    // database; neg resets the period and reloads from the server.
                                    // Any other type string does nothing.
                                    case "pos":
                                        mNCRFragment.enableToolbarIcons();
                                        mNCRFragment.loadNcrsFromDB();
                                        break;
                                    case "neu":
                                        mNCRFragment.enableToolbarIcons();
                                        mNCRFragment.loadNcrsFromDB();
                                        break;
                                    case "neg":
                                        setRequestPeriod(null);
                                        mNCRFragment.enableToolbarIcons();
                                        mNCRFragment.loadNcrs();
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } else {
            // Without unsynced data, an existing Users row means restoring settings and then
            // acting as if Home were clicked. A new user is saved first and goes straight to Home.
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Users";
            tableQuery.where = "userId=?";
            tableQuery.selectionArgs = new String[]{mUserData.id};
            if (ncdbOperations.hasAnyData(tableQuery)) {
                loadUserDetailsSettings(mUserData.id, new OnDataLoadedListener() {
                    @Override
                    public void onDetailsLoaded() {
                        // Reuses the Home click path, so the offline setting restored just before
                        // decides between database and server loading.
                        onClick(findViewById(R.id.nav_text_home));
                    }
                });
            } else {
                ncdbOperations.saveUserDetails(mUserData);
                onClick(findViewById(R.id.nav_text_home));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 117 is the request code given to the analytics consent screen in onSuccess. A null
        // result on that code does nothing further.
        if (requestCode == 117) {
            if (data != null) {
                SharedPrefs sharedPrefs = SharedPrefs.getInstance(this);
                // Recording this user as the analytics user makes onSuccess skip the consent
                // screen for the same id next time.
                sharedPrefs.setAnalyticsUser(mUserData.id);
                // The consent flag defaults to false when the extra is missing, which also
                // disables crash reporting.
                boolean isAllow = data.getBooleanExtra("Analytics checked", false);
                sharedPrefs.setAnalytics(isAllow);
                if (isAllow)
                    MDMUtils.enableCrashlytics(this);
                else
                    MDMUtils.disableCrashlytics();
                // mUserData already holds a valid id on this path, so the null response is not
                // read.
                manageUserData(null);
            }
        } else if (data != null && data.hasExtra("settings_logout_user"))
            logOutUser();
    }

    @Override
    public void onSuccess(BDERequest request, BDEResponse response) {
        dismissProgress();
        try {
            // Only get_user_details is routed; other request types are ignored after progress is
            // dismissed.
            switch (request.requestType) {
                case "get_user_details":
                    mUserData = mXmlParser.getUserData(response.response);
                    SharedPrefs sharedPrefs = SharedPrefs.getInstance(this);
                    // The consent screen is shown only for a known user when analytics is not
                    // forced and the stored analytics user is absent or differs, compared ignoring
                    // case. Analytics is preset to true and company data cleared first. The flow
                    // then continues in onActivityResult with code 117.
                    if (mUserData != null && mUserData.id != null && !sharedPrefs.isForceAnalyticsSet()) {
                        if (sharedPrefs.getAnalyticsUser() == null || !sharedPrefs.getAnalyticsUser().equalsIgnoreCase(mUserData.id)) {
                            sharedPrefs.setAnalytics(true);
                            RequestProperties.getInstance(this).getCompanies().clear();
                            SharedPrefs.getInstance(this).setCompanyCode("");
                            SharedPrefs.getInstance(this).setCompanyDesc("");
                            CUIAnalyticsActivity.Companion.show(this, R.mipmap.app_launcher_icon, sharedPrefs.isAnalyticsSet(),
                                    true, null, null, R.style.SohoCustom, 117);
                        } else {
                            // The same user as before skips the consent screen, turns crash
                            // reporting on if analytics is allowed, and continues directly.
                            if (sharedPrefs.isAnalyticsSet())
                                MDMUtils.enableCrashlytics(this);
                            manageUserData(response);

                        }
                    } else {
                        // No id, or forced analytics, goes straight on; manageUserData shows the
                        // server error when the id is missing.
                        manageUserData(response);
                    }

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Issues eight database queries for the same user id, all sharing one GetUserDetailsHandler
     * created with a total of 8. The listener fires only after eight result messages have been
     * handled. The Users query is issued last.
     */
    private void loadUserDetailsSettings(String userGUID, OnDataLoadedListener listener) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Users";
            tableQuery.where = "userId=?";
            tableQuery.selectionArgs = new String[]{userGUID};
            GetUserDetailsHandler handler = new GetUserDetailsHandler(Looper.getMainLooper(), 8, listener);
            tableQuery.optionalObject = handler;

            TableQuery originQuery = new TableQuery();
            originQuery.tableName = "SelectedOrigins";
            // Every query reuses the same where clause and the same selectionArgs array object.
            originQuery.where = tableQuery.where;
            originQuery.selectionArgs = tableQuery.selectionArgs;
            originQuery.optionalObject = handler;
            ncdbOperations.getResults(originQuery);

            TableQuery warehouseQuery = new TableQuery();
            warehouseQuery.tableName = "SelectedWareHouses";
            warehouseQuery.where = tableQuery.where;
            warehouseQuery.selectionArgs = tableQuery.selectionArgs;
            warehouseQuery.optionalObject = handler;
            ncdbOperations.getResults(warehouseQuery);

            TableQuery departmentQuery = new TableQuery();
            departmentQuery.tableName = "SelectedDepartments";
            departmentQuery.where = tableQuery.where;
            departmentQuery.selectionArgs = tableQuery.selectionArgs;
            departmentQuery.optionalObject = handler;
            ncdbOperations.getResults(departmentQuery);

            TableQuery masterOrigQuery = new TableQuery();
            masterOrigQuery.tableName = "OrderOrigins";
            masterOrigQuery.where = tableQuery.where;
            masterOrigQuery.selectionArgs = tableQuery.selectionArgs;
            masterOrigQuery.optionalObject = handler;
            ncdbOperations.getResults(masterOrigQuery);

            TableQuery rejectReasonQuery = new TableQuery();
            rejectReasonQuery.tableName = "RejectReason";
            rejectReasonQuery.where = tableQuery.where;
            rejectReasonQuery.selectionArgs = tableQuery.selectionArgs;
            rejectReasonQuery.optionalObject = handler;
            ncdbOperations.getResults(rejectReasonQuery);

            TableQuery severityQuery = new TableQuery();
            severityQuery.tableName = "Severity";
            severityQuery.where = tableQuery.where;
            severityQuery.selectionArgs = tableQuery.selectionArgs;
            severityQuery.optionalObject = handler;
            ncdbOperations.getResults(severityQuery);

            TableQuery materialTypeQuery = new TableQuery();
            materialTypeQuery.tableName = "NCRMaterialType";
            materialTypeQuery.where = tableQuery.where;
            materialTypeQuery.selectionArgs = tableQuery.selectionArgs;
            materialTypeQuery.optionalObject = handler;
            ncdbOperations.getResults(materialTypeQuery);

            ncdbOperations.getResults(tableQuery);

            // Logs the expected message count; the handler's counter is compared with it as
            // results arrive.
            Utils.trackLogThread("master data tables" + handler.totalTables);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets every entry, then highlights Home; onDrawerSlide uses this when isHomeClicked is
     * true.
     */
    public void setHomeTextColor() {
        clearSelectedOptionColor();
        TextView mHomeTextView = findViewById(R.id.nav_text_home);
        mHomeTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    public void setReportedByMeTextColor() {
        clearSelectedOptionColor();
        TextView mReportedByMeTextView = findViewById(R.id.nav_text_reported_by_me);
        mReportedByMeTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Returns to the splash screen with is_private set and finishes this activity, so back
     * navigation does not return here.
     */
    private void launchLoginPrivate() {
        try {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("is_private", true);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Lets callers toggle the fragment's toolbar icons: disabled when offline, enabled otherwise.
     * It does nothing when no fragment exists yet.
     */
    public void offline(boolean isOffline) {
        if (mNCRFragment != null) {
            try {
                if (!isOffline) {
                    mNCRFragment.enableToolbarIcons();

                } else mNCRFragment.disableToolbarIcons();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Consumes every long click registered here; only sign-out registers one.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    /**
     * Callback run after loadUserDetailsSettings has handled all of its query results.
     */
    interface OnDataLoadedListener {
        void onDetailsLoaded();
    }

    /**
     * Receives the database results for loadUserDetailsSettings on the main looper and copies each
     * table into the parser or preferences. It counts messages to know when all tables are done.
     */
    private class GetUserDetailsHandler extends Handler {
        private int totalTables;
        /**
         * Counts handled messages, not distinct tables; it rises by one for every message,
         * whatever its what code.
         */
        private int processedTables = 0;
        private OnDataLoadedListener listener;

        private GetUserDetailsHandler(Looper looper, int tables, OnDataLoadedListener listener) {
            super(looper);
            this.totalTables = tables;
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Incremented before the switch, so unknown codes still count. An exception in a
                // case skips the completion check below for that message.
                processedTables++;
                SharedPrefs sharedPrefs = SharedPrefs.getInstance(MainActivity.this);
                switch (msg.what) {
                    case 1:
                        // Only the first returned row is used; an empty list throws and is caught.
                        ArrayList<UserData> list = (ArrayList<UserData>) msg.obj;
                        UserData data = list.get(0);
                        mXmlParser.updateUserData(data);
                        sharedPrefs.setSettingsConfigured(true);
                        sharedPrefs.saveCurrentLoggedInUserId(data.id);
                        if (!TextUtils.isEmpty(data.userPin))
                            sharedPrefs.setPin(data.userPin.toCharArray());
                        if (!TextUtils.isEmpty(data.userCompId))
                            sharedPrefs.setCompanyCode(data.userCompId);
                        if (!TextUtils.isEmpty(data.userCompDesc))
                            sharedPrefs.setCompanyDesc(data.userCompDesc);
                        sharedPrefs.setIsSiteImpl(data.isSiteImpl);
                        onTouchRestartTimer();
                        Site site = new Site();
                        Gson gson = new Gson();
                        if (!TextUtils.isEmpty(data.userSiteId))
                            site.siteId = data.userSiteId;
                        // The site is marked selected only when a site id exists. For example, an
                        // empty userSiteId stores a Site with default siteId and isSelected false.
                        site.isSelected = !TextUtils.isEmpty(data.userSiteId);
                        sharedPrefs.setSite(gson.toJson(site));
                        sharedPrefs.setShowOnlyMe(data.isAssgToMe);
                        if (!TextUtils.isEmpty(data.cameraQualityChoice))
                            sharedPrefs.setQualityPosition(Integer.parseInt(data.cameraQualityChoice));
                        periodResponseValues = mXmlParser.getPeriodResponseValues();
                        // Each period field replaces the parser's value only when the stored
                        // string is non-empty.
                        if (!TextUtils.isEmpty(data.periodNumber))
                            periodResponseValues.periodNumber = Long.parseLong(data.periodNumber);
                        if (!TextUtils.isEmpty(data.periodYear))
                            periodResponseValues.year = Long.parseLong(data.periodYear);
                        if (!TextUtils.isEmpty(data.periodStartDate))
                            periodResponseValues.startDate = data.periodStartDate;
                        if (!TextUtils.isEmpty(data.periodEndDate))
                            periodResponseValues.endDate = data.periodEndDate;
                        if (!TextUtils.isEmpty(data.empName))
                            periodResponseValues.empName = data.empName;

                        // For offline users the request period is rebuilt from stored values. A
                        // displayPeriodChoice that Utils.getPeriodType maps to month sets display
                        // value 1 and type month; any other value sets 0 and week.
                        if (data.isOffline) {
                            showEmpName(periodResponseValues.empName);
                            RequestProperties requestProperties = RequestProperties.getInstance(MainActivity.this);
                            NCRequest request = new NCRequest();
                            request.requestPeriodNumber = (int) periodResponseValues.periodNumber;
                            request.requestYear = (int) periodResponseValues.year;
                            if (Utils.getPeriodType(Integer.parseInt(data.displayPeriodChoice)).equalsIgnoreCase("month")) {
                                sharedPrefs.setDisplayPeriodValue(1);
                                if (!TextUtils.isEmpty(data.periodNumber))
                                    periodResponseValues.periodNumber = Long.parseLong(data.periodNumber);
                                request.requestPeriodType = "month";
                            } else {
                                sharedPrefs.setDisplayPeriodValue(0);
                                request.requestPeriodType = "week";
                            }
                            // Makes the rebuilt period the current request for later NCR loads.
                            requestProperties.setCurrentRequestInfo(request);
                        }
                        break;
                    case 2:
                        mXmlParser.getOrigins().clear();
                        mXmlParser.getOrigins().addAll((ArrayList) msg.obj);
                        break;
                    case 8:
                        JSONArray whArray = new JSONArray();
                        JSONObject whObject;
                        // Warehouses are stored in preferences as a JSON array of wh_id/wh_desc
                        // objects, replacing the earlier saved array.
                        for (Warehouse w : (ArrayList<Warehouse>) msg.obj) {
                            whObject = new JSONObject();
                            whObject.put("wh_id", w.whId);
                            whObject.put("wh_desc", w.whDesc);
                            whArray.put(whObject);
                        }
                        sharedPrefs.saveWarehouses(whArray);

                        break;
                    case 9:
                        JSONArray deptArray = new JSONArray();
                        JSONObject deptObject;
                        // Departments are saved the same way, with dept_id and dept_desc keys.
                        for (Department d : (ArrayList<Department>) msg.obj) {
                            deptObject = new JSONObject();
                            deptObject.put("dept_id", d.deptId);
                            deptObject.put("dept_desc", d.deptDesc);
                            deptArray.put(deptObject);
                        }
                        sharedPrefs.saveDepartments(deptArray);
                        break;
                    case 10:
                        JSONArray array = new JSONArray();
                        JSONObject object;
                        // Origins are saved as key_or_id and key_or_desc pairs.
                        for (NCOrigin origin : (ArrayList<NCOrigin>) msg.obj) {
                            object = new JSONObject();
                            object.put("key_or_id", origin.orgId);
                            object.put("key_or_desc", origin.orgDesc);
                            array.put(object);
                        }
                        sharedPrefs.saveOrigins(array);
                        break;
                    case 12:
                        // Cases 12 to 14 replace the parser's cached list contents rather than the
                        // list objects, so existing references to those lists see the new data.
                        mXmlParser.getRejectReasonArrayList().clear();
                        mXmlParser.getRejectReasonArrayList().addAll((ArrayList) msg.obj);
                        break;
                    case 13:
                        mXmlParser.getSeverityArrayList().clear();
                        mXmlParser.getSeverityArrayList().addAll((ArrayList) msg.obj);
                        break;

                    case 14:
                        mXmlParser.getNcrMaterialTypeArrayList().clear();
                        mXmlParser.getNcrMaterialTypeArrayList().addAll((ArrayList) msg.obj);
                        break;
                }
                // Fires once the count reaches the expected total; a listener that is null is
                // skipped.
                if (totalTables == processedTables&& listener!=null)
                    listener.onDetailsLoaded();
                Utils.trackLogThread("user settings data" + "processed tables  " + processedTables);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the Users row requested by showPasscode; only result code 1 is acted on.
     */
    private class PasscodeHandler extends Handler {
        private PasscodeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 1:
                        ArrayList<UserData> list = (ArrayList<UserData>) msg.obj;
                        UserData data = list.get(0);
                        XMLParser.getInstance(MainActivity.this).updateUserData(data);
                        // A stored PIN opens the PIN dialog tagged offline_switch; without one,
                        // NCRs are loaded from the database at once.
                        if (!TextUtils.isEmpty(data.userPin)) {
                            CUIPINScreenConfiguration cuipinScreenConfiguration = PasscodeHelper.getCurrentPinConfiguration(data);
                            PinScreenDialog.showFragment(new PinScreenDialog("offline_switch"), cuipinScreenConfiguration, MainActivity.this);
                        } else {
                            loadDataFromDB();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
