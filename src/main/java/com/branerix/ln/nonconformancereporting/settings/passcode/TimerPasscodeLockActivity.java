/*
 * Lock screen that TimerService opens when the offline passcode period ends. It reads the current
 * user and shows a PinScreenDialog tagged "offline_switch", built from that user's PIN
 * configuration; closeAppIfCancelled ends the whole app.
 */
package com.branerix.ln.nonconformancereporting.settings.passcode;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;
import com.branerix.ln.nonconformancereporting.reports.UserData;

public class TimerPasscodeLockActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.trackLogThread(" TimerPasscodeLock Activity Created ");

        try {
            UserData userData = XMLParser.getInstance(this).getCurrentLoggedInUser();
            PinScreenDialog.showFragment(new PinScreenDialog("offline_switch"), PasscodeHelper.getCurrentPinConfiguration(userData), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void closeAppIfCancelled() {
        try {
            // finishAffinity closes this activity and those below it in the task with the same
            // affinity; killing the process afterwards also stops its services and timers.
            finishAffinity();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
