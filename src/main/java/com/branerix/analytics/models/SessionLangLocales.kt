/*
 * One language entry: an identifier plus an integer weight defaulting to one.
 */
package com.branerix.analytics.models

data class SessionLangLocales(
    var id: String = "en-GB",
    val weight: Int = 1
)
