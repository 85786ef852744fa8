package com.branerix.android.commonui.core.utilities

/**
 * Used as a wrapper for data that is exposed via a LiveData that represents an event.
 */
class CUIEvent<out T>(private val data: T) {
    /**
     * Not synchronized; the event should be consumed from one thread, such as the main thread
     * LiveData uses.
     */
    private var eventHandled = false

    /**
     * Returns the data even after it was handled, without marking it.
     */
    fun peekData() :T = data

    /**
     * Returns the content and prevents its use again.
     */
    val dataIfNotHandled: T? get() {
        return if (eventHandled)
            null
        else {
            eventHandled = true
            data
        }
    }
}
