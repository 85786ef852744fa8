/*
 * Tracks whether the user picked a target in a share chooser, holding one status for the whole
 * process.
 */
package com.branerix.android.commonui.serversettings.sharing

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * A [BroadcastReceiver]. It will be used in conjunction with [Intent.createChooser] to detect whether the
 * user has cancelled the sharing to apps, eg if they didn't complete sharing the generated QR Codes
 * to another app.
 */
class CUIServerSharingBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        IntentChooserTracker.onResultReceived()
    }

    enum class Status {
        IDLE, CANCELLED, SUCCEEDED
    }

    object IntentChooserTracker {
        /**
         * Shared by every chooser, so a new chooser overwrites a status that has not been read
         * yet.
         */
        private var status = Status.IDLE

        /**
         * Read-once: returns the current status and resets it to IDLE, so a second call with no
         * new chooser gives IDLE.
         */
        fun getStatus(): Status {
            val currentStatus = status
            status = Status.IDLE
            return currentStatus
        }

        fun createChooser(intent: Intent, shareMessage: String, context: Context): Intent {
            // We're assuming user will cancel from the apps droplist
            status = Status.CANCELLED
            // Upon choosing an app, this receiver should get notified
            val receiver = PendingIntent.getBroadcast(
                context,
                55,
                Intent(context, CUIServerSharingBroadcastReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            return Intent.createChooser(intent, shareMessage, receiver.intentSender)
        }

        fun onResultReceived() {
            status = Status.SUCCEEDED
        }
    }
}
