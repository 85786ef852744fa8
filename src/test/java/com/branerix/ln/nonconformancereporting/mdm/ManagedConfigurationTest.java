/*
 * Checks how the app applies managed configuration read from the RestrictionsManager: managed
 * servers replacing custom ones, forced analytics, sign-out of a user on a server that is no
 * longer allowed, and the root check on the splash screen. Restrictions are set on Robolectric's
 * RestrictionsManager shadow. They take effect only when the app is told to read them again,
 * either through the foreground event in comesToForeground or through the restrictions-changed
 * broadcast in restrictionsChanged. Results are read back from the app's Servers table, from
 * SharedPrefs, and from the views and dialogs on screen.
 */
package com.branerix.ln.nonconformancereporting.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branerix.ln.nonconformancereporting.AppTestSupport;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.multipleservers.Server;
import com.branerix.ln.nonconformancereporting.multipleservers.SettingsUtil;
import com.branerix.ln.nonconformancereporting.offline.NCApplication;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.offline.TableQuery;
import com.branerix.ln.nonconformancereporting.reports.SplashActivity;
import com.branerix.ln.nonconformancereporting.settings.SettingsActivity;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Managed configuration from the restrictions manager, applied on a restrictions change. */
@RunWith(RobolectricTestRunner.class)
public class ManagedConfigurationTest {
    @Before
    public void freshProcess() {
        AppTestSupport.freshProcess();
    }

    @After
    public void settle() {
        AppTestSupport.settle();
    }

    @Test
    public void managedServersReplaceCustomOnesForceAnalyticsAndSignOut() {
        Application app = RuntimeEnvironment.getApplication();
        // The user has a saved custom server, also stored as a row of the Servers table, and is
        // signed in on it.
        AppTestSupport.saveServer(app);
        NCDBOperations.getInstance(app).saveServerDetails(SettingsUtil.getServerFromPreferences(app));
        AppTestSupport.signIn();
        // A signed-in user has a company; without one Settings would first ask the server for it.
        SharedPrefs.getInstance(app).setCompanyCode("0100");
        SharedPrefs.getInstance(app).setCompanyDesc("Stand-in Manufacturing");
        // Settings is already open when the restrictions apply, so its analytics switch has to
        // update in place.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        Bundle restrictions = new Bundle();
        // The managed server entry holds the server's config JSON, the same text a server is
        // parsed from elsewhere.
        restrictions.putString("Managed Server 1", AppTestSupport.server().configJson());
        restrictions.putBoolean("Allow Custom Server List", false);
        restrictions.putBoolean("Force Analytics", true);
        setRestrictions(app, restrictions);
        // Nothing reads the new restrictions until the app comes to the foreground.
        comesToForeground(app);

        List<Server> servers = servers(app);
        // With custom servers disallowed, the one saved custom server is gone and only the managed
        // one remains.
        assertEquals(1, servers.size());
        assertTrue(servers.get(0).isMDMServer());
        assertTrue(SharedPrefs.getInstance(app).isMDMServer());
        assertTrue(SharedPrefs.getInstance(app).isForceAnalyticsSet());
        assertTrue(SharedPrefs.getInstance(app).isAnalyticsSet());
        Switch analytics = settings.findViewById(R.id.settings_switch_analytics);
        assertTrue(analytics.isChecked());
        // Forced analytics turns analytics on and disables the switch, so the user cannot turn it
        // off.
        assertFalse(analytics.isEnabled());

        // The signed-in user was on a custom server that is no longer allowed: signed out.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mdm_config_change),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Confirming the alert signs the user out: Settings starts SplashActivity and the access
        // token is cleared.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(LoginSession.getInstance().getAccessToken().isEmpty());

        // The managed server is withdrawn: it leaves the list.
        Bundle withdrawn = new Bundle();
        withdrawn.putBoolean("Allow Custom Server List", true);
        // The new bundle has no managed server entry, so the managed row is removed; the custom
        // server dropped earlier does not come back, which leaves the table empty.
        restrictionsChanged(app, withdrawn);
        assertTrue(servers(app).isEmpty());
    }

    @Test
    public void deviceCheckOnARootedDeviceBlocksSplash() {
        // Build.TAGS is set so that the device check below reports the device as rooted.
        ShadowBuild.setTags("test-keys");
        Application app = RuntimeEnvironment.getApplication();
        Bundle restrictions = new Bundle();
        restrictions.putBoolean("Perform Device Check", true);
        setRestrictions(app, restrictions);
        // The splash is created and started but resumed only after the restrictions are read on
        // foregrounding, so on resume it acts on the device check result.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start();
        comesToForeground(app);
        splash.resume();
        assertTrue(MDMConstants.ROOTED);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rootAlert),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The root alert stays showing, which blocks the splash screen.
        assertTrue(alert.isShowing());
    }

    /** Sets the app restrictions as the device policy does. */
    private static void setRestrictions(Application app, Bundle restrictions) {
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
    }

    /**
     * The process lifecycle's ON_START, which androidx.startup's provider wires up on a device; Robolectric
     * starts no content providers, so the test delivers the event.
     */
    private static void comesToForeground(Application app) {
        ((NCApplication) app).onAppForegrounded();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The system's broadcast after the device policy changed the restrictions, delivered to the receivers that
     * the app registered, with the registering context as a device passes it (Robolectric passes the base context).
     */
    private static void restrictionsChanged(Application app, Bundle restrictions) {
        setRestrictions(app, restrictions);
        Intent changed = new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
        // Exactly one registered receiver must handle the action: none would mean the change is
        // never applied, and two would apply it twice, and either count fails the assert.
        int delivered = 0;
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.getIntentFilter().hasAction(changed.getAction())) {
                registered.getBroadcastReceiver().onReceive(app, changed);
                delivered++;
            }
        }
        assertEquals(1, delivered);
        // Idling runs the work that the receiver posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static List<Server> servers(Application app) {
        // The handler answers on the main looper, so the list is passed out through this holder,
        // which both the anonymous handler and the waitFor lambda can reach.
        List<List<Server>> result = new ArrayList<>();
        TableQuery query = new TableQuery();
        query.tableName = "Servers";
        // getResults answers by sending this handler a Message whose obj is the table's rows as a
        // list of Server.
        query.optionalObject = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result.add((List<Server>) msg.obj);
            }
        };
        NCDBOperations.getInstance(app).getResults(query);
        AppTestSupport.waitFor(() -> !result.isEmpty());
        // Only the first answer is used.
        return result.get(0);
    }
}
