/*
 * Ties user and session identifiers and a session to replaceable streams.
 */
package com.branerix.analytics.models

data class UserSession(
    val userGuid: String,
    val sessionGuid: String,
    val session: Session,
    var streams: Streams
)
