/*
 * Start marker, committing by default, with creation time; attributes stay null unless assigned.
 */
package com.branerix.analytics.models

data class Start(
    var commit : Boolean = true,
    val timestamp: Long = System.currentTimeMillis()) {
    var attributes: ArrayList<KeyValue>? = null
}
