package com.branerix.android.commonui.core.utilities

import androidx.lifecycle.Observer

/**
 * An [Observer] for [CUIEvent]s, simplifying the pattern of checking if the [CUIEvent]'s content has
 * already been handled.
 *
 * [onUnhandledEventListener] is *only* called if the [CUIEvent]'s contents has not been handled.
 */
class CUIEventObserver<T>(private val onUnhandledEventListener: (T) -> Unit) : Observer<CUIEvent<T>> {
    override fun onChanged(t: CUIEvent<T>?) {
        // A null event and an already handled event are both ignored, and a null payload never
        // reaches the listener.
        t?.dataIfNotHandled?.let(onUnhandledEventListener)
    }
}
