package com.branerix.analytics.models

import java.util.UUID

data class View (
    val name: String,
    var url: String = "_",
    var state: State,
    var items: ArrayList<ViewItem>? = null,
    var events: ArrayList<ViewEvent>? = null
){
    /**
     * Generated per instance and outside the constructor, so copy() gives a new guid and equals()
     * ignores it.
     */
    val pageGuid: String = UUID.randomUUID().toString()
    var tags: ArrayList<String> = arrayListOf("Android")

    fun addEndState(nonFocusTime: Int) {
        val timestamp = System.currentTimeMillis()
        // Elapsed whole seconds minus focus-lost seconds, e.g. 90000 ms elapsed with nonFocusTime
        // 30 gives 60.
        val diffMs: Int = ((timestamp - this.state.start.timestamp) / 1000).toInt() - nonFocusTime

        // the end state carries over the attributes of the start state
        this.state.end = End(diffMs).apply {
            // Left at its default if the start state has no attributes.
            this@View.state.start.attributes?.let { attributes = it }
        }
    }

}
