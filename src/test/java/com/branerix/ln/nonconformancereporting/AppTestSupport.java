package com.branerix.ln.nonconformancereporting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.branerix.ln.nonconformancereporting.multipleservers.SettingsUtil;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Shared by the tests: one stand-in server per test JVM, a saved server, a signed-in session, waiting. */
public final class AppTestSupport {
    private static StandInServer server;

    private AppTestSupport() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return server;
    }

    /**
     * Forgets the app's process-wide singletons and dialog flags: they keep the first test's context
     * (its preferences and database) and would carry one test's state into the next.
     */
    public static void freshProcess() {
        String[] holders = {"sharedpreferences.SharedPrefs", "sharedpreferences.LoginSession", "network.XMLParser",
                "reports.RequestProperties", "offline.NCDBOperations", "offline.NCSqliteDatabase",
                "mdm.RestrictionManagerSingleton", "mdm.MDMUtils", "attachments.AttachmentsList", "AnalyticsService",
                "helper.Utils"};
        try {
            for (String name : holders) {
                forget(Class.forName("com.branerix.ln.nonconformancereporting." + name));
            }
            forget(Class.forName("com.branerix.authentication.AuthenticationManager"));
            // The default view model factory keeps the first test's Application (AndroidViewModels get it).
            forget(Class.forName("androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory"));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void forget(Class<?> holder) throws IllegalAccessException {
        for (Field field : holder.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                    && (field.getType() == holder || field.getName().equals("isDialogShown"))) {
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? false : null);
            }
        }
    }

    /** Stores the stand-in server's configuration as the selected server, as the setup screen does. */
    public static void saveServer(Context context) {
        SettingsUtil.setServerDataInPreferences(context, SettingsUtil.parseJSONServerData(server().configJson()));
    }

    /** Puts fresh tokens from the stand-in server into the session, as a finished sign-in does. */
    public static StandInServer.Tokens signIn() {
        StandInServer.Tokens tokens = server().issueTokens();
        LoginSession.getInstance().setSessionTokens(tokens.accessToken, tokens.refreshToken, tokens.idToken);
        return tokens;
    }

    /**
     * Lets requests still in flight at the end of a test answer into that test, for a second and a
     * half: what arrives later would land in the next test's main looper.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds (background requests post back to it), at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
