/*
 * Checks the About screen reached from the drawer. After a server is saved and the user signed in,
 * the About item starts AboutActivity. Its version text must contain the package's versionName,
 * and its library list must have one row per line of the dependencies.txt asset. Clicking the last
 * row must start WebviewActivity and load the third field of that line.
 */
package com.branerix.ln.nonconformancereporting.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.branerix.ln.nonconformancereporting.AppTestSupport;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.reports.MainActivity;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.stream.Collectors;

/** Drawer → About shows the version and the licence list; a library opens its licence. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutListsLibrariesAndOpensALicence() throws Exception {
        AppTestSupport.saveServer(RuntimeEnvironment.getApplication());
        AppTestSupport.signIn();
        Message message = Message.obtain();
        message.what = 2;
        // A Message with what set to 2 is registered on LoginSession before MainActivity is built.
        LoginSession.getInstance().setMessageForEventHandling(message);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_text_about).performClick();
        Intent aboutIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        // The expected version is read from the package manager, not hard-coded.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().contains(version));

        List<String[]> libraries;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(about.getAssets().open("dependencies.txt")))) {
            // Each line is split on a literal "*", escaped because split takes a regex. Index 2 is
            // used below, so each line must have at least three fields.
            libraries = in.lines().map(line -> line.split("\\*")).collect(Collectors.toList());
        }
        ListView list = about.findViewById(R.id.about_libraries_list);
        // One list row for each line of the asset.
        assertEquals(libraries.size(), list.getAdapter().getCount());
        int last = libraries.size() - 1;
        // Clicks the last row, so the mapping from row to line is checked up to the end of the
        // list.
        shadowOf(list).performItemClick(last);
        Intent licence = shadowOf(about).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), licence.getComponent().getClassName());

        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, licence).setup().get();
        // The web view loads the third field of that library's line.
        assertEquals(libraries.get(last)[2], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
