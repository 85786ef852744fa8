/*
 * Keeps the list of configured servers for a settings screen in LiveData and implements the
 * repository interface that screen calls to select, delete, restore, edit and add servers.
 * fetchServersFromDB must run first: it obtains the database helper and posts a query whose reply
 * arrives on a main-thread handler, and that handler fills the list. Until then the list value is
 * null, and the methods that check for it return without changing anything. Each change publishes
 * a new list, writes the affected rows through the database helper and copies the newly selected
 * server into shared preferences through SettingsUtil.
 */
package com.branerix.ln.nonconformancereporting.multipleservers;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.branerix.android.commonui.serversettings.data.CUIIServer;
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository;
import com.branerix.android.commonui.serversettings.data.CUIServerData;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.mdm.MDMUtils;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.offline.TableQuery;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Data container class for the servers list and
 * logic to fetch the servers from DB and insert this data into LiveData container.
 */
public class ServerSettingsViewModel extends AndroidViewModel {
    /**
     * Stays null until the database reply arrives. fetchServersFromDB queries only while it is
     * null, and resetServersData sets it back to null so that the next fetch reloads.
     */
    private MutableLiveData<List<CUIIServer>> mServersLiveData = new MutableLiveData<>();
    /**
     * Assigned only in fetchServersFromDB. The repository methods that write rows reach it only
     * after the list has loaded, which happens after that assignment.
     */
    private NCDBOperations ncdbOperations;
    /**
     * The handler fills this list and publishes this same object as the LiveData value. Clearing
     * it on a later load therefore also changes a value that observers may still hold, until a
     * repository method replaces it with a copy.
     */
    private List<CUIIServer> mCuiiServers = new ArrayList<>();

    private Application mApp;

    /**
     * Field initializers run before the constructor body whatever their position in the class, so
     * mShouldAllowAddingServers is already non-null here. In a work-profile app the toggle starts
     * from the stored custom-server-list flag; in any other app it starts as true.
     */
    public ServerSettingsViewModel(Application app) {
        super(app);
        mApp = app;

        if (MDMUtils.isWorkProfileApp(mApp)) {
            mShouldAllowAddingServers.setValue(SharedPrefs.getInstance(mApp).isAllowCustomServerList());
        } else {
            mShouldAllowAddingServers.setValue(true);
        }
    }

    // Settings page has a toggle for adding servers.
    private MutableLiveData<Boolean> mShouldAllowAddingServers = new MutableLiveData<>();
    /**
     * Implementation of the repository interface.
     */
    private CUIIServerSettingsRepository mServerSettingsRepository = new CUIIServerSettingsRepository() {


        // Accepts every server without checking it. Like the other overrides, it returns its
        // result directly and never suspends on the continuation.
        @Nullable
        @Override
        public Object validateServer(@NotNull CUIIServer cuiiServer, @NotNull CUIServerData cuiServerData, @NotNull LiveData<String> liveData, @NotNull LiveData<String> liveData1, @NotNull Continuation<? super Boolean> continuation) {
            return true;
        }

        @NotNull
        @Override
        public LiveData<? extends List<CUIIServer>> getServers() {
            return mServersLiveData;
        }

        // Does nothing when srvr is already selected. Otherwise it rebuilds the list and marks
        // only the entry with the same ID as selected. For example, with [A selected, B, C],
        // selecting B gives [A, B selected, C]: B is written to the preferences, and all three
        // rows are updated in the database.
        @NotNull
        @Override
        public Object selectServer(CUIIServer srvr, @NotNull Continuation<? super Unit> continuation) {
            // Update SharedPrefs with data for selected server.
            if (mServersLiveData.getValue() == null) {
                return mServersLiveData;
            }
            if (!srvr.isSelected()) {
                List<CUIIServer> newList = new ArrayList<>();
                // go through list, deselect the old or un-selected server from the pref's and ui.
                for (CUIIServer server : mServersLiveData.getValue()) {
                    // Each entry is rebuilt as a new Server, so the objects held by the previous
                    // list value are not modified by the selection change.
                    Server s = new Server((Server)server);
                    if (s.getID().equals(srvr.getID())) {
                        SettingsUtil.setServerDataInPreferences(mApp, s);
                        s.setSelected(true);
                    } else {
                        s.setSelected(false);
                    }
                    ncdbOperations.updateServerDetails(s);

                    newList.add(s);
                }
                mServersLiveData.setValue(newList);
                Utils.trackLogThread("Servers list: " + newList.size());
            }
            return mServersLiveData;
        }

        // Leaves the order unchanged and returns the LiveData as it is.
        @NotNull
        @Override
        public Object reorderServer(CUIIServer cuiServerData, int i, int i1, @NotNull Continuation<? super Unit> continuation) {
            return mServersLiveData;
        }

        // The input is trimmed but the stored names are not, and the comparison ignores case. For
        // example, "Prod " clashes with a stored "prod". While the list is still unloaded, every
        // name counts as unique.
        @NotNull
        @Override
        public Object isServerNameUnique(@NotNull String s, @NotNull Continuation<? super Boolean> continuation) {
            if (mServersLiveData.getValue() == null) {
                return true;
            }
            // go though server list in livedata and check for duplicate.
            for (CUIIServer server : mServersLiveData.getValue()) {
                Server srvr = new Server((Server)server);
                if (srvr.getName().equalsIgnoreCase(s.trim())) {
                    return false;
                }
            }
            return true;
        }

        @NotNull
        @Override
        public LiveData<Boolean> isAddingServersAllowed() {
            return mShouldAllowAddingServers;
        }

        // Deletes every passed server from the database, even one that is not in the current list.
        // If a removed entry was the selected one, the first remaining entry is copied, marked
        // selected and put back at index 0, then saved to the preferences and the database. For
        // example, deleting A from [A selected, B, C] leaves [B selected, C]. If nothing remains,
        // the stored server is cleared instead.
        @Nullable
        @Override
        public Object deleteServers(@NotNull CUIIServer[] cuiiServers, @NotNull Continuation<? super Unit> continuation) {
            if (mServersLiveData.getValue() == null) {
                return null;
            }
            List<CUIIServer> listCopy = new ArrayList<>(mServersLiveData.getValue());
            boolean deletedSelected = false;
            for (CUIIServer cuiServerData : cuiiServers) {
                ncdbOperations.deleteServerDetails((Server) cuiServerData);
                Utils.trackLogThread("Deleted server: " + ((Server)cuiServerData).serverURL + " -  " + ((Server)cuiServerData).serverName);
                // Relies on Server equality. A deleted server counts as the selected one only if
                // it was actually found in the list and removed.
                if (listCopy.remove(cuiServerData)) {
                    if (cuiServerData.isSelected()) {
                        deletedSelected = true;
                    }
                }
            }
            if (deletedSelected) {
                if (!listCopy.isEmpty()) {
                    // set next one in list selected.
                    Server nextServer = new Server((Server)listCopy.get(0));
                    nextServer.setSelected(true);
                    listCopy.remove(0);
                    listCopy.add(0, nextServer);
                    SettingsUtil.setServerDataInPreferences(mApp, nextServer);
                    ncdbOperations.updateServerDetails(nextServer);

                } else {
                    // No servers are left. clear the Server pref.
                    SettingsUtil.clearServerFromPrefs(mApp);
                }
            }
            mServersLiveData.setValue(listCopy);
            return null;
        }

        // The Integer in each pair is ignored, so every restored server is appended at the end of
        // the list. A restored server that was selected takes over the preferences. The entry
        // selected so far is then replaced, at the same index, by a deselected copy. The list is
        // published once per pair.
        @NotNull
        @Override
        public Object undoServerDeletions(@NotNull Pair<? extends CUIIServer, Integer>[] pairs, @NotNull Continuation<? super Unit> continuation) {
            if (mServersLiveData.getValue() == null) {
                return mServersLiveData;
            }
            List<CUIIServer> listCopy = new ArrayList<>(mServersLiveData.getValue());

            for (Pair<? extends CUIIServer, Integer> undoPair : pairs) {
                Server serverToRestore = (Server) undoPair.getFirst();

                if (serverToRestore.isSelected()) {
                    SettingsUtil.setServerDataInPreferences(mApp, serverToRestore);
                    int indexOfOldSelected = 0;
                    CUIIServer oldSelected = null;
                    Server updatedOldSelected = null;
                    // If more than one entry is marked selected, the last one found is the one
                    // deselected.
                    for (CUIIServer vo : listCopy) {
                        if (vo.isSelected()) {
                            oldSelected = vo;
                            updatedOldSelected = new Server((Server) vo);
                            updatedOldSelected.setSelected(false);
                            indexOfOldSelected = listCopy.indexOf(vo);
                        }
                    }
                    // new server (etc. undone deletion) is selected. remove seleceted from current selected and put it in with valid pos.
                    if (oldSelected != null) {
                        listCopy.remove(oldSelected);
                        listCopy.add(indexOfOldSelected, updatedOldSelected);
                    }
                }

                // now place the restored server back at the end of the list.
                listCopy.add(serverToRestore);
                ncdbOperations.saveServerDetails(serverToRestore);
                mServersLiveData.setValue(listCopy);

                Utils.trackLogThread("Undo server deletion: " + serverToRestore);
            }
            return mServersLiveData;
        }

        // Works like undoServerDeletions, but inserts the server at pos. pos must lie between 0
        // and the list size, or add throws IndexOutOfBoundsException. For example, restoring a
        // selected A at 0 into [B selected, C] gives [A selected, B, C].
        @NotNull
        @Override
        public Object undoServerDeletion(CUIIServer cuiiServerData, int pos, @NotNull Continuation<? super Unit> continuation) {
            if (mServersLiveData.getValue() == null) {
                return mServersLiveData;
            }
            List<CUIIServer> listCopy = new ArrayList<>(mServersLiveData.getValue());

            if (cuiiServerData.isSelected()) {
                SettingsUtil.setServerDataInPreferences(mApp, (Server) cuiiServerData);
                int indexOfOldSelected = 0;
                CUIIServer oldSelected = null;
                Server updatedOldSelected = null;
                for (CUIIServer vo : listCopy) {
                    if (vo.isSelected()) {
                        oldSelected = vo;
                        updatedOldSelected = new Server((Server) vo);
                        updatedOldSelected.setSelected(false);
                        indexOfOldSelected = listCopy.indexOf(vo);
                    }
                }
                // new server is selected. remove seleceted from current selected and put it in with valid pos.
                if (oldSelected != null) {
                    listCopy.remove(oldSelected);
                    listCopy.add(indexOfOldSelected, updatedOldSelected);
                }
            }

            // now place the restored server back into the list in the correct pos.
            listCopy.add(pos, (Server) cuiiServerData);
            ncdbOperations.saveServerDetails((Server) cuiiServerData);
            mServersLiveData.setValue(listCopy);

            Utils.trackLogThread("Undo server deletion: " + cuiiServerData);
            return mServersLiveData;
        }

        // Changes the matching Server in place instead of copying it, so the earlier list value
        // sees the new name and URL too. The published list is new, but it holds the same objects.
        @NotNull
        @Override
        public Object updateServer(@NotNull CUIIServer cuiiServer, @NotNull CUIServerData cuiServerData, @NotNull Continuation<? super Unit> continuation) {
            if (mServersLiveData.getValue() == null) {
                return mServersLiveData;
            }
            List<CUIIServer> listCopy = new ArrayList<>();

            for (CUIIServer value : mServersLiveData.getValue()) {
                Server srvr = (Server)value;
                if (srvr.getID().equals(cuiiServer.getID())) {
                    srvr.setServerName(cuiServerData.getName());
                    srvr.setServerURL(cuiServerData.getUrl());

                    ncdbOperations.updateServerDetails(srvr);
                    Utils.trackLogThread("Update server data: " + srvr.serverName + "  -  " + srvr.serverURL);
                }
                listCopy.add(srvr);
            }
            mServersLiveData.setValue(listCopy);

            return mServersLiveData;
        }

        // Refuses the change when a work-profile app does not allow a custom server list. Existing
        // selected entries are deselected in place and saved. The new server then takes its name
        // and URL from cuiServerData, is appended, saved as a new row and becomes the server
        // stored in the preferences.
        @Nullable
        @Override
        public Object addCloudServer(@NotNull CUIIServer cuiiServer, @NotNull CUIServerData cuiServerData, @NotNull Continuation<? super Unit> continuation) {
            // Update Ui list and preferences with this new server which was added with the workflow.
            if (mServersLiveData.getValue() == null) {
                return mServersLiveData;
            } else if (MDMUtils.isWorkProfileApp(mApp) && !SharedPrefs.getInstance(mApp).isAllowCustomServerList()) {
                return mServersLiveData;
            }
            List<CUIIServer> newList = new ArrayList<>(mServersLiveData.getValue());

            for (CUIIServer server : newList) {
                Server srvr = (Server)server;
                if (srvr.isSelected()) {
                    // found selection server. deselect it
                    srvr.setSelected(false);
                    ncdbOperations.updateServerDetails(srvr);
                }
            }
            Server newServer = (Server) cuiiServer;
            newServer.setServerURL(cuiServerData.getUrl());
            newServer.setServerName(cuiServerData.getName());

            newList.add(newServer);
            mServersLiveData.setValue(newList);

            ncdbOperations.saveServerDetails(newServer);

            // since this is a newly added server. set this one also in the prefs.
            SettingsUtil.setServerDataInPreferences(mApp, newServer);
            Utils.trackLogThread("Cloud Server Callback Url: " + newServer.serverURL);
            return mServersLiveData;
        }

        // Stores nothing. Of the add methods here, only addCloudServer puts a server into the
        // list.
        @Nullable
        @Override
        public Object addServer(@NotNull CUIIServer cuiiServer, @NotNull Continuation<? super Unit> continuation) {
            return null;
        }

        // Reports success without adding or saving any server.
        @Override
        public @Nullable Object addBasicServer(@NotNull CUIServerData cuiServerData, @NotNull Continuation<? super Unit> continuation) {
            return true;
        }
    };

    public CUIIServerSettingsRepository getServerSettingsRepository() {
        return mServerSettingsRepository;
    }

    /**
     * Only changes the LiveData that isAddingServersAllowed exposes. The stored preference is not
     * written here.
     */
    public void toggleAllowAddingServers(boolean isAllow) {
        mShouldAllowAddingServers.setValue(isAllow);
    }

    /**
     * Once the list has loaded, repeated calls do nothing. The handler is bound to the main looper
     * so that the reply is handled on the main thread, which setValue requires.
     */
    public void fetchServersFromDB() {
        if (mServersLiveData.getValue() == null) {
            ncdbOperations = NCDBOperations.getInstance(mApp);
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "Servers";
            tableQuery.optionalObject = new GetDBResultsHandler(Looper.getMainLooper());
            ncdbOperations.getResults(tableQuery);
            Utils.trackLogThread("retreiving Servers from DB");
        }
    }

    public void resetServersData() {
        mServersLiveData.setValue(null);
    }

    /**
     * Receives the reply to the query posted by fetchServersFromDB and turns the stored rows into
     * the list the screen shows.
     */
    private class GetDBResultsHandler extends Handler {

        GetDBResultsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msgFromDB) {
            super.handleMessage(msgFromDB);
            // 12 is the servers result set
            if (msgFromDB.what == 12) {
                ArrayList<Server> serverDetails = (ArrayList<Server>) msgFromDB.obj;
                // A null result leaves the LiveData unchanged, so it stays null and a later fetch
                // queries again.
                if (serverDetails != null) {
                    mCuiiServers.clear();
                    SharedPrefs sprefs = SharedPrefs.getInstance(mApp);
                    boolean hasSharedPrefServer = sprefs.isSharedPreferencesSaved();
                    // Migration case: the database has no servers but the preferences hold one.
                    // That server is rebuilt from the preferences, marked selected and not MDM,
                    // and saved as the first row.
                    if (serverDetails.isEmpty() && hasSharedPrefServer) {
                        // DB was empty. check shared prefs for a server. place it into the DB.
                        Server server = SettingsUtil.getServerFromPreferences(mApp);
                        server.mdmServer = false;
                        server.selected = true;
                        ncdbOperations.saveServerDetails(server);
                        mCuiiServers.add(server);
                    } else {
                        if (!serverDetails.isEmpty()) {
                            for (Server serverDetail : serverDetails) {

                                boolean isSelected  = false;
                                // With no saved server in the preferences, nothing is marked
                                // selected. Otherwise the stored server ID is compared, or the
                                // authorization base URL when no ID is stored.
                                if (hasSharedPrefServer) {
                                    if (sprefs.getServerId() != null) {
                                        // if server Id exists, all servers must be added from latest version, hence compare serverId
                                        isSelected = serverDetail.serverId.equalsIgnoreCase(sprefs.getServerId());
                                    } else {
                                        // find selected server by comparing gatewayAuthURL from newly added servers and prefs.
                                        isSelected = serverDetail.baseUrlAuthorization.equalsIgnoreCase(sprefs.getBaseURLAuthorization());
                                    }
                                }


                                serverDetail.setServerName(serverDetail.serverName);

                                // The displayed URL comes from baseUrlAuthorization and the OAuth
                                // URL from authorizationPath, the same mapping that SettingsUtil
                                // uses for parsed and stored servers.
                                serverDetail.setServerURL(serverDetail.baseUrlAuthorization);

                                serverDetail.oAuthURL = serverDetail.authorizationPath;

                                serverDetail.mdmServer = serverDetail.isMDMServer();

                                serverDetail.selected = isSelected;

                                // create qr string for old servers which were saved in DB, without qr string object
                                if (serverDetail.qrCodeString == null) {
                                    serverDetail.qrCodeString = SettingsUtil.createQRCodeStringFromServer(serverDetail);
                                    ncdbOperations.updateServerDetails(serverDetail);
                                }
                                mCuiiServers.add(serverDetail);
                            }
                        }
                    }
                    // insert current servers into mutable LiveData used by the settings UI.
                    mServersLiveData.setValue(mCuiiServers);
                }
            }
            Utils.trackLogThread("servers db  " + mCuiiServers.size());
        }
    }
}
