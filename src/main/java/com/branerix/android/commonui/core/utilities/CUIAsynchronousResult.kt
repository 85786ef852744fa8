package com.branerix.android.commonui.core.utilities

/**
 * Represents a result of an asynchronous task. Either a successful result or an error
 * explanation is held, created through the matching constructor.
 * @property result the result presented to the user. If this result is present the task succeeded.
 * @property error the error explanation. If this explanation is present the task failed.
 */
class CUIAsynchronousResultKt<T> private constructor(
    val result: T?,
    val error: String?
) {
    /**
     * Each public constructor sets exactly one of result or error, so a null error means success.
     */
    constructor(result: T) : this(result, null)
    constructor(error: String) : this(null, error)
}
