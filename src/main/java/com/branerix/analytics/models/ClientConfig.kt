/*
 * Carries a client's app name, base URL, debug flag, optional roles JSON and API origin, plus
 * internal nullable settings.
 */
package com.branerix.analytics.models

import org.json.JSONObject

data class ClientConfig(
    var appName: String,
    val baseUrl: String,
    val debug: Boolean = false,
    val contextRolesObject: JSONObject? = null,
    val apiOrigin: String? = "https://vendor.example"

) {
    /**
     * Properties declared in the body are left out of equals, hashCode, toString and copy.
     */
    internal var siteName: String? = null
    internal var clientUserSecret: String? = null
    internal var appIdentifier: String? = null
    internal var version: String? = null
    internal var tenantID: String? = null
    internal var userGUID: String? = null

}
