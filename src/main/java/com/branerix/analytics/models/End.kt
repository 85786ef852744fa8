/*
 * Marks a state's end with its focus duration and epoch-millisecond timestamp.
 */
package com.branerix.analytics.models

data class End(
    val focusDuration: Int,
    val timestamp: Long = System.currentTimeMillis()
) {
    var attributes: ArrayList<KeyValue>? = null
}
