package com.branerix.ln.nonconformancereporting;

import android.app.Application;

import androidx.lifecycle.Lifecycle;

import com.branerix.analytics.InforAnalytics;
import com.branerix.analytics.models.ClientConfig;
import com.branerix.analytics.models.SessionInfo;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.util.HashMap;

/**
 * Service class for analytics tracking.
 */
public class AnalyticsService {
  private static AnalyticsService analyticsService;

  private AnalyticsService() {
  }

  /**
   * Lazily creates the single shared instance; the null check is not synchronized, so first use is
   * expected from one thread.
   */
  public static AnalyticsService getInstance() {
    if (analyticsService == null) {
      analyticsService = new AnalyticsService();
    }
    return analyticsService;
  }
  /**
   * Event name sent once per started session by initAnalyticsAndStartSession.
   */
  public static String APP_LAUNCH = "App Launch - Android";

  /**
   * Configures the analytics client only; no session is started and no event is tracked.
   */
  public void initAnalytics(Application application) {
    ClientConfig clientConfig = new ClientConfig(
                    "LN Non-Conformance Reporting",        // The name of the application
                    "https://analytics.example/",
                    false,
                    null,
                    ""
    );
      InforAnalytics.INSTANCE.initWith(application,clientConfig);
  }

  /**
   * Order matters: the client must be initialised before a session starts, and the session must
   * exist before the launch event is tracked. With analytics off no session starts, so nothing is
   * recorded or sent.
   */
  public void initAnalyticsAndStartSession(Application application) {
    SharedPrefs sharedPrefs = SharedPrefs.getInstance(application);
    if (!sharedPrefs.isAnalyticsSet()) {
      return;
    }
    ClientConfig clientConfig = new ClientConfig(
            "LN Non-Conformance Reporting",        // The name of the application
            "https://analytics.example/",
            false,
            null,
            ""
    );
    InforAnalytics.INSTANCE.initWith(application,clientConfig);

    HashMap<String, String> userParameters = new HashMap<>();
    // The same user GUID is sent both as an event parameter and as the session user.
    userParameters.put("user_guid", sharedPrefs.getUserGUID());

    SessionInfo sessionInfo= new SessionInfo(sharedPrefs.getUserGUID(),  sharedPrefs.getTenantId());
    InforAnalytics.INSTANCE.startSession(sessionInfo);
    InforAnalytics.INSTANCE.trackEvent( APP_LAUNCH, userParameters);

  }

  /**
   * Page tracking is tied to the given lifecycle and sends no extra parameters.
   */
  public void trackPage(String pageName, Lifecycle lifecycle) {
    HashMap<String, String> parameters = new HashMap<>();
    InforAnalytics.INSTANCE.trackPage(pageName,lifecycle, parameters);
  }

  public void trackPageEvent(String event) {
    HashMap<String, String> parameters = new HashMap<>();
    InforAnalytics.INSTANCE.trackEvent(event,parameters);
  }

   public void endCurrentSession(){
     InforAnalytics.INSTANCE.endSession();
   }

}
