/*
 * Describes an application and its State; addEndState closes that state by attaching an End with
 * the focus duration.
 */
package com.branerix.analytics.models

import com.branerix.analytics.extensions.makeOneIfNegative

data class Application(
    val name: String,
    var identifier: String,
    val version: String,
    var state: State,
    var hostname: String = "_",
) {
    var tags: ArrayList<String> = arrayListOf("Android")

    fun addEndState(nonFocusTime: Int){
        // Elapsed whole seconds minus nonFocusTime, then passed through makeOneIfNegative; e.g. 90
        // s since start and 30 non-focus seconds give 60.
        val focusDuration = (((System.currentTimeMillis() - state.start.timestamp) / 1000).toInt() - nonFocusTime).makeOneIfNegative()
        state.end = End(focusDuration = focusDuration)
    }
}
