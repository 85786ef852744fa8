/*
 * Tracks app-wide state for the offline passcode lock and for managed configuration. Activity
 * callbacks count the activities that are started, and when that count reaches zero for an offline
 * user the shared IS_APP_BACKGROUND flag is set. The next activity start reads that flag together
 * with IS_SPLASH and TIMER_HAS_FINISHED to decide whether to restart TimerService with the user's
 * lock time. Process start and stop events apply managed configurations and register or unregister
 * the restriction-change receiver.
 */
package com.branerix.ln.nonconformancereporting.offline;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.branerix.ln.nonconformancereporting.AnalyticsService;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.mdm.MDMConfigReceiver;
import com.branerix.ln.nonconformancereporting.mdm.ManageConfigurations;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.reports.MainActivity;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.settings.passcode.TimerService;

import java.util.concurrent.TimeUnit;

public class NCApplication extends Application implements Application.ActivityLifecycleCallbacks,LifecycleObserver {

    private static final String TAG = "NCApplication";
    /**
     * Holds the most recently created or resumed activity, which getActivity returns; it is not
     * cleared when that activity is destroyed.
     */
    private Activity mActivity;
    /**
     * Created once and reused, so the same instance is registered on each foreground and
     * unregistered on each background.
     */
    private MDMConfigReceiver mdmConfigReceiver = new MDMConfigReceiver();
    public static boolean IS_APP_BACKGROUND;
    public static boolean IS_SPLASH = true;
    public static boolean TIMER_HAS_FINISHED;
    /**
     * Counts the activities currently started. Example: A starts (1), B starts (2), A stops (1), B
     * stops (0), and only then is the app treated as backgrounded.
     */
    private int activitiesStates = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        //App life cycle management
        this.registerActivityLifecycleCallbacks(this);

        //app foreground/background lifecycle management in mdm setups
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        AnalyticsService.getInstance().initAnalytics(this);
    }



    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // App in foreground
        new ManageConfigurations().manageConfigurations(this);
        // Registered on every process start and removed by onAppBackgrounded, so it only listens
        // while the app is visible.
        registerReceiver(mdmConfigReceiver, new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // App in background
        try {
            if(mdmConfigReceiver != null)
                unregisterReceiver(mdmConfigReceiver);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    /**
     * lockTime is a number of minutes as a decimal string. The timer is skipped only when a user
     * is logged in without a PIN; with no logged-in user it still starts. A non-numeric value
     * makes parseLong throw, which is logged, and no timer starts.
     */
    public void startTimer(String lockTime){
        try {
            UserData userData = XMLParser.getInstance(NCApplication.this).getCurrentLoggedInUser();
            if(userData!=null)
            if(userData.userPin==null)
                return;

            long lockTimer = Long.parseLong(lockTime);
            // Example: lockTime "5" gives 300000 ms, and "0" gives 0 ms.
            stopAndRestartService(TimeUnit.MINUTES.toMillis(lockTimer));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stops any running TimerService before starting it again, so the countdown restarts from tm
     * milliseconds, passed as the passcode_lock_time extra.
     */
    private void stopAndRestartService(long tm) {
        try {
            Intent serviceIntent = new Intent(this,TimerService.class);
            stopService(serviceIntent);

            serviceIntent.putExtra("passcode_lock_time", tm);
            startService(serviceIntent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onActivityResumed(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            activitiesStates=activitiesStates+1;
            Log.d(TAG, "onActivityStarted: count "+activitiesStates+" name "+activity.getComponentName());
            UserData userData = XMLParser.getInstance(NCApplication.this).getCurrentLoggedInUser();
            if (userData != null && userData.isOffline) {
                // Returning from the background: the splash state starts nothing, and a finished
                // timer restarts with zero minutes and clears TIMER_HAS_FINISHED. Otherwise the
                // timer restarts with the user's lock time, and a lock time of "0" starts it with
                // zero minutes whichever activity is shown.
                if (IS_APP_BACKGROUND) {
                    if(IS_SPLASH)
                        return;
                    if(TIMER_HAS_FINISHED) {
                        TIMER_HAS_FINISHED = false;
                        startTimer("0");
                        IS_APP_BACKGROUND = false;
                        return;
                    }
                    IS_APP_BACKGROUND = false;
                    if (activity instanceof MainActivity && userData.lockTime.equalsIgnoreCase("0")) {
                        startTimer("0");
                    } else if (!(activity instanceof MainActivity) && userData.lockTime.equalsIgnoreCase("0")) {
                        startTimer("0");
                    } else {
                        startTimer(userData.lockTime);
                    }
                } else {
                    // Moving between activities in the foreground restarts the timer only when a
                    // PIN exists and the lock time is set and not "0".
                    if(IS_SPLASH)
                        return;
                    if(userData.userPin==null)
                        return;
                    if (userData.lockTime == null || userData.lockTime.equalsIgnoreCase("0"))
                        return;
                    startTimer(userData.lockTime);
                }
            }else {
                // Without a logged-in offline user the background flag is dropped, so a later
                // start does not take the background branch.
                IS_APP_BACKGROUND = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            activitiesStates=activitiesStates-1;
            Log.d(TAG, "onActivityStopped: count "+activitiesStates+" name "+activity.getComponentName());
            UserData userData = XMLParser.getInstance(NCApplication.this).getCurrentLoggedInUser();
            if (userData != null && userData.isOffline) {
                // Only the stop that brings the count to zero marks the app as backgrounded.
                if(activitiesStates==0)
                    IS_APP_BACKGROUND = true;
            }else {
                IS_APP_BACKGROUND = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            UserData userData = XMLParser.getInstance(NCApplication.this).getCurrentLoggedInUser();
            if (userData == null) {
                return;
            }

            // Ends the whole process when MainActivity is destroyed for an offline user after the
            // splash state; when no user is logged in, the method has already returned and the
            // process stays alive.
            if (activity instanceof MainActivity && !IS_SPLASH && userData.isOffline) {
                Utils.trackLogThread("Killing the process");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
