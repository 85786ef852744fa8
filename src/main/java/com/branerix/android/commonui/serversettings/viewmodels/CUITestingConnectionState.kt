package com.branerix.android.commonui.serversettings.viewmodels

/**
 * Each test of the connection is expected to move from READY through TESTING to SUCCEEDED or
 * FAILED.
 */
enum class CUITestingConnectionState {
    /**
     * Before connection testing
     */
    READY,
    /**
     * While testing connection
     */
    TESTING,
    /**
     * After testing connection if everything succeeded
     */
    SUCCEEDED,
    /**
     * After testing connection if something failed
     */
    FAILED
}
