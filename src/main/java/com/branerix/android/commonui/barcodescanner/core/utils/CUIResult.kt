package com.branerix.android.commonui.barcodescanner.core.utils

/**
 * Represents either an error or a successful result.
 */
class CUIResult<R> {

    constructor(data: R) {
        this.data = data
        error = null
    }

    /**
     * Exactly one of data or error is non-null, depending on which constructor built the result.
     */
    constructor(error: String) {
        data = null
        this.error = error
    }

    val data: R?
    val error: String?
}
