/*
 * Records a named event with its source, creation time in epoch milliseconds, tags and optional
 * attributes.
 */
package com.branerix.analytics.models

data class ApplicationEvent(
    val name: String,
    var source: String,
    var timestamp: Long = System.currentTimeMillis()
) {
    var tags: ArrayList<String> = arrayListOf("Android")
    var attributes: ArrayList<KeyValue>? = null
}
