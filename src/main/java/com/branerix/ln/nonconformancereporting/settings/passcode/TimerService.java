/*
 * Started service that counts down the offline passcode lock period and, when it runs out, opens
 * TimerPasscodeLockActivity for an offline user who has a PIN. Each start command replaces the
 * running countdown with one of the passed length, and onDestroy cancels it. If the app is in the
 * background when time runs out, it only sets NCApplication.TIMER_HAS_FINISHED and leaves the lock
 * to code that reads that flag.
 */
package com.branerix.ln.nonconformancereporting.settings.passcode;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.offline.NCApplication;
import com.branerix.ln.nonconformancereporting.reports.UserData;

public class TimerService extends Service {

    private static final String TAG = "TimerService";

    private CountDownTimerThread thread;

    @Override
    public void onCreate() {
        super.onCreate();

        Utils.trackLogThread("Timer Service  Created: ");

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        try {

            // The length is in milliseconds. A missing extra yields -1, and CountDownTimer
            // finishes a non-positive length at once, so onFinish runs right after start. A null
            // intent, such as a sticky restart can deliver, throws here and is caught, leaving no
            // timer.
            long timerMs = intent.getLongExtra("passcode_lock_time", -1L);

            // Every start command cancels the previous timer before creating a new one, so only
            // the latest remains to be cancelled in onDestroy.
            if (thread != null)
                thread.cancel();
            thread = new CountDownTimerThread(timerMs, 1000);
            thread.start();
            Utils.trackLogThread("onStartCommand: " + timerMs);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        if (thread != null)
            thread.cancel();

        Utils.trackLogThread("onDestroy: ");

        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class CountDownTimerThread extends CountDownTimer {

        private CountDownTimerThread(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Logs the whole seconds left, e.g. 65,400 ms logs 65.
            Utils.trackLogThread("Ticks " + (millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {

            /*
                start the lock activity only when the app is in the foreground,
                otherwise just remember that the timer has finished
             */

            if (NCApplication.IS_APP_BACKGROUND) {
                NCApplication.TIMER_HAS_FINISHED = true;
                return;
            }

            UserData userData = XMLParser.getInstance(TimerService.this).getCurrentLoggedInUser();

            if (userData.isOffline && (userData.userPin != null)) {
                Intent intent = new Intent(getApplicationContext(), TimerPasscodeLockActivity.class);
                // A service is not an activity context, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK; the service itself keeps running afterwards.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);


            } else {
                // Without an offline user with a PIN there is nothing to lock, so the service ends
                // itself.
                stopSelf();
            }

        }
    }
}
