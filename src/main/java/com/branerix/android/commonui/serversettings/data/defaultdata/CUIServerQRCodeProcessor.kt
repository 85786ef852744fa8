package com.branerix.android.commonui.serversettings.data.defaultdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Provide the functions to parse the server qr code and create a DefaultServer
 */
@Suppress("unused")
object CUIServerQRCodeProcessor: CUIIServerQRCodeProcessor {

    //Cloud name will come from CUIServerQRCodeProcessor.CLOUD_NAME
    //all other properties will come from the consts below
    const val SERVER_NAME_KEY = "serverName"
    const val SERVER_URL_KEY = "serverURL"

    /**
     * Parses the QR code and converts it to a Default Server, either an OAuth or a basic one
     *
     * @param qrCode a qr code string either a JSON based on the CUIDefaultServerBasic or CUIDefaultServerOAuth structure.
     * @return a Default Server object of the qr code provided, or null if it could not be parsed
     */
    override fun createServerFromQRCode(
        qrCode: String,
        appName: String,
        fallbackName: String?,
        defaultScopes: List<String>?,
        mdmServer: Boolean,
        selected: Boolean,
        supportsClearingData: Boolean,
        saveQRCode: Boolean,
        serverId: Int
    ): CUIDefaultServer? {
        var server: CUIDefaultServer?
        try {
            val map = createJSONMapAdapter().fromJson(qrCode)
            // A QR code counts as OAuth only when its JSON has the "pu" key; any other JSON
            // object, including one with just serverName and serverURL, is parsed as a basic
            // server.
            server = if (map != null && map.containsKey(CLOUD_OAUTH_HOST_URL)) {
                createOAuthServerFromQRCode(
                    fallbackName,
                    appName,
                    qrCode,
                    defaultScopes,
                    mdmServer,
                    selected,
                    supportsClearingData,
                    saveQRCode,
                    serverId
                )
            } else {
                createBasicServerFromQRCode(
                    qrCode,
                    mdmServer,
                    selected,
                    supportsClearingData,
                    saveQRCode,
                    serverId
                )
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
            server = null
        }
        return server
    }

    private fun createJSONMapAdapter(): JsonAdapter<Map<String, Any>> {
        val moshi = Moshi.Builder().build()
        return moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
    }

    override fun createQRCodeStringFromServer(server: CUIDefaultServer): String {
        val moshi = Moshi.Builder()
            .add(CUIDefaultServerBasicAdapter())
            .build()
        // Servers with OAuth data are written out as the short-key OAuth JSON, without name or
        // flags, so reading the string back takes the OAuth branch again.
        val result = if (server.oAuthData != null) {
            moshi.adapter(CUIDefaultServerOAuthData::class.java).toJson(server.oAuthData)
        } else {
            moshi.adapter(CUIDefaultServer::class.java).toJson(server)
        }
        return result
    }

    override fun createOAuthDataFromQRCode(qrCode: String, defaultScopes: List<String>?): CUIDefaultServerOAuthData? {
        var data = try {
            val moshi = Moshi.Builder().build()
            val adapter = moshi.adapter(CUIDefaultServerOAuthData::class.java)
            adapter.fromJson(qrCode)
        } catch (exc: Exception) {
            exc.printStackTrace()
            null
        }

        data?.let {
            //if there are no scopes then use the defaults
            if((it.scopes == null || it.scopes.isEmpty()) && defaultScopes != null) {
                data = it.copy(scopes = defaultScopes)
            }
        }

        return data
    }

    private fun createOAuthServerFromQRCode(
        fallbackName: String?,
        appName: String,
        qrCode: String,
        defaultScopes: List<String>?,
        mdmServer: Boolean,
        selected: Boolean,
        supportsClearingData: Boolean,
        saveQRCode: Boolean,
        serverId: Int
    ): CUIDefaultServer? {
        val serverOAuth = createOAuthDataFromQRCode(qrCode, defaultScopes)
        return serverOAuth?.let {
            //name of server will default to fallbackName, or appName - tenantId if fallbackName is null or ""
            //json mapped to grab serverName, if it is not a string then the default name is used
            val map = createJSONMapAdapter().fromJson(qrCode)
            // Name order is serverName when it is a string, then a non-empty fallbackName, then
            // "appName - tenantId", e.g. "Sales - T1".
            val name = optString(map, SERVER_NAME_KEY, fallbackName?.takeIf { serverName ->
                serverName.isNotEmpty() } ?: "${appName} - ${serverOAuth.tenantId}")
            val url = serverOAuth.ionHostUrl
            // The 0 is passed positionally and is never read from the QR code.
            CUIDefaultServer(name, url, serverOAuth, 0, mdmServer = mdmServer, selected = selected, supportsClearingData = supportsClearingData, serverId = serverId, qrCodeString = if (saveQRCode) qrCode else null)
        }
    }

    private fun createBasicServerFromQRCode(
        qrCode: String,
        mdmServer: Boolean,
        selected: Boolean,
        supportsClearingData: Boolean,
        saveQRCode: Boolean,
        serverId: Int = 0
    ): CUIDefaultServer? {
        //creates a Basic Server
        val moshi = Moshi.Builder()
            .add(CUIDefaultServerBasicAdapter())
            .build()
        val adapter = moshi.adapter(CUIDefaultServer::class.java)
        return adapter.fromJson(qrCode)?.let {
            // Caller-supplied flags and id always replace whatever the JSON held; the QR string is
            // kept only when saveQRCode is true.
            it.copy(mdmServer = mdmServer, selected = selected, supportsClearingData = supportsClearingData, serverId = serverId, qrCodeString = if (saveQRCode) qrCode else null)
        }
    }

    private fun optString(map: Map<String, Any>?, key: String, fallback: String): String {
        val value = map?.get(key)
        // Non-string values, such as a number or an object under the key, fall back as if the key
        // were absent.
        return if (value is String) {
            value
        } else {
            fallback
        }
    }

    //the following constants are for the use in generating the qr code to include in the default server json structure to be converted in the "createOAuthServerFromQRCode" function
    //to create a CUIDefaultServerOAuthData object based on the parameters below
    /** The human readable name for the server */
    const val CLOUD_NAME = "serverName"
    /** The schema://host_url:port */
    const val CLOUD_ION_HOST_URL = "iu"
    /** The environment variable for the server */
    const val CLOUD_ENVIRONMENT_VARIABLE = "ev"
    /** The tenant id for this server */
    const val CLOUD_TENANT_ID = "ti"
    /** The schema://host_url:port for the oauth2 server */
    const val CLOUD_OAUTH_HOST_URL = "pu"
    /** The oauth2 token endpoint */
    const val CLOUD_OAUTH_TOKEN_ENDPOINT = "ot"
    /** The oauth2 revoke token endpoint */
    const val CLOUD_OAUTH_REVOKE_ENDPOINT = "or"
    /** The oauth2 authorization endpoint */
    const val CLOUD_OAUTH_AUTH_ENDPOINT = "oa"
    /** The oauth2 client id */
    const val CLOUD_CLIENT_ID = "ci"
    /** The oauth2 client secret */
    const val CLOUD_CLIENT_SECRET = "cs"
    /** The oauth2 scopes - array of strings*/
    const val CLOUD_SCOPE_ARRAY = "sc"
    /** The oauth2 client name */
    const val CLOUD_CLIENT_NAME = "cn"

}
