/*
 * Pairs a required start with an end that stays null until set.
 */
package com.branerix.analytics.models

data class State(
    var start: Start,
    var end: End? = null) {
}
