package com.branerix.android.commonui.serversettings.data

import androidx.lifecycle.LiveData

import kotlin.Pair

/**
 * The repository interface, containing the specific functions used to access the data source holding the Server information.
 */
interface CUIIServerSettingsRepository {

    /**
     * The list of servers, which should be of a CUIIServer derived type, to be used by the data source.
     */
    val servers: LiveData<out List<CUIIServer>>


    /**
     * This variable determines whether the user is able to add servers.
     */
    val isAddingServersAllowed: LiveData<Boolean>

    /**
     * Function for adding a new basic server.
     * @param serverData The server data. Contains a string value for the name of the server and the second one for the URL of the server.
     */
    suspend fun addBasicServer(serverData: CUIServerData)

    /**
     * Function for adding a new server.
     * @param server The new server.
     */
    suspend fun addServer(server: CUIIServer)

    /**
     * Function for updating a specified server in the local storage.
     * @param server The CUIIServer object to be modified.
     * @param serverData New data for the server.
     */
    suspend fun updateServer(server: CUIIServer, serverData: CUIServerData)

    /**
     * Function for selecting a server.
     * @param server The server to be selected for the application to use.
     */
    suspend fun selectServer(server: CUIIServer)

    /**
     * Function returning whether or not a server name is unique among the existing saved servers.
     * @param serverName The server name to be checked against existing servers in the server repository.
     * @return true when no other server with the same name exists in the server list.
     */
    suspend fun isServerNameUnique(serverName: String): Boolean

    /**
     * Function for deleting a list of server objects from the data source.
     * @param servers The servers array to be deleted.
     */
    suspend fun deleteServers(servers: Array<CUIIServer>)

    /**
     * Function for undoing a server deletion operation.
     * @param server The server object deleted by the server deletion action
     * @param originalIndex The index at which the server was in the servers array
     */
    suspend fun undoServerDeletion(server: CUIIServer, originalIndex: Int)

    /**
     * Function for undoing more than one server deletions.
     * @param serversWithIndices array of CUIIServer object - original server index pairs. The original index represents the index of the server to be restored in the servers array.
     */
    suspend fun undoServerDeletions(serversWithIndices: Array<out Pair<CUIIServer, Int>>)

    /**
     * Function for reordering a server from one position to another. The indices represent a representation of the positions of the servers array.
     * @param server The server to be moved.
     * @param originalIndex The original index of the server in the servers array.
     * @param newIndex The new index of the server in the servers array.
     */
    suspend fun reorderServer(server: CUIIServer, originalIndex: Int, newIndex: Int)

    /**
     * Function for adding a new cloud server.
     * @param server The new CUIIServer server.
     * @param serverData the CUIServerData instance containing the cloud server name.
     */
    suspend fun addCloudServer(server: CUIIServer, serverData: CUIServerData)

    /**
     * Function for validating server details before adding the server.
     * @param server The server to be added.
     * @param serverData The unsaved CUIServerData to be added.
     * @param serverNameErrorData Live data that is set when the server name is invalid.
     * @param serverURLErrorData Live data that is set when the server URL is invalid.
     */
    suspend fun validateServer(server: CUIIServer?, serverData: CUIServerData,
                               serverNameErrorData: LiveData<String?>, serverURLErrorData: LiveData<String?>): Boolean = true
}
