/*
 * Infers that the whole app went to the background from activity lifecycle callbacks, and notifies
 * the registered listeners. A stop that follows a pause schedules a delayed check. A start that
 * comes before the check fires cancels it, so moving between activities is not reported. The next
 * start after a confirmed background reports how long the app was away.
 */
package com.branerix.android.commonui.core.utilities

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock

class CUIAppInBackgroundDetector : Application.ActivityLifecycleCallbacks {

    private var mActivityPaused = false
    private var mAppInBackgroundSince = 0L
    private val mBackgroundHandler = Handler()

    private val mBackgroundRunnable: Runnable = Runnable {
        if (!mAppIsInBackground && mActivityPaused) {
            mAppIsInBackground = true
            // Backdates by the delay so the duration counts from the stop. For example: stop at
            // 1000 ms, check at 1500 ms, since set to 1000, start at 4000 ms, duration reported as
            // 3000 ms.
            mAppInBackgroundSince = SystemClock.elapsedRealtime() - CHECK_DELAY_MILLIS

            mListeners.forEach { it.onAppInBackground() }
        }
    }

    companion object {
        private const val CHECK_DELAY_MILLIS = 500L

        /**
         * Kept in the companion, so every detector instance shares these flags.
         */
        var mAppMightBeInBackground = false
            private set

        var mAppIsInBackground = false
            private set
    }

    private val mListeners = HashSet<CUIIAppInBackgroundListener>()

    override fun onActivityPaused(activity: Activity?) {
        mActivityPaused = true
    }

    override fun onActivityResumed(activity: Activity?) {
        mActivityPaused = false
    }

    override fun onActivityStopped(activity: Activity?) {
        if (!mAppIsInBackground && mActivityPaused) {
            mAppMightBeInBackground = true
            mBackgroundHandler.postDelayed(mBackgroundRunnable, CHECK_DELAY_MILLIS)
        }
    }

    override fun onActivityStarted(activity: Activity?) {
        mAppMightBeInBackground = false

        // Cancels a pending check, so the stop of one activity followed by the start of another
        // reports nothing.
        mBackgroundHandler.removeCallbacks(mBackgroundRunnable)

        if (mAppIsInBackground) {
            mAppIsInBackground = false
            val backgroundDuration =
                SystemClock.elapsedRealtime() - mAppInBackgroundSince

            mListeners.forEach { it.onAppInForeground(activity!!, backgroundDuration) }
        }
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
    }

    fun registerListener(listener: CUIIAppInBackgroundListener): Boolean {
        return mListeners.add(listener)
    }

    fun unregisterListener(listener: CUIIAppInBackgroundListener): Boolean {
        return mListeners.remove(listener)
    }

    interface CUIIAppInBackgroundListener {
        fun onAppInForeground(currentActivity: Activity, appInBackgroundMillis: Long)
        fun onAppInBackground()
    }
}
