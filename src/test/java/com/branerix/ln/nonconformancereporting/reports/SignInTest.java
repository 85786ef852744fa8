/*
 * Plays the whole sign-in round trip under Robolectric. Splash's login button either starts the
 * server setup screen or sends an ACTION_VIEW browser intent. completeBrowserSignIn fetches the
 * authorization URL from the test server, takes its 302 redirect and feeds it back to Splash as a
 * new intent. Each started activity is taken from the shadows, built by hand, and its result
 * passed back with receiveResult, so screens run in the order a device would start them. Later
 * tests cover token refresh after an expired token and sign-out from the drawer and from Settings.
 */
package com.branerix.ln.nonconformancereporting.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.branerix.android.commonui.analytics.CUIAnalyticsActivity;
import com.branerix.android.commonui.barcodescanner.core.CUIBarcode;
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult;
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeFormat;
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeSource;
import com.branerix.android.commonui.serversettings.CUIServerSettingsScanQRCodeActivity;
import com.branerix.ln.nonconformancereporting.AppTestSupport;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.offline.TableQuery;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.qrbarcodescan.SdkConfigurationActivity;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** Sign in from the launcher, token refresh and sign out, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // Each test starts with no saved server, session or user.
        AppTestSupport.freshProcess();
    }

    @After
    public void settle() {
        AppTestSupport.settle();
    }

    @Test
    public void firstSignInSetsUpTheServerSignsInAndSavesTheUser() throws Exception {
        // setup() takes the activity through create, start and resume, so its views can be
        // clicked.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().findViewById(R.id.splash_login_button).performClick();

        // No server yet: the setup screen takes the configuration the scanner read.
        IntentForResult setup = shadowOf(splash.get()).getNextStartedActivityForResult();
        assertEquals(SdkConfigurationActivity.class.getName(), setup.intent.getComponent().getClassName());
        // Built from the same intent Splash started, so it receives Splash's extras.
        SdkConfigurationActivity config = Robolectric.buildActivity(SdkConfigurationActivity.class, setup.intent).setup().get();
        // The setup screen starts the QR scanner on its own. The scanner is answered with a code
        // holding the server's configuration JSON.
        IntentForResult scan = shadowOf(config).getNextStartedActivityForResult();
        shadowOf(config).receiveResult(scan.intent, Activity.RESULT_OK, scanned(AppTestSupport.server().configJson()));
        assertTrue(config.isFinishing());
        // A valid configuration closes the setup screen and saves the server settings.
        assertTrue(SharedPrefs.getInstance(app).isSharedPreferencesSaved());
        // The setup screen's result goes back to Splash, which then starts the browser sign-in.
        shadowOf(splash.get()).receiveResult(setup.intent, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());

        completeBrowserSignIn(splash);
        MainActivity main = openMain(splash.get());

        // First login: the consent screen, then the user row.
        returnConsent(main);
        // The first user in the server data. Its guid becomes both the key of the stored user row
        // and the logged-in user ID.
        String guid = AppTestSupport.server().data().getAsJsonArray("users").get(0).getAsJsonObject().get("guid").getAsString();
        TableQuery users = new TableQuery();
        users.tableName = "Users";
        users.where = "userId=?";
        users.selectionArgs = new String[]{guid};
        // Polls because the user row is written after the user request is answered.
        AppTestSupport.waitFor(() -> NCDBOperations.getInstance(app).hasAnyData(users));
        assertEquals(guid, SharedPrefs.getInstance(app).getCurrentLoggedInUserId());
    }

    @Test
    public void invalidConfigurationShowsTheInvalidQrAlert() {
        SdkConfigurationActivity config = Robolectric.buildActivity(SdkConfigurationActivity.class).setup().get();
        IntentForResult scan = shadowOf(config).getNextStartedActivityForResult();
        // A payload holding only the "cn" key is rejected as a configuration.
        shadowOf(config).receiveResult(scan.intent, Activity.RESULT_OK, scanned("{\"cn\":\"LN Non-Conformance Reporting Android\"}"));
        // Runs the main looper, so the alert is on screen before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.invalid_qr), AppTestSupport.alertMessage());
        assertFalse(config.isFinishing());
        // On rejection the screen stays open and nothing is saved.
        assertFalse(SharedPrefs.getInstance(app).isSharedPreferencesSaved());
    }

    @Test
    public void loginWithoutNetworkShowsTheConnectionToast() {
        // With a server already saved, the login button goes to sign-in instead of setup.
        AppTestSupport.saveServer(app);
        // No active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_login_button).performClick();

        assertEquals(app.getString(R.string.networkConnectionError), ShadowToast.getTextOfLatestToast());
        // Neither the browser nor any other screen is started.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheRequestRetried() throws Exception {
        ActivityController<SplashActivity> splash = signInWithSavedServer();
        String expired = LoginSession.getInstance().getAccessToken();
        // Expires the server-side access tokens after sign-in, so the main screen's first user
        // request is refused.
        AppTestSupport.server().expireAccessTokens();

        // The user request is answered 401; the refresh token buys a new access token and it is sent again.
        MainActivity main = openMain(splash.get());
        // The consent screen only opens after the user request succeeded, so reaching it proves
        // the retry went through.
        consentScreen(main);
        String renewed = LoginSession.getInstance().getAccessToken();
        assertNotEquals(expired, renewed);
        // The new token must be one the server issued and still treats as valid.
        assertTrue(AppTestSupport.server().issuedTokens().stream().anyMatch(t -> t.accessValid && t.accessToken.equals(renewed)));
    }

    @Test
    public void signOutRevokesClearsAndReturnsToSplash() throws Exception {
        ActivityController<SplashActivity> splash = signInWithSavedServer();
        // Captured before sign-out, which empties the session.
        String refreshToken = LoginSession.getInstance().getRefreshToken();
        MainActivity main = openMain(splash.get());
        returnConsent(main);
        // Waits until a user is stored, so sign-out has something to clear.
        AppTestSupport.waitFor(() -> !SharedPrefs.getInstance(app).getCurrentLoggedInUserId().isEmpty());

        main.findViewById(R.id.nav_text_signout).performClick();
        // Sign-out ends when MainActivity finishes.
        AppTestSupport.waitFor(main::isFinishing);
        assertTrue(AppTestSupport.server().revokedTokens().contains(refreshToken));
        assertEquals("", LoginSession.getInstance().getAccessToken());
        assertEquals("", SharedPrefs.getInstance(app).getCurrentLoggedInUserId());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The Splash started after sign-out carries "is_private" set to true.
        assertTrue(next.getBooleanExtra("is_private", false));
    }

    @Test
    public void signOutFromSettingsRevokesTheSession() throws Exception {
        ActivityController<SplashActivity> splash = signInWithSavedServer();
        String refreshToken = LoginSession.getInstance().getRefreshToken();
        MainActivity main = openMain(splash.get());
        returnConsent(main);
        // Waits until the parser holds the user before opening Settings.
        AppTestSupport.waitFor(() -> XMLParser.getInstance(app).getCurrentLoggedInUser() != null);

        main.findViewById(R.id.nav_text_settings).performClick();
        // Settings is opened for a result, and that intent is reused to build the screen and to
        // route its answer back.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        // Logs out in Settings; MainActivity revokes the session only after it receives Settings'
        // result.
        settings.logOutUser();
        shadowOf(main).receiveResult(opened, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        AppTestSupport.waitFor(main::isFinishing);
        assertTrue(AppTestSupport.server().revokedTokens().contains(refreshToken));
        assertEquals("", LoginSession.getInstance().getRefreshToken());
    }

    /** What the scanner screen returns for a QR code with this text. */
    private static Intent scanned(String text) {
        // A QR code with no corner points; only the text and format matter here.
        CUIBarcode barcode = new CUIBarcode(text, new PointF[0], CUIBarcodeFormat.QR_CODE);
        // Wraps the code in a decoding result under the scanner's results key, the shape the setup
        // screen reads.
        return new Intent().putExtra(CUIServerSettingsScanQRCodeActivity.RESULTS_EXTRA,
                new CUIBarcodeDecodingResult(new CUIBarcode[]{barcode}, CUIBarcodeSource.CAMERA));
    }

    /** With the server already set up, the login button and the browser sign the user in. */
    private ActivityController<SplashActivity> signInWithSavedServer() throws Exception {
        // Saves the server settings, so the setup screen is skipped.
        AppTestSupport.saveServer(app);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().findViewById(R.id.splash_login_button).performClick();
        completeBrowserSignIn(splash);
        return splash;
    }

    /** Plays the browser: opens the authorization URL and hands the redirect back to Splash. */
    private static void completeBrowserSignIn(ActivityController<SplashActivity> splash) throws Exception {
        // The login click left a browser intent to open the authorization URL.
        Intent browser = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        HttpURLConnection connection = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        // Hands the redirect to Splash as a new intent, as a browser returning to the app would.
        // Splash then completes sign-in and finishes.
        splash.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        AppTestSupport.waitFor(() -> splash.get().isFinishing());
        // A non-empty access token shows the code exchange succeeded.
        assertFalse(LoginSession.getInstance().getAccessToken().isEmpty());
    }

    /** Starts the main screen Splash opened after sign-in. */
    private static MainActivity openMain(SplashActivity splash) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent Splash started, so MainActivity gets its extras.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Waits for the consent screen, which opens once the user request has been answered. */
    private static IntentForResult consentScreen(MainActivity main) {
        // A one-element array, because the lambda below can only capture effectively final locals.
        IntentForResult[] consent = new IntentForResult[1];
        AppTestSupport.waitFor(() -> {
            // Each poll takes and removes the next started-for-result intent, so started
            // activities that are not the consent screen are dropped.
            IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null
                    && next.intent.getComponent().getClassName().equals(CUIAnalyticsActivity.class.getName())) {
                consent[0] = next;
            }
            // Once found, the match is kept even if later polls return null.
            return consent[0] != null;
        });
        // The main screen starts the consent screen with request code 117.
        assertEquals(117, consent[0].requestCode);
        return consent[0];
    }

    /** The user keeps analytics on and continues. */
    private static void returnConsent(MainActivity main) {
        IntentForResult consent = consentScreen(main);
        CUIAnalyticsActivity screen = Robolectric.buildActivity(CUIAnalyticsActivity.class, consent.intent).setup().get();
        // Continue keeps the analytics choice and closes the consent screen.
        screen.findViewById(R.id.analytics_continue_button).performClick();
        assertTrue(screen.isFinishing());
        // The consent result goes back to MainActivity, which then continues its first-login
        // steps.
        shadowOf(main).receiveResult(consent.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
