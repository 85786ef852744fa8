/*
 * Runs the sign-in screen. The login button goes straight to MainActivity when offline mode is on.
 * Otherwise, with a network, it checks work-profile restrictions and saved server settings, then
 * starts browser sign-on through AuthenticationManager. The settings and SDK configuration screens
 * are started for a result, and onActivityResult resumes the login path when they return OK. The
 * sign-on response comes back as intent data in onCreate or onNewIntent and is exchanged for
 * tokens. The listener callbacks then store the tokens in LoginSession and open MainActivity, or
 * finish this activity when private-mode sign-on fails or is cancelled.
 */
package com.branerix.ln.nonconformancereporting.reports;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.branerix.authentication.AuthenticationManager;
import com.branerix.authentication.listeners.AuthenticationListener;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.mdm.MDMConstants;
import com.branerix.ln.nonconformancereporting.mdm.MDMUtils;
import com.branerix.ln.nonconformancereporting.mdm.RestrictionManagerSingleton;
import com.branerix.ln.nonconformancereporting.multipleservers.ServerSettingsActivity;
import com.branerix.ln.nonconformancereporting.offline.NCApplication;
import com.branerix.ln.nonconformancereporting.qrbarcodescan.SdkConfigurationActivity;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.util.Arrays;

public class SplashActivity extends BaseActivity implements View.OnClickListener, AuthenticationListener {

    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_login);
        try {
            // A non-null data string means the activity was launched by the sign-on redirect, so
            // the shared manager is configured from stored settings before the response is
            // exchanged for tokens.
            if (getIntent().getDataString() != null) {
                AuthenticationManager authenticationManager = AuthenticationManager.getInstance(this);
                configureAuthenticationManager(authenticationManager);
                authenticationManager.getAccessTokenFromSignOnResponse(this, getIntent().getDataString(), this);
            }
            Utils.trackLogThread("Splash Activity Created ");
            // Masking keeps only the night-mode bits of the UI mode, so Utils.currentNightMode
            // holds UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED.
            Utils.currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            NCApplication.IS_SPLASH = true;
            findViewById(R.id.splash_login_button).setOnClickListener(this);
            AppCompatButton splashSetting = findViewById(R.id.splash_setting_button);
            splashSetting.setOnClickListener(this);
            // Offline mode logs in without contacting a server (see onLoginButtonClick), so the
            // server settings button is hidden.
            if (SharedPrefs.getInstance(this).isOfflineEnabled()) {
                splashSetting.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button ends the process, so the user has no way
     * past this screen on a flagged device.
     */
    private void showRootAlert() {
        Utils.trackLogThread("Enter show Root Alert");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.warning);
        alertDialog.setMessage(R.string.rootAlert);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
            System.exit(0);
            dialog.dismiss();
        });
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ROOTED is a Boolean, so the null check avoids an unboxing NullPointerException; the
        // check runs on every resume, so the alert comes back each time the screen is shown.
        if (MDMConstants.ROOTED != null && MDMConstants.ROOTED) {
            showRootAlert();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.splash_login_button:
                    onLoginButtonClick();
                    break;
                case R.id.splash_setting_button:
                    Utils.trackLogThread("Clicked settings");
                    Intent serverIntent = new Intent(this, ServerSettingsActivity.class);
                    // Request code 119 lets onActivityResult rerun the whole login click path once
                    // the settings screen returns RESULT_OK.
                    startActivityForResult(serverIntent, 119);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoginButtonClick() {
        Utils.trackLogThread("clicked login ");
        // Offline mode skips authentication entirely: a message with what = 4 is stored in
        // LoginSession and MainActivity opens at once, so onAuthenticationCompletedSuccessfully
        // never runs on this path.
        if (SharedPrefs.getInstance(this).isOfflineEnabled()) {
            Message msg = Message.obtain();
            msg.what = 4;
            LoginSession.getInstance().setMessageForEventHandling(msg);
            launchMain();
        } else if (Utils.isNetworkAvailable(this)) {
            startSession();
        } else {
            // Without offline mode or a network the user stays on the splash screen and can press
            // login again.
            Toast.makeText(this, getString(R.string.networkConnectionError), Toast.LENGTH_SHORT).show();
        }
    }

    private void startSession() {
        // In a managed work profile whose MDM bundle disallows a custom server list, the user may
        // not enter server settings. If none are saved, an alert is shown and login stops instead
        // of opening SdkConfigurationActivity. A bundle without the key counts as disallowed,
        // because getBoolean returns false.
        if (MDMUtils.isWorkProfileApp(this)) {
            Bundle bundle = RestrictionManagerSingleton.getInstance(this).getMdmConfiguration();
            if (bundle != null && !bundle.getBoolean("Allow Custom Server List")) {
                boolean shouldShowCustomURLPage = !SharedPrefs.getInstance(this).isSharedPreferencesSaved();
                if (shouldShowCustomURLPage) {
                    Utils.showAlert(this, getString(R.string.MDM),
                            getString(R.string.server_config_unavailable), getString(R.string.ok),
                            "", "", null);
                    return;
                }
            }
        }

        try {
            // Without saved settings, SdkConfigurationActivity opens with request code 102. On
            // RESULT_OK, onActivityResult calls startSession again, which reaches
            // initiateAuthentication once the settings are saved.
            boolean shouldShowCustomURLPage = !SharedPrefs.getInstance(this).isSharedPreferencesSaved();
            Intent intent;
            if (shouldShowCustomURLPage) {
                intent = new Intent(this, SdkConfigurationActivity.class);
                startActivityForResult(intent, 102);
            } else {
                initiateAuthentication();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Uses the "is_private" intent extra to choose private or public browser authentication.
    private void initiateAuthentication() {
        Utils.trackLogThread("authentication initiated    ");
        try {
            if (getIntent().hasExtra("is_private")) {
                callBrowser(getIntent().getBooleanExtra("is_private", false));
            } else {
                callBrowser(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The shared manager is reconfigured from stored settings and given the private-mode flag and
     * the app's primary colour for the browser toolbar, then sign-on starts with this activity as
     * listener. The result arrives later through the redirect intent and the callbacks below.
     */
    private void callBrowser(boolean isPrivate) {
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance(this);
        configureAuthenticationManager(authenticationManager);
        authenticationManager.setPrivateModeAuthentication(this, isPrivate);
        authenticationManager.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        authenticationManager.initiateAuthentication(this, this);
    }

    /**
     * Reads the client and endpoint settings from SharedPrefs and pushes them into the manager,
     * and records in RequestProperties whether the authorization base URL is a multi-tenant
     * environment. Exceptions are printed and swallowed, so a failure can leave the manager partly
     * configured while the caller carries on.
     */
    public void configureAuthenticationManager(AuthenticationManager authenticationManager) {
        try {
            SharedPrefs prefs = SharedPrefs.getInstance(this);
            String clientID = prefs.getClientID();
            String clientSecret = prefs.getClientSecret();
            String baseURLAuthorization = prefs.getBaseURLAuthorization();
            String authorizationPath = prefs.getAuthorizationPath();
            String tokenPath = prefs.getTokenPath();
            String revokePath = prefs.getRevokePath();
            String callBackURL = prefs.getCallBackURL();
            String tenantId = prefs.getTenantId();
            String qrAppAuthVersion = prefs.getQrAppAuthVersion();
            String scopes = prefs.getScopes();

            boolean isCloudSuiteMTEnv = authenticationManager.isCloudSuiteEditionMultiTenantEnvironment(baseURLAuthorization);
            RequestProperties.setCloudSuiteMTEnv(isCloudSuiteMTEnv);
            String[] scopesArray = null;
            // Scopes are stored space-separated, so "openid profile" becomes ["openid",
            // "profile"]. An empty string leaves scopesArray null rather than an array holding one
            // empty element.
            if (!scopes.isEmpty()) {
                scopesArray = scopes.split(" ");
                Utils.trackLogThread("scopesArray - " + Arrays.toString(scopesArray));
            }

            // Only the client secret is masked in this log line; the other settings are logged as
            // stored.
            Utils.trackLogThread("\nClientID - " + clientID + "\nclientSecret - ****" + "\n" +
                    "baseURL_authorization - " + baseURLAuthorization + "\n authorizationPath - " +
                    authorizationPath + "\n tokenPath - " + tokenPath + "\n revokePath - " + revokePath +
                    "\n callbackURL - " + callBackURL + "\n tenantid -  " + tenantId + "\n qrAppAuthVersion - "
                    + qrAppAuthVersion + "\nscopesArray - " + Arrays.toString(scopesArray));
            //configuration of authentication manager
            authenticationManager.setDebuggable(false);
            authenticationManager.configureAuthenticationManager(this, baseURLAuthorization, clientID, callBackURL, tenantId,
                    scopesArray, clientSecret, qrAppAuthVersion);
            authenticationManager.setAuthorizationEndPoints(this, tokenPath, authorizationPath, revokePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Both request codes continue only on RESULT_OK, so a cancelled screen leaves the user
            // on the splash. Code 102 resumes startSession, and 119 repeats the full click path,
            // including the offline check.
            if (requestCode == 102) {
                if (resultCode == RESULT_OK) {
                    startSession();
                }
            } else if (requestCode == 119) {
                if (resultCode == RESULT_OK) {
                    onLoginButtonClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only whether the data is present is logged, not the sign-on response itself.
        Utils.trackLogThread("data string    - " + (intent.getDataString() != null ? "present" : "null"));
        try {// the sign-on response arrives as the intent data
            if (intent.getDataString() != null) {
                AuthenticationManager authenticationManager = AuthenticationManager.getInstance(this);
                configureAuthenticationManager(authenticationManager);//configured auth manager again
                authenticationManager.getAccessTokenFromSignOnResponse(this, intent.getDataString(), this);
                // exchanges the sign-on response for tokens; the result comes back through the listener callbacks
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAuthenticationCompletedSuccessfully(Context context,
                                                      final String accessToken, final String refreshToken, final String idToken) {
        try {
            /*when the authentication completes successfully, we are storing the access Token, refreshToken, idToken
            in the login session and opening the main screen*/
            Utils.trackLogThread("Successfully Authenticated");
            LoginSession loginSession = LoginSession.getInstance();
            loginSession.setSessionTokens(accessToken, refreshToken, idToken);
            // A message that is already pending is not overwritten; only when none exists is one
            // with what = 5 stored before opening the main screen.
            if (loginSession.getMessageForEventHandling() == null) {
                Message msg = Message.obtain();
                msg.what = 5;
                loginSession.setMessageForEventHandling(msg);
            }
            launchMain();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishing right after starting MainActivity removes the splash from the back stack, so Back
     * from the main screen does not return here.
     */
    private void launchMain() {
        try {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAuthenticationFailedWithError(Context context, String authFailedMessage) {
        try {
            Utils.trackLogThread("AuthenticationFailed" + authFailedMessage);
            AuthenticationManager authenticationManager = AuthenticationManager.getInstance(this);
            if (authenticationManager.isPrivateModeAuthentication(this)) {//if the authentication is private browser enabled, then auth fails we are finishing the activity
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onAuthenticationCancelled(Context context) {
        try {
            Utils.trackLogThread("AuthenticationCancelled");
            AuthenticationManager authenticationManager = AuthenticationManager.getInstance(this);
            if (authenticationManager.isPrivateModeAuthentication(this)) {//if the authentication is private browser enabled, then on cancel we are finishing the activity
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAuthenticationCancelled(Context context, String errorMessage) {
        try {
            Utils.trackLogThread("AuthenticationCancelled" + errorMessage);
            showSendLogAlert();
            AuthenticationManager authenticationManager = AuthenticationManager.getInstance(this);
            if (authenticationManager.isPrivateModeAuthentication(this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(boolean status) {
        if (status) {
            showProgress();
        } else {
            dismissProgress();
        }
    }
}
