/*
 * Defines two constants naming screens: the server list and user detail.
 */
package com.branerix.android.commonui.serversettings.data

enum class CUIServerSettingsScreen {
    SERVER_LIST,
    USER_DETAIL
}
