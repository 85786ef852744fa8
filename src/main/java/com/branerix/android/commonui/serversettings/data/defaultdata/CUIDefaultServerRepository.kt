/*
 * Implements the server settings repository by forwarding each call to CUIDefaultServerDAO, first
 * casting every CUIIServer argument to CUIDefaultServer. Any server object of another CUIIServer
 * type therefore fails with ClassCastException before the DAO is reached. Subclasses supply the
 * DAO through the constructor and inherit this delegation.
 */
package com.branerix.android.commonui.serversettings.data.defaultdata

import androidx.lifecycle.LiveData
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository
import com.branerix.android.commonui.serversettings.data.CUIServerData

/**
 * Abstract repository that implements the [CUIIServerSettingsRepository] interface and utilizes [CUIDefaultServerDAO] for data access.
 *
 * This class serves as the foundation for server management operations and is intended to be extended
 * for specific implementations.
 *
 * @param defaultServerDAO The Data Access Object ([CUIDefaultServerDAO]) responsible for database operations
 *                          related to default servers.
 */
abstract class CUIDefaultServerRepository(protected val defaultServerDAO: CUIDefaultServerDAO) :
    CUIIServerSettingsRepository {

    /**
     * Asks the DAO for its LiveData on every read of the property; the repository keeps no
     * reference of its own.
     */
    override val servers: LiveData<out List<CUIIServer>> get() {
        return defaultServerDAO.getServers()
    }

    override suspend fun addBasicServer(serverData: CUIServerData) {
        defaultServerDAO.addBasicServer(serverData)
    }

    override suspend fun addCloudServer(server: CUIIServer, serverData: CUIServerData) {
        val castedServer = server as CUIDefaultServer
        defaultServerDAO.addCloudServer(castedServer, serverData)
    }

    override suspend fun addServer(server: CUIIServer) {
        val castedServer = server as CUIDefaultServer
        defaultServerDAO.addServer(castedServer)
    }

    override suspend fun deleteServers(servers: Array<CUIIServer>) {
        // All servers are cast before the DAO call, so one foreign element aborts the whole
        // deletion with nothing passed to the DAO.
        val castedServers = servers.map { server -> server as CUIDefaultServer }
        return defaultServerDAO.deleteServers(castedServers)
    }

    override suspend fun isServerNameUnique(serverName: String): Boolean {
        return defaultServerDAO.isServerNameUnique(serverName)
    }

    override suspend fun reorderServer(server: CUIIServer, from: Int, to: Int) {
        // The from and to positions are passed through unchanged.
        defaultServerDAO.reorderServer(server = server as CUIDefaultServer, from, to)
    }

    override suspend fun selectServer(server: CUIIServer) {
        val castedServer = server as CUIDefaultServer
        // Only the id reaches the DAO, so selection depends on serverId alone, not on the other
        // fields of the passed object.
        defaultServerDAO.selectServer(castedServer.serverId)
    }

    override suspend fun undoServerDeletion(server: CUIIServer, originalIndex: Int) {
        val castedServer = server as CUIDefaultServer
        defaultServerDAO.undoServerDeletion(castedServer, originalIndex)
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun undoServerDeletions(serversWithIndices: Array<out Pair<CUIIServer, Int>>) {
        // Because generic types are erased, this cast checks only that each element is a Pair; its
        // contents are not verified here.
        val castedServersWithIndices =
            serversWithIndices.map { serverWithIndex -> serverWithIndex as Pair<CUIDefaultServer, Int> }
        defaultServerDAO.undoServerDeletions(castedServersWithIndices)
    }

    override suspend fun updateServer(server: CUIIServer, serverData: CUIServerData) {
        val castedServer = server as CUIDefaultServer
        defaultServerDAO.updateServer(castedServer, serverData)
    }
}
