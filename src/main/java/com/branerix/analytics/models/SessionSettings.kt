/*
 * Nullable library name and version, plus untyped locale and language map lists.
 */
package com.branerix.analytics.models

data class SessionSettings(
    var yggdrasilLibrary: String? = "ANDROID",
    var yggdrasilVersion: String? = "1.0.14"
) {
    var locales = ArrayList<HashMap<String, Any>>()
    var languages = ArrayList<HashMap<String, Any>>()
}
