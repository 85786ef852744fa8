/*
 * A pair whose two values can both be reassigned in place.
 */
package com.branerix.analytics.models

data class MutablePair<A, B>(var first: A, var second: B)
