/*
 * Pairs user and tenant; attributes sit outside data-class equality and copying.
 */
package com.branerix.analytics.models

data class SessionInfo(
    var userGuid: String,
    var tenantId: String) {
    var attributes = ArrayList<KeyValue>()
}
