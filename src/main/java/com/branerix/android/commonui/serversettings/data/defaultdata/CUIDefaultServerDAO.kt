package com.branerix.android.commonui.serversettings.data.defaultdata

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.branerix.android.commonui.serversettings.data.CUIServerData

@Dao
abstract class CUIDefaultServerDAO {

    @Query("SELECT * FROM cui_servers WHERE server_id = :serverId")
    abstract fun getServer(serverId: String): LiveData<CUIDefaultServer?>

    @Query("SELECT * FROM cui_servers ORDER BY `order`")
    abstract fun getServers(): LiveData<List<CUIDefaultServer>>

    @Query("SELECT * FROM cui_servers ORDER BY `order`")
    abstract suspend fun getServerList(): List<CUIDefaultServer>

    @Query("SELECT COUNT(*) FROM cui_servers")
    abstract suspend fun getServerCount(): Int

    /**
     * Returns true when no row has exactly this name.
     */
    @Query("SELECT COUNT(*) == 0 FROM cui_servers where name = :serverName")
    abstract suspend fun isServerNameUnique(serverName: String): Boolean

    @Query("SELECT MAX(`order`) FROM cui_servers")
    abstract suspend fun getMaxOrder(): Int

    @Query("SELECT * FROM cui_servers WHERE selected = 1")
    abstract suspend fun getSelectedServer(): CUIDefaultServer?

    @Update(entity = CUIDefaultServer::class)
    abstract suspend fun updateServer(server: CUIDefaultServer)

    @Update(entity = CUIDefaultServer::class)
    abstract suspend fun updateServers(servers: List<CUIDefaultServer>)

    suspend fun updateServer(server: CUIDefaultServer, serverData: CUIServerData) {
        // Only name and url are taken from serverData. All other fields keep the values from
        // server.
        updateServer(server.copy(serverName = serverData.name, serverURL = serverData.url))
    }

    @Query("DELETE FROM cui_servers;")
    abstract suspend fun deleteAll()

    /**
     * In SQL, a NULL mdm_parameters matches neither this query nor the non-MDM one.
     */
    @Query("DELETE FROM cui_servers WHERE `mdm_parameters` != ''")
    internal abstract suspend fun deleteMDMServersInternal()

    @Query("DELETE FROM cui_servers WHERE `mdm_parameters` == ''")
    internal abstract suspend fun deleteNonMDMServersInternal()

    suspend fun addBasicServer(serverData: CUIServerData) {
        addServer(CUIDefaultServer(serverName = serverData.name, serverURL = serverData.url, oAuthData = null))
    }

    suspend fun addCloudServer(server: CUIDefaultServer, serverData: CUIServerData) {
        addServer(server.copy(serverName = serverData.name, serverURL = serverData.url))
    }

    // Deselects every server except the one with the given id in a single statement
    @Query("UPDATE cui_servers SET `selected` = (server_id = :serverId)")
    abstract suspend fun selectServer(serverId: Int)

    suspend fun selectServer(server: CUIDefaultServer) {
        selectServer(server.serverId)
    }

    suspend fun reorderServer(server: CUIDefaultServer, from: Int, to: Int) {
        getServerList().toMutableList().let { list ->
            list.add(to, list.removeAt(from))
            list.forEachIndexed { index, s -> s.order = index }
            updateServers(list)
        }
    }

    open suspend fun deleteServers(servers: List<CUIDefaultServer>) {
        deleteServersInternal(servers)
        // Deleting first means the fallback selection can only pick from the rows that remain.
        selectFirstServerIfSelectedDeleted(servers)
    }

    @Delete(entity = CUIDefaultServer::class)
    internal abstract suspend fun deleteServersInternal(servers: List<CUIDefaultServer>)

    private suspend fun selectFirstServerIfSelectedDeleted(deletedServers: List<CUIDefaultServer>) {
        // This checks the flags on the passed objects, not the database state.
        if (deletedServers.any { it.selected }) {
            selectFirstServer()
        }
    }

    private suspend fun selectFirstServerIfNoneIsSelected() {
        if (getSelectedServer() == null) {
            selectFirstServer()
        }
    }

    open suspend fun deleteMDMServers() {
        deleteMDMServersInternal()
        selectFirstServerIfNoneIsSelected()
    }

    open suspend fun deleteNonMDMServers() {
        deleteNonMDMServersInternal()
        selectFirstServerIfNoneIsSelected()
    }

    open suspend fun undoServerDeletion(server: CUIDefaultServer, originalIndex: Int) {
        addServerInternal(server)
        // A REPLACE insert brings back the stored selected flag without clearing the others.
        // Reselecting leaves this row as the only selected one.
        if (server.selected) {
            selectServer(server)
        }
    }

    open suspend fun undoServerDeletions(serversWithIndices: List<Pair<CUIDefaultServer, Int>>) {
        val servers = serversWithIndices.map { it.first }
        insertAllInternal(servers)
        // If several restored servers are flagged selected, only the first of them is reselected.
        servers.firstOrNull { it.selected }?.let { selectServer(it) }
    }

    @Insert(entity = CUIDefaultServer::class, onConflict = OnConflictStrategy.REPLACE)
    internal abstract suspend fun addServerInternal(server: CUIDefaultServer)

    /**
     * Appends the servers to the current list and selects the first server if none is currently selected
     * assuming the servers contain no selected server
     */
    open suspend fun appendAll(servers: List<CUIDefaultServer>) {
        // Orders continue from the current maximum. With a maximum of 4, two appended servers get
        // 5 and 6.
        var order = getMaxOrder()
        servers.forEach {
            it.order = ++order
        }
        insertAllInternal(servers)
        selectFirstServerIfNoneIsSelected()
    }

    /**
     * Prepends the servers to the current list assuming the servers contain no selected server
     * and the current list does contain a selected server (which will remain selected)
     */
    open suspend fun prependAll(servers: List<CUIDefaultServer>) {
        val currentServers = getServerList()
        servers.forEachIndexed { index, server -> server.order = index }
        // Existing rows move after the new ones. With 2 new and 3 existing servers, the new get
        // 0,1 and the existing 2,3,4.
        currentServers.forEachIndexed { index, server -> server.order = servers.size + index }
        insertAllInternal(servers)
        updateServers(currentServers) // only updating the order since selection can't be changed
        selectFirstServerIfNoneIsSelected()
    }

    /**
     * Inserts the servers. If a server exists with the same serverId as one of the inserted servers
     * the new server will overwrite the existing server.
     * If no server is selected after the insert, the first server will be selected.
     */
    open suspend fun insertAll(servers: List<CUIDefaultServer>) {
        insertAllInternal(servers)
        selectFirstServerIfNoneIsSelected()
    }

    /**
     * Adds the server to the end of the list. If it's the first server it will also be selected.
     */
    open suspend fun addServer(server: CUIDefaultServer) {
        // The order is written on the passed object before the copy, so the inserted copy carries
        // it.
        server.order = 1 + getMaxOrder()
        // The count is read before the insert, so only a server added to an empty table starts
        // selected.
        addServerInternal(server.copy(selected = getServerCount() == 0))
    }

    @Insert(entity = CUIDefaultServer::class, onConflict = OnConflictStrategy.REPLACE)
    internal abstract suspend fun insertAllInternal(servers: List<CUIDefaultServer>)

    /**
     * Picks the first server in list order (lowest order) and sets selected on that row only.
     * Other rows are left as they are, so callers use it only when no row is
     * selected.
     */
    @Query("UPDATE cui_servers SET `selected` = 1 WHERE server_id = (SELECT server_id FROM cui_servers ORDER BY `order` LIMIT 1)")
    internal abstract suspend fun selectFirstServer()
}
