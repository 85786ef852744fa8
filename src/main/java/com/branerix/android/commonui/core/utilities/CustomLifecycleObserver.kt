/*
 * Holds a finished background result and hands it to the callback on the owner's next ON_START,
 * then unregisters itself so the result is delivered only once.
 */
package com.branerix.android.commonui.core.utilities

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import java.lang.ref.WeakReference

internal class CustomLifecycleObserver<T, Result>(private val result: Result,
                                                  private val ref: WeakReference<T>,
                                                  private val postExecute: (WeakReference<T>, Result) -> Unit) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        postExecute.invoke(ref, result)
        // The owner is read again from the weak reference; if it has been collected, no removal
        // happens.
        val lifecycleOwner = ref.get()
        if (lifecycleOwner is LifecycleOwner) {
            lifecycleOwner.lifecycle.removeObserver(this)
        }
    }

}
