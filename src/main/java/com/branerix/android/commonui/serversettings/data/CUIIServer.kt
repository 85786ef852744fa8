package com.branerix.android.commonui.serversettings.data

import android.content.Context
import android.os.Parcelable

import com.branerix.android.commonui.serversettings.R

/**
 * The Common UI Server settings interface, declaring the properties used to represent the server data in the user interface.
 */
interface CUIIServer : Parcelable {
    /**
     * The unique identifier of the server.
     */
    val ID: String

    /**
     * The name of the server.
     */
    val name: String

    /**
     * The URL of the server.
     */
    val URL: String

    /**
     * The OAuth URL of the server.
     */
    val OAuthURL: String?

    /**
     * The tenant of the server.
     */
    val tenant: String?

    /**
     * The boolean value that tells whether this is an MDM server.
     */
    val isMDMServer: Boolean

    /**
     * The boolean value that tells whether this server is selected for use.
     */
    val isSelected: Boolean

    /**
    The boolean value that tells whether this server can be edited.
     */
    val isEditable: Boolean
        get() = !isMDMServer


    // by default only editable servers can be reordered
    fun canBeReordered(): Boolean = isEditable

    // message used to confirm clearing the data of the server
    fun getClearDataConfirmationMessage(context: Context): String =
            context.getString(R.string.cui_servers_clear_data_confirmation_message)

    /**
     * Every server supports clearing data by default; an implementation returns false to opt out
     * for servers whose data cannot be cleared. Unlike reordering and editing, this default does
     * not depend on isMDMServer, so MDM servers also report true unless overridden.
     */
    fun supportsClearingData(): Boolean = true

    /**
     * The QR code string representation of the server.
     */
    val QRCodeString: String?
}
