/*
 * Holds token fields and a status code, each nullable and null by default.
 */
package com.branerix.analytics.models

data class AuthToken(
    var accessToken: String? = null,
    var tokenType: String? = null,
    var expiresIn: Long? = null,
    var refreshToken: String? = null,
    var statusCode: Int? = null
)
