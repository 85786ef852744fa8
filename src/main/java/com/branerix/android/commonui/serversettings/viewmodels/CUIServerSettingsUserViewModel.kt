package com.branerix.android.commonui.serversettings.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.branerix.android.commonui.core.utilities.CUIAsynchronousData
import com.branerix.android.commonui.core.utilities.CUIAsynchronousResult
import com.branerix.android.commonui.core.utilities.CUIEvent
import com.branerix.android.commonui.serversettings.R
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsUserDelegate
import com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel

/**
 * This ViewModel is responsible to take care business logic for the CUIServers Settings for the User
 */
class CUIServerSettingsUserViewModel(
    application: Application,
    val userData: LiveData<CUIServerUserDataModel?>
) : AndroidViewModel(application) {

    /**
     * Signals that the user has signed in or any error occurred
     */
    private val _signInProcess = MutableLiveData<CUIEvent<CUIAsynchronousData<Boolean?>>>()
    val signInProcess: LiveData<CUIEvent<CUIAsynchronousData<Boolean?>>> = _signInProcess

    /**
     * Signals that the users has changed his accounts or any error occurred
     */
    private val _switchAccountsProcess = MutableLiveData<CUIEvent<CUIAsynchronousData<Boolean?>>>()
    val switchAccountsProcess: LiveData<CUIEvent<CUIAsynchronousData<Boolean?>>> =
        _switchAccountsProcess

    /**
     * Signals that the process of signing in is running
     */
    private val _signingIn = MediatorLiveData<Boolean>()
    val signingIn: LiveData<Boolean> = _signingIn

    /**
     * Signals that the process of switching accounts is running
     */
    private val _switchingAccounts = MediatorLiveData<Boolean>()
    val switchingAccounts: LiveData<Boolean> = _switchingAccounts

    private val _secondButtonText = MediatorLiveData<String>()
    val secondButtonText: LiveData<String> = _secondButtonText

    init {
        // Signing in is in progress only while an event exists whose data has no result yet; a
        // completed or cancelled result switches it off.
        _signingIn.addSource(signInProcess) {
            // peekData reads the event without consuming it, so other observers of signInProcess
            // still get to handle it.
            val data = it?.peekData()
            _signingIn.value = data != null && (data.data == null)
        }
        _switchingAccounts.addSource(switchAccountsProcess) {
            val data = it?.peekData()
            _switchingAccounts.value = data != null && (data.data == null)
        }
        // Set before any source emits so the button has its switch-accounts label from the start.
        _secondButtonText.value = application.getString(R.string.cui_servers_switch_accounts)
        // While signing in, the second button becomes a cancel button, paired with
        // signInProcessCancelled.
        _secondButtonText.addSource(_signingIn) {
            _secondButtonText.value =
                if (it) {
                    application.getString(R.string.cui_core_general_cancel)
                } else application.getString(R.string.cui_servers_switch_accounts)
        }
    }

    /**
     * This method will initiate a Sign In process
     */
    fun signInProcessStarted(delegate: CUIIServerSettingsUserDelegate) {
        /**
         * Create a new [CUIAsynchronousData] object and set it as the value of [signInProcess].
         * Pass a lambda block in order to execute when the result has arrived.
         */
        _signInProcess.value = CUIEvent(
            CUIAsynchronousData(
                delegate.performTaskWhenUserContinueClicked {
                    /**
                     * If the result is null, it means that the login has succeeded.
                     * If not, set it as the error message of type String.
                     */
                    if (it == null) {
                        // Assigning value from the callback assumes it is delivered on the main
                        // thread; LiveData.setValue throws otherwise.
                        _signInProcess.value =
                            CUIEvent(CUIAsynchronousData(CUIAsynchronousResult(true)))
                    } else {
                        _signInProcess.value =
                            CUIEvent(CUIAsynchronousData(CUIAsynchronousResult(it)))
                    }
                }
            )
        )
    }

    /**
     * Cancelling posts false as a finished result, which makes signingIn false and restores the
     * button label.
     */
    fun signInProcessCancelled() {
        _signInProcess.value =
            CUIEvent(CUIAsynchronousData(CUIAsynchronousResult(false)))
    }

    /**
     * This method will initiate the process of switching accounts.
     */
    fun switchAccounts(delegate: CUIIServerSettingsUserDelegate) {
        /**
         * First call the delegate's [performTaskWhenSwitchAccountsClicked] method in order to
         * perform a switch to another account. Pass a lambda in order to execute later
         * and handle the result.
         */
        _switchAccountsProcess.value = CUIEvent(
            CUIAsynchronousData(
                delegate.performTaskWhenSwitchAccountsClicked {
                    /**
                     * If the result is null, then the process completed without any problems
                     * and [switchAccountsProcess] gets true. If not, set it as the error message.
                     */
                    if (it == null) {
                        // A fresh event is posted for the result so observers that consumed the
                        // start event still receive completion.
                        _switchAccountsProcess.value =
                            CUIEvent(CUIAsynchronousData(CUIAsynchronousResult(true)))
                    } else {
                        _switchAccountsProcess.value =
                            CUIEvent(CUIAsynchronousData(CUIAsynchronousResult(it)))
                    }
                }
            )
        )
    }
}
