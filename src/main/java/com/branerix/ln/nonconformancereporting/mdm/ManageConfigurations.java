/*
 * Reads the app restrictions pushed by device management and applies them: a root-check flag,
 * forced analytics, the managed server list and whether custom servers are allowed. Servers are
 * parsed from the bundle into mServersList, keeping only those with this app's callback URL.
 * deleteServers then asks the database for the stored servers, and DeleteServersHandler prunes
 * them on the main thread. The handler then saves or updates the managed servers and asks the
 * current activity to reload its list. Several paths may log the user out through a dialog that is
 * shown at most once per instance.
 */
package com.branerix.ln.nonconformancereporting.mdm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.multipleservers.Server;
import com.branerix.ln.nonconformancereporting.multipleservers.SettingsUtil;
import com.branerix.ln.nonconformancereporting.offline.NCApplication;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.offline.TableQuery;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;
import com.branerix.ln.nonconformancereporting.reports.SplashActivity;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;
import com.scottyab.rootbeer.RootBeer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage configuration received from MDM, One time.
 * & manage updated configuration
 *
 */

public class ManageConfigurations {
    /**
     * Current activity taken from the application, re-read before each callback so that an
     * activity created later still receives it.
     */
    private Activity mContext;
    private NCApplication mApp;
    /**
     * Stays false unless the bundle carries the allow key; DeleteServersHandler also reads it when
     * deciding whether to drop non-managed servers.
     */
    private boolean mIsCustomServerAllowed;
    private boolean mAnalytics;
    private SharedPrefs mSharedPrefs;
    private Set<String> mKeySet;
    /**
     * Limits the JSON error alert to one per instance, even if both parsing paths fail.
     */
    private boolean mJSONExceptionOccurred;
    private NCDBOperations mNcDbOperations;
    /**
     * Servers accepted from the configuration, compared against the stored servers and then saved
     * or updated by the handler.
     */
    private List<Server> mServersList = new ArrayList<>();
    /**
     * Once set, later logout requests from this instance show no further dialog.
     */
    private boolean mIsLogoutUserDialogDisplayed;

    /**
     * Implemented by an activity that shows the server list; it is called only when the current
     * activity is an instance of this interface.
     */
    public interface OnFetchServer {
        void fetchServers();

        void toggleAddButtonVisibility();
    }

    /**
     * The context must be the NCApplication instance, otherwise the cast throws
     * ClassCastException.
     */
    public void manageConfigurations(Context context) {
        mApp = (NCApplication) context;
        mContext = mApp.getActivity();
        RestrictionManagerSingleton restrictionManagerSingleton = RestrictionManagerSingleton.getInstance(mContext);
        Bundle mdmConfiguration = restrictionManagerSingleton.getMdmConfiguration();
        if (mdmConfiguration == null)
            return;

        // While restrictions are still pending, an alert is shown and no setting is applied.
        if (mdmConfiguration.getBoolean("restrictions_pending", false)) {
            Utils.showAlert(mContext, context.getString(R.string.MDM),
                    context.getString(R.string.restrictions_pending),
                    context.getString(R.string.ok),
                    null, null, null);
            return;
        }

        // An empty bundle means nothing is managed, so stored preferences and servers are left as
        // they are.
        if (mdmConfiguration.isEmpty())
            return;

        mSharedPrefs = SharedPrefs.getInstance(mContext);
        mNcDbOperations = NCDBOperations.getInstance(mContext);

        mKeySet = mdmConfiguration.keySet();
        // ROOTED has three states: true or false after a check, and null when the configuration
        // did not ask for one.
        if (mKeySet.contains("Perform Device Check")
                && mdmConfiguration.getBoolean("Perform Device Check")) {
            RootBeer rootBeer = new RootBeer(context);
            if (rootBeer.isRooted()) {
                MDMConstants.ROOTED = true;
                Utils.trackLogThread("we found indication of root");
            } else {
                //we didn't find indication of root
                MDMConstants.ROOTED = false;
                Utils.trackLogThread("we didn't find indication of root");
            }
        } else
            MDMConstants.ROOTED = null;

        if (mKeySet.contains("Force Analytics")) {
            mAnalytics = mdmConfiguration.getBoolean("Force Analytics");
            // Records that analytics are enforced by configuration, whether the forced value is on
            // or off.
            mSharedPrefs.setForceAnalytics(true);
            if (mAnalytics)
                MDMUtils.enableCrashlytics(mContext);
            else if (mSharedPrefs.isAnalyticsSet() != mAnalytics) {
                MDMUtils.disableCrashlytics();
                Utils.showAlert(mContext, mContext.getString(R.string.cui_analytics_header),
                        mContext.getString(R.string.analytics_change_msg),
                        mContext.getString(R.string.ok),
                        null, null, null);
            }

            mSharedPrefs.setAnalytics(mAnalytics);
        } else
            mSharedPrefs.setForceAnalytics(false);

        // If the key is absent, mAnalytics keeps its default false and the toggle receives false.
        if (mContext instanceof OnForceAnalyticsChange)
            ((OnForceAnalyticsChange) mContext).switchAnalyticsToggle(mAnalytics);

        // Numbered "Managed Server N" keys take precedence, and the JSON list is read only when
        // "Managed Server 1" is missing or empty.
        if (mKeySet.contains("Managed Server 1") && mdmConfiguration.getString("Managed Server 1") != null && !mdmConfiguration.getString("Managed Server 1").isEmpty())
            getManagedServers(mdmConfiguration);
        else if (mKeySet.contains("Managed Server List") && mdmConfiguration.getString("Managed Server List") != null && !mdmConfiguration.getString("Managed Server List").isEmpty()) {
            getManagedServersList(mdmConfiguration);
        }

        // Runs before the asynchronous pruning, comparing the saved server with the freshly parsed
        // list.
        checkSelectedServerUpdated();

        deleteServers();

        if (mKeySet.contains("Allow Custom Server List")) {
            mIsCustomServerAllowed = mdmConfiguration.getBoolean("Allow Custom Server List");
        }

        // Logs out when custom servers are disallowed but the saved server is not a managed one.
        if (!mIsCustomServerAllowed && mSharedPrefs.isSharedPreferencesSaved() && !mSharedPrefs.isMDMServer()) {
            clearPreferencesAndLogout();
        }

        mSharedPrefs.setAllowCustomServerList(mIsCustomServerAllowed);

        checkAddButtonVisibility();
    }

    private void clearPreferencesAndLogout() {
        SettingsUtil.clearServerFromPrefs(mContext);
        logOutUser();
    }

    /**
     * A parsed server with the same URL (ignoring case) and the same managed flag, but other
     * differing details, replaces the saved server and forces a logout. Only the first match is
     * handled.
     */
    private void checkSelectedServerUpdated() {
        if (mSharedPrefs.isSharedPreferencesSaved()) {
            Server configuredServer = SettingsUtil.getServerFromPreferences(mContext);
            for (Server server : mServersList) {
                if (server.getServerURL().equalsIgnoreCase(configuredServer.getServerURL())
                        && !configuredServer.compareWithServer(server)
                        && configuredServer.isMDMServer() == server.isMDMServer()) {
                    SettingsUtil.setServerDataInPreferences(mContext, server);
                    logOutUser();
                    return;
                }
            }
        }
    }

    /**
     * Results are posted to DeleteServersHandler on the main looper, so pruning and saving happen
     * after this call returns.
     */
    private void deleteServers() {
        TableQuery query = new TableQuery();
        query.tableName = "Servers";
        query.optionalObject = new DeleteServersHandler(Looper.getMainLooper());
        mNcDbOperations.getResults(query);
    }

    /**
     * The selected flag is set first so the stored row reflects which server is active.
     */
    private void saveOrUpdateServers() {
        for (Server server : mServersList) {
            setServerSelected(server);
            if (mNcDbOperations.isServerPresent(server)) {
                mNcDbOperations.updateServerDetails(server);
            } else {
                mNcDbOperations.saveServerDetails(server);
            }
        }
    }

    private void refreshServersList() {
        mContext = mApp.getActivity();
        if (mContext instanceof OnFetchServer)
            ((OnFetchServer) mContext).fetchServers();
    }

    private void checkAddButtonVisibility() {
        mContext = mApp.getActivity();
        if (mContext instanceof OnFetchServer) {
            ((OnFetchServer) mContext).toggleAddButtonVisibility();
        }
    }

    /**
     * Each array element is re-serialized and parsed on its own. A JSON error stops the loop, but
     * servers already accepted stay in mServersList.
     */
    private void getManagedServersList(Bundle mdmConfiguration) {
        try {
            JSONArray jsonArray = new JSONArray(mdmConfiguration.getString("Managed Server List"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Server server = MDMUtils.parseJSONServerData(jsonObject.toString());
                saveServerDetails(server);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showJSONException(e.getMessage());
        }
    }

    private void showJSONException(String message) {
        if (!mJSONExceptionOccurred && !mContext.isFinishing()) {
            Utils.showAlert(mContext, mContext.getString(R.string.MDM),
                    mContext.getString(R.string.json_exception) + message,
                    mContext.getString(R.string.ok),
                    "", "", null);
            mJSONExceptionOccurred = true;
        }
    }

    /**
     * Keys are read consecutively from 1. With keys 1, 2 and 4, for example, servers 1 and 2 are
     * read and the loop stops at the missing key 3.
     */
    private void getManagedServers(Bundle mdmConfiguration) {
        String key;
        int index = 1;
        try {
            while (true) {
                key = "Managed Server " + index;
                if (mdmConfiguration.keySet().contains(key)
                        && mdmConfiguration.getString(key) != null
                        && !mdmConfiguration.getString(key).isEmpty()) {
                    index++;
                    Server server = MDMUtils.parseJSONServerData(mdmConfiguration.getString(key));
                    saveServerDetails(server);
                } else
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showJSONException(e.getMessage());
        }
    }

    private void saveServerDetails(Server server) {
        // Only servers whose callback URL matches this app's redirect (ignoring case) are
        // accepted; the rest are silently dropped.
        if (!server.getCallbackUrl().equalsIgnoreCase("com.branerix.LN.nonconformancereporting://oidc_callback"))
            return;
        mServersList.add(server);
    }

    /**
     * When no server is saved yet, every server passed in is marked selected and written to
     * preferences. Otherwise only the one matching the saved URL and managed flag is selected.
     */
    private void setServerSelected(Server server) {
        if (mSharedPrefs.isSharedPreferencesSaved()) {
            if (server.getServerURL().equalsIgnoreCase(mSharedPrefs.getBaseURLAuthorization())
                    && server.isMDMServer() == mSharedPrefs.isMDMServer()) {
                server.selected = true;
                SettingsUtil.setServerDataInPreferences(mContext, server);
            } else {
                server.selected = false;
            }
        } else {
            server.selected = true;
            SettingsUtil.setServerDataInPreferences(mContext, server);
        }
    }


    private void logOutUser() {
        // The dialog appears only for a logged-in user (non-empty access token) and only once per
        // instance.
        if (!mIsLogoutUserDialogDisplayed && !TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
            Utils.showAlert(mContext, mContext.getString(R.string.MDM),
                    mContext.getString(R.string.mdm_config_change),
                    mContext.getString(R.string.ok),
                    "", "", new BaseActivity.AlertDialogClickListener() {
                        @Override
                        public void onDialogButtonClick(String result) {
                            // Any button result clears preferences and restarts at the splash
                            // screen in a fresh task, dropping the existing back stack.
                            Utils.clearPreferences(mContext);
                            Intent intent = new Intent(mContext, SplashActivity.class);
                            intent.putExtra("is_private", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);
                        }
                    });
            mIsLogoutUserDialogDisplayed = true;
        }
    }

    private class DeleteServersHandler extends Handler {
        DeleteServersHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with this what value are handled; others are ignored.
            if (msg.what == 12) {

                // Stored servers returned by the database query; may be null or empty.
                ArrayList<Server> serverArrayList = (ArrayList<Server>) msg.obj;

                if (serverArrayList != null && !serverArrayList.isEmpty()) {

                    // remove all the servers from local which are not in your fresh server list now
                    List<Server> toBeRemovedFromLocal = new ArrayList<>();
                    for (Server localServer : serverArrayList) {
                        boolean contains = false;
                        for (Server managedServer : mServersList) {
                            if (localServer.compareWithServer(managedServer)) {
                                contains = true;
                                break;
                            }
                        }
                        // Only managed servers missing from the new configuration are deleted.
                        // Deleting the currently selected one also clears it and logs out.
                        if (localServer.isMDMServer() && !contains) {
                            toBeRemovedFromLocal.add(localServer);
                            mNcDbOperations.deleteServerDetails(localServer);
                            if (mSharedPrefs.isSharedPreferencesSaved() && localServer.isSelected()) {
                                clearPreferencesAndLogout();
                            }
                        }
                    }

                    // Removing the deleted servers keeps the second pass from deleting them again.
                    serverArrayList.removeAll(toBeRemovedFromLocal);
                    toBeRemovedFromLocal.clear();

                    // With custom servers disallowed, every remaining non-managed server is also
                    // deleted from the database.
                    if (!mIsCustomServerAllowed) {
                        for (Server localServer : serverArrayList) {
                            if (!localServer.isMDMServer()) {
                                mNcDbOperations.deleteServerDetails(localServer);
                                toBeRemovedFromLocal.add(localServer);
                            }
                        }
                        serverArrayList.removeAll(toBeRemovedFromLocal);
                    }

                }

                // With no managed servers configured, the first remaining stored server becomes
                // the selected one.
                if (!mServersList.isEmpty())
                    saveOrUpdateServers();
                else if (serverArrayList != null && !serverArrayList.isEmpty()) {
                    // nothing is there in the managed server list, hence the local server is default and
                    // the selected one.
                    setServerSelected(serverArrayList.get(0));
                }

                // Runs even when no stored servers came back, so the activity always reloads its
                // list.
                refreshServersList();

            }

        }
    }

    /**
     * Implemented by an activity that shows an analytics switch, so it can reflect the configured
     * value.
     */
    public interface OnForceAnalyticsChange {

        void switchAnalyticsToggle(boolean uponSet);

    }
}
