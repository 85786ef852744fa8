/*
 * Declares how a QR code string becomes a CUIDefaultServer, how a server becomes a QR string
 * again, and how OAuth data alone is read from such a string.
 */
package com.branerix.android.commonui.serversettings.data.defaultdata

interface CUIIServerQRCodeProcessor {

    /**
     * Calls through any implementation get these defaults, because Kotlin overrides cannot declare
     * their own.
     */
    fun createServerFromQRCode(
        qrCode: String,
        appName: String,
        fallbackName: String? = null,
        defaultScopes: List<String>? = null,
        mdmServer: Boolean = false,
        selected: Boolean = false,
        supportsClearingData: Boolean = true,
        saveQRCode: Boolean = true,
        serverId: Int = 0
    ): CUIDefaultServer?

    fun createQRCodeStringFromServer(server: CUIDefaultServer): String

    fun createOAuthDataFromQRCode(qrCode: String, defaultScopes: List<String>?): CUIDefaultServerOAuthData?

}
