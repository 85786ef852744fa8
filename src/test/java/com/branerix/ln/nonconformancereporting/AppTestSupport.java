package com.branerix.ln.nonconformancereporting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.branerix.ln.nonconformancereporting.attachments.AttachmentsList;
import com.branerix.ln.nonconformancereporting.multipleservers.SettingsUtil;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.offline.TableQuery;
import com.branerix.ln.nonconformancereporting.reports.RequestProperties;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.lang.reflect.Field;
import java.util.List;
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

    /** Drops the app's process-wide singletons, which would otherwise keep the previous test's context and data. */
    public static void resetSingletons() {
        try {
            for (Class<?> c : new Class<?>[]{SharedPrefs.class, XMLParser.class, NCDBOperations.class, RequestProperties.class,
                    LoginSession.class, AttachmentsList.class,
                    Class.forName("com.branerix.ln.nonconformancereporting.offline.NCSqliteDatabase")}) {
                for (Field f : c.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            // FileProvider keeps each authority's roots, made from the first test's files dir.
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in's default user (pat.miller, company 100) signed in with configured settings and a Users row. */
    public static UserData signedInUser(Context context) {
        saveServer(context);
        signIn();
        SharedPrefs prefs = SharedPrefs.getInstance(context);
        prefs.setSettingsConfigured(true);
        prefs.setCompanyCode("100");
        prefs.setCompanyDesc("Stand-in Manufacturing");
        UserData user = new UserData();
        user.id = "5d3b1f0e-7a2c-4c9e-9b1a-0000000000a1";
        user.userName = "pat.miller";
        user.userCompId = "100";
        XMLParser.getInstance(context).updateUserData(user);
        NCDBOperations.getInstance(context).saveUserDetails(user);
        waitFor(() -> !storedUsers(context, user.id).isEmpty());
        prefs.saveCurrentLoggedInUserId(user.id);
        return user;
    }

    /** The Users rows stored for a user id. */
    @SuppressWarnings("unchecked")
    public static List<UserData> storedUsers(Context context, String userId) {
        return (List<UserData>) rows(context, query("Users", "userId=?", userId));
    }

    /** Reads rows through the app's asynchronous database query, as its screens do. */
    public static List<?> rows(Context context, TableQuery query) {
        List<Object> result = new java.util.ArrayList<>();
        boolean[] done = {false};
        query.optionalObject = new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                result.addAll((List<?>) msg.obj);
                done[0] = true;
            }
        };
        NCDBOperations.getInstance(context).getResults(query);
        waitFor(() -> done[0]);
        return result;
    }

    public static TableQuery query(String table, String where, String... args) {
        TableQuery query = new TableQuery();
        query.tableName = table;
        query.where = where;
        query.selectionArgs = args;
        return query;
    }
}
