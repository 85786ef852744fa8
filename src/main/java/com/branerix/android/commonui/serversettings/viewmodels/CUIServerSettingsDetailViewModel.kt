package com.branerix.android.commonui.serversettings.viewmodels

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Size
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeFormat
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeGeneratorConfiguration
import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult
import com.branerix.android.commonui.core.utilities.CUIEvent
import com.branerix.android.commonui.core.utilities.getColorBackwardCompatible
import com.branerix.android.commonui.serversettings.CUIServerSettingsDetailFragmentArgs
import com.branerix.android.commonui.serversettings.R
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository
import com.branerix.android.commonui.serversettings.data.CUIServerData
import com.branerix.android.commonui.serversettings.sharing.CUIIServerSettingsSharingViewModelDelegate
import com.branerix.android.commonui.serversettings.sharing.CUIServerQRBackgroundGenerator
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsValidationUtils
import com.branerix.android.commonui.serversettings.utilities.CUITextWatcher
import java.io.File
import kotlinx.coroutines.launch

/**
 * ViewModel for the server details screen
 */
class CUIServerSettingsDetailViewModel(
    application: Application,
    val fragmentArgs: CUIServerSettingsDetailFragmentArgs,
    private val repository: CUIIServerSettingsRepository
) : AndroidViewModel(application), CUIIServerSettingsSharingViewModelDelegate, CUIServerQRBackgroundGenerator.Listener {

    /**
     * Data for server to be shown to the connect screen and validate
     */
    val serverData = fragmentArgs.server?.let { CUIServerData(it.name, it.URL) } ?: CUIServerData("", "https://")

    private val testingConnectionStateInternal = MutableLiveData(CUITestingConnectionState.READY)
    /**
     * State of testing the connection if it is currently being tested, is done testing, on error or to start
     */
    val testingConnectionState: LiveData<CUITestingConnectionState> = testingConnectionStateInternal

    private val serverNameErrorInternal = MutableLiveData<String?>()
    private val serverURLErrorInternal = MutableLiveData<String?>()
    /**
     * Starts enabled only for an existing server whose URL already passes validation; a blank new
     * server starts disabled until the URL watcher runs.
     */
    private val testButtonEnabledInternal = MutableLiveData(fragmentArgs.server?.let {
        CUIServerSettingsValidationUtils.validateServerURL(it.URL, fragmentArgs.serverSettingsConfiguration.requireHttps)
    } ?: false)
    private val testErrorMessageInternal = MutableLiveData<String?>()
    private val snackbarErrorInternal = MutableLiveData<CUIEvent<String>>()
    /**
     * Wrapped in an event so a saved state triggers navigation only once per save.
     */
    private val serverSavingStateInternal = MutableLiveData(
        CUIEvent(SavingState.IDLE)
    )

    /**
     * Error to be shown related to the server name
     */
    val serverNameError: LiveData<String?> = serverNameErrorInternal

    /**
     * Error to be shown related to the server URL
     */
    val serverURLError: LiveData<String?> = serverURLErrorInternal

    /**
     * Current enabled state of the test button in the server detail page
     */
    val testButtonEnabled: LiveData<Boolean> = testButtonEnabledInternal

    /**
     * Error string related to testing the server
     */
    val testErrorMessage: LiveData<String?> = testErrorMessageInternal

    /**
     * Error message to be shown in a snackbar
     */
    val snackbarError: LiveData<CUIEvent<String>> = snackbarErrorInternal

    /**
     * TextWatcher for the server URL
     */
    val urlTextWatcher = CUITextWatcher {
        // Re-validated on every URL edit, and any earlier URL error is cleared so a stale message
        // does not stay while the user types.
        testButtonEnabledInternal.value = CUIServerSettingsValidationUtils.validateServerURL(it,
            fragmentArgs.serverSettingsConfiguration.requireHttps)
        serverURLErrorInternal.value = null
    }

    /**
     * TextWatcher for the server name
     */
    val serverNameTextWatcher = CUITextWatcher {
        serverNameErrorInternal.value = null
    }

    private val sharedQRCodesInternal = MutableLiveData<CUIEvent<CUIResult<List<File>>>>()
    override val sharedQRCodes: LiveData<CUIEvent<CUIResult<List<File>>>> = sharedQRCodesInternal

    /**
     * LiveData for showing saving state of the ViewModel
     */
    val serverSavingState: LiveData<CUIEvent<SavingState>> = serverSavingStateInternal

    /**
     * saving state for the server detail page
     */
    enum class SavingState {
        IDLE,
        SAVING,
        SAVED
    }

    /**
     * Validates the server object from the UI, saves if valid or sets the error message
     */
    fun validateAndMaybeSaveServer(serverData: CUIServerData) {
        // SAVING is set before the coroutine starts, so observers see it at once even though
        // validation suspends.
        serverSavingStateInternal.value = CUIEvent(SavingState.SAVING)
        viewModelScope.launch {
            val server = fragmentArgs.server
            // Checks run in order and stop at the first failure, so only one kind of error is set
            // per attempt: field format first, then name uniqueness, then repository rules.
            val isValid = if (!CUIServerSettingsValidationUtils.validateServer(
                    serverData,
                    getApplication(),
                    fragmentArgs.serverSettingsConfiguration,
                    serverNameErrorInternal,
                    serverURLErrorInternal
                )
            ) {
                false
            } else if (!validateServerNameUniqueness(serverData)) {
                false
            } else if (!repository.validateServer(server, serverData, serverNameErrorInternal, serverURLErrorInternal)) {
                false
            } else if (server == null) {
                addBasicServer(serverData)
            } else {
                // An existing server that is not new is reported as saved even when it is not
                // editable, so the screen still completes without writing changes.
                if (!fragmentArgs.newServer) {
                    if (server.isEditable) {
                        repository.updateServer(server, serverData)
                    }
                    true
                } else {
                    addCloudServer(server, serverData)
                }
            }

            // Any failed check returns the state to IDLE so the user can correct the fields and
            // try again; SAVED is set only after the add or update finished.
            serverSavingStateInternal.value = CUIEvent(if (isValid) SavingState.SAVED else SavingState.IDLE)
        }
    }

    /**
     * Keeping the server's own current name counts as unique; otherwise editing a server without
     * renaming it would fail against its own entry.
     */
    private suspend fun validateServerNameUniqueness(serverData: CUIServerData): Boolean {
        val server = fragmentArgs.server
        if (server != null && server.name == serverData.name) {
            return true
        }
        if (!repository.isServerNameUnique(serverData.name)) {
            serverNameErrorInternal.value =
                getString(R.string.cui_servers_server_name_not_unique_error)
            return false
        }
        return true
    }

    private suspend fun addCloudServer(server: CUIIServer, serverData: CUIServerData): Boolean {
        if (!checkServerCanBeAdded()) {
            return false
        }
        repository.addCloudServer(server, serverData)
        return true
    }

    private suspend fun addBasicServer(serverData: CUIServerData): Boolean {
        if (!checkServerCanBeAdded()) {
            return false
        }
        repository.addBasicServer(serverData)
        return true
    }

    /**
     * Shows its own snackbar error on refusal; callers only need to return the false result.
     */
    private fun checkServerCanBeAdded(): Boolean {
        val isAddingServersAllowed = repository.isAddingServersAllowed.value

        // Only an explicit false blocks adding; a null value (not yet loaded) and true both allow
        // it, so the check never waits for the repository.
        return if (isAddingServersAllowed != false) {
            true
        } else {
            snackbarErrorInternal.value =
                CUIEvent(getString(R.string.cui_servers_error_adding_servers_not_allowed))
            false
        }
    }

    /**
     * Called when the application starts validating a server
     */
    fun testingConnectionStarted() {
        testingConnectionStateInternal.value = CUITestingConnectionState.TESTING
    }

    /**
     * When the connection to the server succeeded
     */
    private fun testingConnectionSucceeded() {
        testingConnectionStateInternal.value = CUITestingConnectionState.SUCCEEDED
    }

    /**
     * When the connection to the server failed
     */
    private fun testingConnectionFailed(errorMessage: String) {
        testingConnectionStateInternal.value = CUITestingConnectionState.FAILED
        // A blank error string still reports a failure, shown with the generic unknown-error text
        // instead of an empty message.
        testErrorMessageInternal.value = errorMessage.ifBlank { getString(R.string.cui_servers_unknown_error) }
    }

    /**
     * ViewModel callback when a test connection occurs
     * @param error: Error string or null if no error occurred
     */
    fun onTestingResult(error: String?) {
        // A null error means success; any non-null string, even an empty one, counts as a failure.
        if (error == null) testingConnectionSucceeded()
        else testingConnectionFailed(error)
    }

    /**
     * Reset the testing the connection state to ready so the user can retry whenever
     */
    fun testingConnectionReset() {
        testingConnectionStateInternal.value = CUITestingConnectionState.READY
    }

    private fun getString(@StringRes res: Int) = getApplication<Application>().getString(res)

    /**
     * Generate a QR code Bitmap with the specified [width] and [height]
     */
    fun generateQRCode(width: Int, height: Int): Bitmap? {
        // Returns null when there is no server or it has no QR string, as for a server still being
        // created.
        val qrCodeData = fragmentArgs.server?.QRCodeString ?: return null
        return CUIServerSettingsInjectorUtils.provideBarcodeGenerator().generateBarcode(
            appContext = getApplication(),
            content = qrCodeData,
            format = CUIBarcodeFormat.QR_CODE,
            config = CUIBarcodeGeneratorConfiguration(
                barcodeColor = Color.BLACK,
                backgroundColor = getApplication<Application>().resources.getColorBackwardCompatible(
                    R.color.inforWindowBackgroundLight
                )
            ),
            size = Size(width, height)
        ).data
    }

    /**
     * Wrapped in an event so the share result is handled once and not replayed on configuration
     * changes.
     */
    override fun onQRCodesGeneratorResult(result: CUIResult<List<File>>) {
        sharedQRCodesInternal.value = CUIEvent(result)
    }

    private var qrBackgroundGenerator: CUIServerQRBackgroundGenerator? = null

    /**
     * Start server sharing flow to generate QR code
     */
    fun shareServer() {
        // Cancels any earlier generation first, so results from an older share request do not
        // arrive after a newer one starts.
        qrBackgroundGenerator?.cancel(true)
        qrBackgroundGenerator = CUIServerQRBackgroundGenerator(getApplication(), this)
        qrBackgroundGenerator?.execute(fragmentArgs.server)
    }

    override fun onCleared() {
        qrBackgroundGenerator?.cancel(true)
        qrBackgroundGenerator = null
        super.onCleared()
    }
}
