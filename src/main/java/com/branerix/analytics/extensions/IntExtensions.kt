package com.branerix.analytics.extensions

/**
 * Negatives become one; zero and positives stay as they are.
 */
fun Int.makeOneIfNegative(): Int = if (this < 0) 1 else this
