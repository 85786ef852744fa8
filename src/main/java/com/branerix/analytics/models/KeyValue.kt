package com.branerix.analytics.models

/**
 * One attribute of a session, state or event, e.g. a tracked parameter's name and value.
 */
data class KeyValue(
    val key: String,
    val value: String
)
