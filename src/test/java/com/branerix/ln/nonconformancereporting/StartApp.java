/*
 * Launches whichever activity the manifest marks as launcher, resolved through the package manager
 * as the system does. It prints the test server's base URL and the texts of that first screen. A
 * recursive walk gathers the non-empty texts of visible views only. The test passes when the login
 * and server-settings strings are among them.
 */
package com.branerix.ln.nonconformancereporting;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: starts the stand-in server, launches the manifest's launcher activity as
 * Android does and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsLoginAndServerSettings() throws Exception {
        // Calling server() starts the shared server on first use, so the app has somewhere to
        // connect once it is launched.
        System.out.println("Stand-in server: " + AppTestSupport.server().baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is known only by class name, hence the unchecked cast to an Activity class.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        List<String> shown = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), shown);
        System.out.println("First screen (" + launcher.getSimpleName() + "): " + shown);
        assertTrue(shown.contains(app.getString(R.string.login)));
        assertTrue(shown.contains(app.getString(R.string.serverSettings)));
    }

    /**
     * Returns at the first invisible view, so nothing under a hidden parent is collected even if
     * the child itself is VISIBLE; empty texts are skipped.
     */
    private static void collectTexts(View view, List<String> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
