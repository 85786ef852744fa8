/*
 * Drives MainActivity through Robolectric against the shared test server and checks analytics from
 * sign-in to sign-out. In the first test, a first sign-in leads to the consent screen, which is
 * answered. A click on the Reported-by-me entry and a sign-out follow, and the first posted
 * session is then inspected. In the second test, analytics is turned off and the same clicks must
 * add no post at all. Each test starts by resetting the app's process-wide singletons and ends by
 * letting late network answers drain into itself.
 */
package com.branerix.ln.nonconformancereporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.branerix.analytics.InforAnalytics;
import com.branerix.analytics.models.ClientConfig;
import com.branerix.android.commonui.analytics.CUIAnalyticsActivity;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.reports.MainActivity;
import com.branerix.ln.nonconformancereporting.reports.RequestProperties;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Consent on first sign-in, then a session with pages and events sent to the analytics endpoint. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Static singletons and dialog flags from an earlier test would otherwise still hold that
     * test's context, preferences and database.
     */
    @Before
    public void freshProcess() {
        AppTestSupport.freshProcess();
    }

    @After
    public void settle() {
        AppTestSupport.settle();
    }


    /**
     * Expects the first post after sign-out to carry the user's GUID, the app-launch event, the
     * menu click event and at least one view.
     */
    @Test
    public void consentedSessionIsRecordedAndSentOnSignOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.saveServer(app);
        AppTestSupport.signIn();
        // Splash's sign-in sets this from the server URL; the stand-in is no multi-tenant cloud.
        RequestProperties.setCloudSuiteMTEnv(false);
        // Code 5 is the same one AppTestSupport.startMain hands over when it opens MainActivity as
        // the sign-in does; it must be in LoginSession before the activity is built.
        Message login = Message.obtain();
        login.what = 5;
        LoginSession.getInstance().setMessageForEventHandling(login);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadowMain = shadowOf(main);
        // The consent screen is started for result asynchronously, so the main looper runs until
        // such an intent appears, for at most 20 seconds.
        AppTestSupport.waitFor(() -> shadowMain.peekNextStartedActivityForResult() != null);

        // First sign-in of this user: the consent screen; the user leaves analytics on.
        ShadowActivity.IntentForResult consent = shadowMain.getNextStartedActivityForResult();
        assertEquals(CUIAnalyticsActivity.class.getName(), consent.intent.getComponent().getClassName());
        // The consent screen is built from the very intent MainActivity sent, so it sees the same
        // extras.
        ActivityController<CUIAnalyticsActivity> screen = Robolectric.buildActivity(CUIAnalyticsActivity.class, consent.intent).setup();
        // Back closes the screen without touching its switch; the result code and intent it leaves
        // are handed to MainActivity as the system would.
        screen.get().onBackPressed();
        ShadowActivity shadowScreen = shadowOf(screen.get());
        Intent choice = shadowScreen.getResultIntent();
        shadowMain.receiveResult(consent.intent, shadowScreen.getResultCode(), choice);
        // receiveResult calls onActivityResult; idling then runs whatever that posted before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPrefs prefs = SharedPrefs.getInstance(app);
        // The consent result must have been stored, both as a flag that a choice was made and as
        // the user the choice belongs to.
        assertTrue(prefs.isAnalyticsSet());
        assertNotNull(prefs.getAnalyticsUser());
        // The session started at sign-in goes to the stand-in's collector (the app names a fixed one).
        InforAnalytics.INSTANCE.initWith(app, new ClientConfig("LN Non-Conformance Reporting", AppTestSupport.server().analyticsUrl(), false, null, ""));

        // The click is expected in the session as "Reported by me Clicked - Android"; sign-out
        // makes the session post, so the test waits for the first post to arrive.
        main.findViewById(R.id.nav_text_reported_by_me).performClick();
        main.findViewById(R.id.nav_text_signout).performClick();
        AppTestSupport.waitFor(() -> !AppTestSupport.server().analyticsPosts().isEmpty());

        // The body is JSON with userGuid at the top and the first stream under streams.streams
        // holding applicationEvents and views.
        JSONObject session = new JSONObject(AppTestSupport.server().analyticsPosts().get(0));
        assertEquals(prefs.getUserGUID(), session.getString("userGuid"));
        JSONObject stream = session.getJSONObject("streams").getJSONArray("streams").getJSONObject(0);
        String events = stream.getJSONArray("applicationEvents").toString();
        // Events are matched by substring on the serialized array, so order and extra events don't
        // matter; the array text doubles as the failure message.
        assertTrue(events, events.contains(AnalyticsService.APP_LAUNCH));
        assertTrue(events, events.contains("Reported by me Clicked - Android"));
        JSONArray views = stream.getJSONArray("views");
        assertTrue(views.toString(), views.length() > 0);
    }

    /**
     * A user whose analytics user is already stored sees no consent screen; with analytics false,
     * the post count must not change.
     */
    @Test
    public void analyticsOffRecordsAndSendsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.saveServer(app);
        AppTestSupport.signIn();
        RequestProperties.setCloudSuiteMTEnv(false);
        // A returning user who turned analytics off: no consent screen.
        SharedPrefs prefs = SharedPrefs.getInstance(app);
        prefs.setAnalyticsUser(AppTestSupport.server().data().getAsJsonArray("users").get(0).getAsJsonObject().get("guid").getAsString());
        prefs.setAnalytics(false);
        // One server serves the whole JVM, so posts are counted first and the check compares
        // against that count rather than zero.
        int before = AppTestSupport.server().analyticsPosts().size();
        Message login = Message.obtain();
        login.what = 5;
        LoginSession.getInstance().setMessageForEventHandling(login);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Having no consent screen to wait for, the test waits until XMLParser reports a logged-in
        // user before initialising analytics.
        AppTestSupport.waitFor(() -> XMLParser.getInstance(app).getCurrentLoggedInUser() != null);
        InforAnalytics.INSTANCE.initWith(app, new ClientConfig("LN Non-Conformance Reporting", AppTestSupport.server().analyticsUrl(), false, null, ""));

        main.findViewById(R.id.nav_text_reported_by_me).performClick();
        main.findViewById(R.id.nav_text_signout).performClick();
        // A session would be posted from a background thread right after sign out.
        Thread.sleep(1500);
        // Idling after the pause runs anything the background thread posted back, so a late post
        // would be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, AppTestSupport.server().analyticsPosts().size());
    }
}
