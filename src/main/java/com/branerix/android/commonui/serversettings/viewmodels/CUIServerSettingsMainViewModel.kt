/*
 * Exposes the repository's server list and UI state for a server settings screen, and sends user
 * actions on servers to the repository. Most visible state is derived with MediatorLiveData: the
 * action-mode flag feeds adding-allowed and both button visibilities, and the sign-in process
 * feeds signingIn, which in turn feeds cancel visibility. Selecting, deleting, restoring and
 * reordering servers each run in a viewModelScope coroutine. QR sharing runs through a background
 * generator, which reports back through the listener callback as a one-shot event.
 */
package com.branerix.android.commonui.serversettings.viewmodels

import android.app.Application
import android.util.Log
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult
import com.branerix.android.commonui.core.utilities.CUIAsynchronousData
import com.branerix.android.commonui.core.utilities.CUIAsynchronousResult
import com.branerix.android.commonui.core.utilities.CUIEvent
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsDelegate
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository
import com.branerix.android.commonui.serversettings.sharing.CUIIServerSettingsSharingViewModelDelegate
import com.branerix.android.commonui.serversettings.sharing.CUIServerQRBackgroundGenerator
import com.branerix.android.commonui.serversettings.utilities.canBeDeleted
import java.io.File
import kotlinx.coroutines.launch

class CUIServerSettingsMainViewModel(private val serverSettingsRepository: CUIIServerSettingsRepository) : ViewModel(),
        CUIIServerSettingsSharingViewModelDelegate,
        CUIServerQRBackgroundGenerator.Listener {

    /**
     * The repository's own permission, combined in isAddingServersAllowed with action mode; a
     * missing value counts as allowed there because the check is != false.
     */
    private val isAddingServersAllowedAccordingToRepo: LiveData<Boolean> = serverSettingsRepository.isAddingServersAllowed

    private val _addingServersAllowed: MediatorLiveData<Boolean> = MediatorLiveData()
    val addingServersAllowed: LiveData<Boolean> = _addingServersAllowed

    private val _actionModeEnabled: MutableLiveData<Boolean> = MutableLiveData()
    val actionModeEnabled: LiveData<Boolean> = _actionModeEnabled

    /**
     * Holds the latest generator so a new share request or onCleared can cancel it; null before
     * the first share and after clearing.
     */
    private var qrBackgroundGenerator : CUIServerQRBackgroundGenerator? = null

    val servers : LiveData<out List<CUIIServer>> = serverSettingsRepository.servers

    /**
     * A null list counts as empty here, unlike shouldShowEmptyMessage.
     */
    val serversAreEmpty: MediatorLiveData<Boolean> = MediatorLiveData()

    /**
     * A null list yields false, so the empty message stays hidden until the repository delivers an
     * actual empty list.
     */
    private val _shouldShowEmptyMessage: MediatorLiveData<Boolean> = MediatorLiveData()
    val shouldShowEmptyMessage: LiveData<Boolean> = _shouldShowEmptyMessage

    private val _sharedQRCodes: MutableLiveData<CUIEvent<CUIResult<List<File>>>> = MutableLiveData()
    override val sharedQRCodes: LiveData<CUIEvent<CUIResult<List<File>>>> = _sharedQRCodes

    private val _signInProcess: MutableLiveData<CUIEvent<CUIAsynchronousData<Boolean>>> = MutableLiveData()
    val signInProcess: LiveData<CUIEvent<CUIAsynchronousData<Boolean>>> = _signInProcess

    private val _signingIn: MediatorLiveData<Boolean> = MediatorLiveData()
    val signingIn: LiveData<Boolean> = _signingIn

    private val _continueButtonVisibility: MediatorLiveData<Int> = MediatorLiveData()
    val continueButtonVisibility: LiveData<Int> = _continueButtonVisibility

    private val _cancelButtonVisibility: MediatorLiveData<Int> = MediatorLiveData()
    val cancelButtonVisibility: LiveData<Int> = _cancelButtonVisibility

    /**
     * The [CUIIServer] object to which a context menu has been most recently opened.
     */
    var serverWithOpenedContextMenu: CUIIServer? = null

    override fun onCleared() {
        super.onCleared()
        qrBackgroundGenerator?.cancel(true)
        qrBackgroundGenerator = null
    }

    init {
        this.serversAreEmpty.addSource(servers) { servers ->
            this.serversAreEmpty.value = servers?.isEmpty()?: true
        }
        // Setting null gives the source a value, so signingIn is computed as false once observed
        // instead of staying unset until the first sign-in.
        _signInProcess.value = null
        _actionModeEnabled.value = false
        _addingServersAllowed.addSource(actionModeEnabled) {
            _addingServersAllowed.value = isAddingServersAllowed()
        }
        _addingServersAllowed.addSource(isAddingServersAllowedAccordingToRepo) {
            _addingServersAllowed.value = isAddingServersAllowed()
        }
        _shouldShowEmptyMessage.addSource(this.servers){
            _shouldShowEmptyMessage.value = shouldShowEmptyMessage()
        }
        // Example: right after signInProcessStarted the wrapper's data is still null, so this is
        // true; once the callback sets a result, it becomes false.
        _signingIn.addSource(signInProcess){
            // Signing in while a process exists that has no result yet
            val data = it?.peekData()
            _signingIn.value = data != null && data.data == null
        }
        _continueButtonVisibility.addSource(actionModeEnabled) {
            _continueButtonVisibility.value = if (it == true) View.GONE else View.VISIBLE
        }
        // Cancel visibility depends on both signingIn and action mode, so it is recomputed when
        // either changes.
        _cancelButtonVisibility.addSource(signingIn) {
            _cancelButtonVisibility.value = cancelButtonVisibility()
        }
        _cancelButtonVisibility.addSource(actionModeEnabled) {
            _cancelButtonVisibility.value = cancelButtonVisibility()
        }
    }

    private fun shouldShowEmptyMessage(): Boolean {
        return this.servers.value?.isEmpty() ?: false
    }

    /**
     * Example: repository value null and action mode false gives true; repository true and action
     * mode true gives false.
     */
    private fun isAddingServersAllowed(): Boolean {
        return isAddingServersAllowedAccordingToRepo.value != false && actionModeEnabled.value != true
    }

    /**
     * Action mode takes precedence over signing in; INVISIBLE keeps the button's layout space,
     * while GONE removes it.
     */
    private fun cancelButtonVisibility(): Int {
        return when {
            actionModeEnabled.value == true -> View.GONE
            signingIn.value == true -> View.VISIBLE
            else -> View.INVISIBLE
        }
    }

    fun serverSelected(server: CUIIServer) {
        viewModelScope.launch {
            serverSettingsRepository.selectServer(server)
        }
    }

    /**
     * Servers failing canBeDeleted are dropped, and the repository is still called even if none
     * remain.
     */
    fun deleteServers(vararg servers: CUIIServer) {
        viewModelScope.launch {
            val serversToBeDeleted = mutableListOf<CUIIServer>()
            servers.forEach {
                if (it.canBeDeleted()) {
                    serversToBeDeleted.add(it)
                }
            }
            // Example: three servers passed with two deletable logs this warning and deletes only
            // those two.
            if (servers.size > serversToBeDeleted.size) {
                Log.w("CUI Server Settings", "Tried deleting a server which is not allowed to be deleted.")
            }
            serverSettingsRepository.deleteServers(serversToBeDeleted.toTypedArray())
        }
    }

    fun undoServerDeletion(server: CUIIServer, originalIndex: Int) {
        viewModelScope.launch {
            serverSettingsRepository.undoServerDeletion(server, originalIndex)
        }
    }

    fun undoServerDeletions(vararg serversWithIndices: Pair<CUIIServer, Int>) {
        viewModelScope.launch {
            serverSettingsRepository.undoServerDeletions(serversWithIndices)
        }
    }

    /**
     * Cancels any earlier generator so only the newest request reports back here; this ViewModel
     * is the new generator's listener.
     */
    fun shareServers(applicationContext: Application, vararg selectedItems:  CUIIServer) {
        qrBackgroundGenerator?.cancel(true)
        val qrBackgroundGenerator = CUIServerQRBackgroundGenerator(applicationContext, this)
        qrBackgroundGenerator.execute(*selectedItems)
        this.qrBackgroundGenerator = qrBackgroundGenerator

    }

    /**
     * Uses setValue, so this callback must arrive on the main thread; wrapping the result in
     * CUIEvent lets observers treat it as one-shot.
     */
    override fun onQRCodesGeneratorResult(result: CUIResult<List<File>>) {
        _sharedQRCodes.value = CUIEvent(result)
    }

    fun moveItem(server: CUIIServer, from: Int, to: Int) {
        viewModelScope.launch {
            serverSettingsRepository.reorderServer(server, from, to)
        }
    }

    /**
     * Acts only when the current result carries a file list: the files are deleted off the calling
     * thread and the event is cleared, otherwise nothing happens.
     */
    fun userCancelledSharingServers(){
        sharedQRCodes.value?.peekData()?.data?.let{
            DeleteFilesThread(it).start()
            _sharedQRCodes.value = null
        }
    }

    /**
     * Deletes each file in turn; the boolean returned by delete is ignored.
     */
    class DeleteFilesThread(private val files: List<File>): Thread() {

        override fun run() {
            files.forEach {
                it.delete()
            }
        }
    }

    /**
     * The value the delegate returns is stored as the pending process; its callback replaces it
     * with a result, true when given null and otherwise the value it received.
     */
    fun signInProcessStarted(delegate: CUIIServerSettingsDelegate) {
        _signInProcess.value = CUIEvent(CUIAsynchronousData(
                delegate.performTaskWhenContinueClicked{
                    if (it == null) {
                        _signInProcess.value = CUIEvent(CUIAsynchronousData(CUIAsynchronousResult(true)))
                    } else {
                        _signInProcess.value = CUIEvent(CUIAsynchronousData(CUIAsynchronousResult(it)))
                    }
                }
        ))
    }

    /**
     * Records false as the result, so signingIn becomes false and the cancel button is hidden
     * again.
     */
    fun signInProcessCancelled() {
        _signInProcess.value = CUIEvent(CUIAsynchronousData(CUIAsynchronousResult(false)))
    }

    /**
     * Skips equal values so observers are not notified again; null is allowed and, like false,
     * leaves the checks for == true unmet.
     */
    fun setActionModeEnabled(enabled: Boolean?) {
        if (_actionModeEnabled.value != enabled) {
            _actionModeEnabled.value = enabled

        }
    }
}
