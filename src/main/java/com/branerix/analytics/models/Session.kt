/*
 * Tenant session record; timestamp defaults to construction time in milliseconds.
 */
package com.branerix.analytics.models

data class Session(
    var tenantId : String,
    var client : String = "InforGo",
    var settings : SessionSettings = SessionSettings(),
    var timestamp: Long = System.currentTimeMillis() ) {
    /**
     * Declared in the body, so data-class equals, hashCode and copy ignore it.
     */
    var attributes = ArrayList<KeyValue>()
}
