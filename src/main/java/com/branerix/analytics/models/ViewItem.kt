/*
 * Records a typed, named view item stamped at creation and tagged "Android" by default.
 */
package com.branerix.analytics.models

data class ViewItem (
    val type: String,
    val name: String,
    val timestamp: Long = System.currentTimeMillis()
){
    var tags: ArrayList<String> = arrayListOf("Android")
    var attributes: ArrayList<KeyValue>? = null
}
