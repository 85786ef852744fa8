/*
 * Static helpers for managed-device setup: detecting whether the app runs as a work profile owner,
 * turning a QR code's JSON into a Server entry, switching Crashlytics collection on or off, and
 * checking whether the managed configuration forbids custom servers.
 * isServerConfigurationUnavailable reads the restrictions through RestrictionManagerSingleton.
 * When custom servers are not allowed, it posts an alert on the UI thread that finishes the
 * activity once dismissed, and the static isDialogShown flag keeps repeated calls from stacking
 * alerts.
 */
package com.branerix.ln.nonconformancereporting.mdm;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.multipleservers.Server;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDMUtils {

    /**
     * Check Profile Owner for Work Profile Mode.
     */
    public static boolean isWorkProfileApp(Context context) {
        // Scans the active device admins and returns true at the first one whose package is a
        // profile owner. getActiveAdmins can return null when there are no admins, and the result
        // is then false.
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> compNames = dpm.getActiveAdmins();

        if (compNames != null) {
            for (ComponentName aCompName : compNames) {
                if (dpm.isProfileOwnerApp(aCompName.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Server parseJSONServerData(String qrCodeString) throws JSONException {

        // Each listed key is read with getString, so a missing key throws JSONException to the
        // caller; only the scope array is optional.
        JSONObject jsonObject = new JSONObject(qrCodeString);
        String clientId = jsonObject.getString("ci");
        String clientSecret = jsonObject.getString("cs");
        String ionGatewayURL = jsonObject.getString("iu");
        String serverURL = jsonObject.getString("pu");
        String authorizePath = jsonObject.getString("oa");
        String tokenPath = jsonObject.getString("ot");
        String revokePath = jsonObject.getString("or");
        String callbackURL = jsonObject.getString("ru");
        String tenantId = jsonObject.getString("ti");
        String environment = jsonObject.getString("ev");
        String qrVersion = jsonObject.getString("v");
        String serverName = jsonObject.getString("cn");

        // Without a scope array the default is "openid profile". With one, the entries are joined
        // by single spaces; for example, ["openid","email"] gives "openid email" once trim removes
        // the trailing space.
        String scope = "openid profile";
        if (jsonObject.has("sc")) {
            JSONArray jayScope = jsonObject.getJSONArray("sc");
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < jayScope.length(); j++) {
                sb.append(jayScope.getString(j));
                sb.append(" ");
            }
            scope = sb.toString().trim();
        }

        Server server = new Server();
        // The server name is set to the tenant id, while the parsed client name goes to
        // clientName.
        server.serverName = tenantId;
        server.serverURL = serverURL;
        server.oAuthURL = authorizePath;
        server.tenantId = tenantId;
        // Marked as a server supplied by MDM and not selected; the raw QR string is also kept on
        // the Server.
        server.mdmServer = true;
        server.selected = false;
        server.environmentVariable = environment;

        server.clientID = clientId;
        server.clientSecret = clientSecret;
        server.baseUrlIonGateway = ionGatewayURL;
        server.baseUrlAuthorization = serverURL;
        server.authorizationPath = authorizePath;
        server.tokenPath = tokenPath;
        server.revokePath = revokePath;
        server.callbackUrl = callbackURL;
        server.tenantId = tenantId;
        server.scopes = scope;
        server.qrAppAuthVersion = qrVersion;
        server.clientName = serverName;
        server.qrCodeString = qrCodeString;

        return server;
    }

    public static void enableCrashlytics(Context context) {
        // When analytics has not been set in the shared preferences, unsent crash reports are
        // deleted before collection is turned on, so reports queued before this point are not
        // sent.
        if (!SharedPrefs.getInstance(context).isAnalyticsSet()) {
            FirebaseCrashlytics.getInstance().deleteUnsentReports();
        }
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    public static void disableCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
    }

    private static boolean isDialogShown;

    public static boolean isServerConfigurationUnavailable(final Context context) {

        Bundle restrictionsBundle = RestrictionManagerSingleton.getInstance(context).getMdmConfiguration();
        // A null bundle means there is no managed configuration, so the method returns false.
        // Bundle.getBoolean defaults to false, so a missing key counts as custom servers not
        // allowed.
        if (restrictionsBundle != null && !restrictionsBundle.getBoolean(MDMConstants.ALLOW_CUSTOM_SERVER_LIST)) {
            if (!isDialogShown) {


                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    Utils.showAlert(context, context.getString(R.string.MDM), context.getString(R.string.server_config_unavailable), context.getString(R.string.ok), "", "", new BaseActivity.AlertDialogClickListener() {
                        @Override
                        public void onDialogButtonClick(String which) {
                            ((Activity) (context)).finish();
                            isDialogShown = false;

                            }
                        });
                    }
                });

                // Set right after the alert is posted, before it actually shows, so a second call
                // in the meantime does not post another one; the dialog's button clears the flag.
                isDialogShown = true;
            }
            // Returns true whenever custom servers are disallowed, whether or not an alert was
            // posted on this call.
            return true;
        }
        return false;

    }
}
