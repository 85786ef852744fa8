package com.branerix.android.commonui.serversettings.data

/**
 * Struct to be used as an intermediary in order to create a new server or update an existing server.
 * @param name The CUIServer name.
 * @param url The CUIServer URL.
 */
data class CUIServerData(var name: String, var url: String)
