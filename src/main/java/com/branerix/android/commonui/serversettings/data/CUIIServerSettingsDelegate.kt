package com.branerix.android.commonui.serversettings.data

import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import com.branerix.android.commonui.barcodescanner.CUIBarcodeScannerZXing
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerConfiguration
import com.branerix.android.commonui.barcodescanner.core.CUIIBarcodeScanner
import com.branerix.android.commonui.core.utilities.CUIAsynchronousHandle
import com.branerix.android.commonui.core.utilities.CUIAsynchronousResult
import com.branerix.android.commonui.serversettings.R
import com.branerix.android.commonui.serversettings.sharing.CUIServerQRBackgroundGenerator

/**
 * The Common UI Server Settings Delegate interface. An object implementing this interface will be called to manage the Server Settings functionalities.
 */
interface CUIIServerSettingsDelegate {
    /**
     * The settings configuration.
     */
    val serverSettingsConfiguration: CUIServerSettingsConfiguration

    /**
     * The repository object containing the functionalities to get the servers from/to the data source.
     */
    val serverRepository: CUIIServerSettingsRepository

    /**
     * The user delegate. None by default.
     */
    val userDelegate: CUIIServerSettingsUserDelegate?
        get() = null

    /**
     * Function deciding whether a server can be moved to the given position.
     * @param movedServer the server being moved
     * @param targetPositionServer the server currently at the target position, if any
     * @param movedServerPosition the current position of the moved server
     * @param targetPosition the target position
     * @return true when there is no server at the target position or that server is editable, false otherwise.
     */
    fun serverCanBeMovedToPosition(movedServer: CUIIServer, targetPositionServer: CUIIServer?, movedServerPosition: Int, targetPosition: Int): Boolean =
            targetPositionServer == null || targetPositionServer.isEditable

    /**
     * Function to take a server provided in a QR code and create a server to add to the server list.
     * @param result Result of Barcode scanning process.
     * @param data Data extracted from data source like QR code, etc.
     * @return CUIServer object if parsing of the QR code data is successful, null otherwise.
     */
    fun createServerFromQRCode(result: CUIBarcodeDecodingResult, data: Intent): CUIIServer?

    /**
     * Function to create a valid server object based on the data found in a file.
     * @param fileContents the String representation of the imported file
     * @return a CUIAsynchronousResult with an error string or a CUIIServer.
     */
    fun createServerFromFile(fileContents: String): CUIAsynchronousResult<CUIIServer>

    /**
     * The QR code scanner object. This should be constructed using a CUIBarcodeScannerConfiguration and the appropriate CUIBarcodeScanner concrete class.
     */
    val qRCodeScanner: CUIIBarcodeScanner
        get() = CUIBarcodeScannerZXing(CUIBarcodeScannerConfiguration())

    /**
     * Adds nothing to the server list menu by default; an implementation may inflate its own items
     * here.
     */
    fun onCreateServerListOptionsMenu(menu: Menu, inflater: MenuInflater) {
    }

    /**
     * Returns false by default, meaning the item was not handled here, so the selection is left to
     * other handlers.
     */
    fun onServerListOptionsItemSelected(item: MenuItem) = false

    /**
     * Function called when the user taps the "Continue" button of the Server Settings screen.
     * @param errorCallback The error callback - should be called when an error occurred performing the task.
     * @return The CUIAsynchronousHandle object to be used for asynchronous task canceling.
     */
    fun performTaskWhenContinueClicked(errorCallback: (String?) -> Unit): CUIAsynchronousHandle {
        // The default has no task to run, so it reports success at once by calling the callback
        // with a null error before returning.
        errorCallback(null)
        // The returned handle has nothing to cancel, because the work has already finished by the
        // time the caller gets it.
        return object : CUIAsynchronousHandle {
            override fun cancel() {}
        }
    }

    /**
     * Function called to continue the sign-in process after the performTaskWhenContinueClicked completed.
     */
    fun continueSignInProcess()

    /**
     * Function to be called to perform tests on the server.
     * @param server The server on which the test is performed, or null when a new server is being added.
     * @param modifications ServerData containing the server modifications
     * @param errorCallback The error callback - should be called when an error occurs.
     * @return the CUIAsynchronousHandle used for canceling asynchronous tasks.
     */
    fun testConnectionOfServerWithModifications(server: CUIIServer?, modifications: CUIServerData, errorCallback: (String?) -> Unit): CUIAsynchronousHandle

    /**
     * Function to clear any data created for the given server.
     */
    fun clearData(server: CUIIServer)

    /**
     * Returns the note for the selected servers, by default the MDM server deletion note when they cannot be deleted.
     */
    fun getNoteForSelectedServers(context: Context, selectedServerIds: Set<String>, canBeDeleted: Boolean) =
            when (canBeDeleted) {
                // When the selected servers cannot be deleted, the note explains MDM server
                // deletion; selectedServerIds is not used by this default.
                false -> context.getString(R.string.cui_servers_mdm_server_deletion_note)
                // No note is shown when the selection can be deleted.
                true -> null
            }

    /**
     * Helpers that can be called without a delegate instance, for example when the application
     * starts.
     */
    companion object {
        /**
         * Function to delete the old QR codes generated for server sharing.
         * @param appContext The application context.
         */
        fun deleteOldSharedQRCodes(appContext: Application) {
            // Hands the cleanup to the background generator, so the call itself does not need to
            // run off the main thread.
            CUIServerQRBackgroundGenerator.deleteOldSharedQRCodes(appContext)
        }

        /**
         * Function to delete the old QR codes generated for server sharing in the current thread.
         *
         * @param appContext The application context.
         */
        fun deleteOldSharedQRCodesOnCurrentThread(appContext: Application) {
            // Runs the cleanup synchronously, so the caller must already be on a thread that can
            // do file work.
            CUIServerQRBackgroundGenerator.deleteOldSharedQRCodesOnCurrentThread(appContext)
        }
    }

}
