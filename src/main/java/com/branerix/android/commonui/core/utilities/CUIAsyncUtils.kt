package com.branerix.android.commonui.core.utilities

import android.app.Activity
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

/**
 * Convenient function to execute an asynchronous task with weak reference of this element.
 * Some actions will be performed on the UI thread.
 *
 * @param doInBackground the action that must be made on a background thread. A weak reference
 * of this element is provided as argument and the result of the action
 * can be passed to the post execution action with the generic Result.
 * @param postExecute the post execution action that will be made. The weak reference of this
 * element is provided and the result of doInBackground.
 */
fun <T, Result> T.async(
    doInBackground: (WeakReference<T>) -> Result,
    postExecute: ((WeakReference<T>, Result) -> Unit)? = null
) {
    // The task holds only a weak reference, so the receiver can be collected while work runs;
    // callers must handle a cleared reference.
    val asyncTask = CustomAsyncTask(WeakReference(this), doInBackground, postExecute)
    asyncTask.execute()
}

/**
 * Checks if an activity or fragment is finishing or is added to an activity.
 * These verifications are made mainly before executing a UI action asynchronously.
 * If an activity or a fragment is not added to a correct state and that we're trying to
 * perform UI action, we will get illegal states as they will lead to crashes.
 * @param activityOrFragment the activity or fragment we want to check
 */
internal fun isInCorrectState(activityOrFragment: Any?): Boolean {
    // Null, including a cleared weak reference, is never a correct state.
    if (activityOrFragment != null) {
        if (activityOrFragment is Activity) {
            return !activityOrFragment.isFinishing
        } else if (activityOrFragment is Fragment) {
            return activityOrFragment.isAdded
        } else if (activityOrFragment is android.app.Fragment) {
            return activityOrFragment.isAdded
        }
        // Any other type has no lifecycle to check and is treated as ready.
        return true
    }
    return false
}
