/*
 * Records a named view event, by default a Click stamped with its creation time.
 */
package com.branerix.analytics.models

data class ViewEvent (
    val name: String,
    val type: String = "Click",
    val timestamp: Long = System.currentTimeMillis()
){
    var tags: ArrayList<String> = arrayListOf("Android")
    var attributes: ArrayList<KeyValue>? = null
}
