/*
 * Runs the given function on a background thread against a weak reference, then passes its result
 * to the optional callback on the main thread, deferring delivery through CustomLifecycleObserver
 * when a LifecycleOwner target has not yet started.
 */
package com.branerix.android.commonui.core.utilities

import android.os.AsyncTask

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import java.lang.ref.WeakReference

internal class CustomAsyncTask<T, Result>(private val ref: WeakReference<T>,
                                          private val doInBackground: (WeakReference<T>) -> Result,
                                          private val postExecute: ((WeakReference<T>, Result) -> Unit)? = null) : AsyncTask<Void, Void, Result>() {

    override fun doInBackground(vararg params: Void?): Result {
        return doInBackground.invoke(ref)
    }

    override fun onPostExecute(result: Result) {
        postExecute?.let {
            val context = ref.get()
            if (context is LifecycleOwner) {
                val lifecycleOwner = context as LifecycleOwner
                // STARTED or RESUMED delivers at once; an earlier state waits for the next
                // ON_START.
                if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    it.invoke(ref, result)
                } else {
                    lifecycleOwner.lifecycle.addObserver(CustomLifecycleObserver(result, ref, it))
                }
            } else {
                // Other targets, including null after the referent is collected, get the result
                // only if isInCorrectState accepts them; otherwise it is dropped.
                if (isInCorrectState(context)) {
                    it.invoke(ref, result)
                }
            }
        }
    }
}
