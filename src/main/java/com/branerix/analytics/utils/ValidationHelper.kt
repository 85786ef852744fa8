/*
 * Checks that a non-empty string's length lies within two inclusive bounds by matching it against
 * a regex built from them.
 */
package com.branerix.analytics.utils

import java.util.regex.Pattern

internal object ValidationHelper {
    fun isStringLimitMatches(minValue: Int, maxValue: Int, value: String): Boolean {
        if (value.isEmpty()) return false
        val pattern = "^.{$minValue,$maxValue}$"
        return Pattern.compile(pattern).matcher(value).matches()
    }
}
