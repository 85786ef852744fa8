/*
 * Links a fixed session identifier to a replaceable user and token.
 */
package com.branerix.analytics.models

data class SessionAuth(
    val sessionGuid : String,
    var userGuid: String,
    var authToken: AuthToken
)
