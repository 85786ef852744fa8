package com.branerix.android.commonui.serversettings.data

import androidx.lifecycle.LiveData

import com.branerix.android.commonui.core.model.CUIAppName
import com.branerix.android.commonui.core.utilities.CUIAsynchronousHandle

/**
 * The Common UI Server User Settings Delegate interface. An object implementing this interface will be used to let the client application take certain actions against a user, like changing the current user or allowing the current user to continue with the current session.
 */
interface CUIIServerSettingsUserDelegate {
    /**
     * Function to log in a new user to the client application.
     */
    fun switchAccounts()

    /**
     * Function to continue the sign in process using the current user.
     */
    fun continueAsCurrentUser()

    /**
     * Current user data. A null value means there is no user to show.
     */
    val userData: LiveData<CUIServerUserDataModel?>

    /**
     * Application name passed to the Server Settings screens.
     */
    val appName: CUIAppName

    /**
     * Function called when the user taps the "Switch Accounts" button of the Server Settings screen.
     * @param errorCallback The error callback - should be called when an error occurs.
     */
    fun performTaskWhenSwitchAccountsClicked(errorCallback: (String?) -> Unit): CUIAsynchronousHandle {
        // The default has no work to do, so it reports success at once by calling the callback
        // with a null error.
        errorCallback(null)
        return object : CUIAsynchronousHandle {
            override fun cancel() {}
        }
    }

    /**
     * Function called when the user taps the "Continue as <user name>" button of the Server Settings screen.
     * @param errorCallback The error callback - should be called when an error occurs.
     */
    fun performTaskWhenUserContinueClicked(errorCallback: (String?) -> Unit): CUIAsynchronousHandle {
        // Same default as the Switch Accounts handler: success is reported immediately and the
        // returned handle has nothing to cancel.
        errorCallback(null)
        return object : CUIAsynchronousHandle {
            override fun cancel() {}
        }
    }
}
