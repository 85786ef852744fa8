package com.branerix.ln.nonconformancereporting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.branerix.android.commonui.pin.screen.CUIPINScreenCodes;
import com.branerix.android.commonui.pin.screen.CUIPINScreenDialogFragment;
import com.branerix.android.commonui.pin.screen.CUIPINScreenFragment;
import com.branerix.ln.nonconformancereporting.helper.Utils;

import com.branerix.ln.nonconformancereporting.attachments.AttachmentsList;
import com.branerix.ln.nonconformancereporting.multipleservers.SettingsUtil;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.offline.TableQuery;
import com.branerix.ln.nonconformancereporting.reports.RequestProperties;
import com.branerix.ln.nonconformancereporting.reports.SplashActivity;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;
import com.branerix.authentication.AuthenticationManager;
import com.branerix.ln.nonconformancereporting.reports.MainActivity;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import java.lang.reflect.Field;
import java.time.Duration;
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
            // FileProvider keeps each authority's roots, made from the first test's files dir.
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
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

    /**
     * Puts fresh tokens from the stand-in server into the session and configures the sign-in client from
     * the saved server, as a finished sign-in leaves them; a refresh needs both.
     */
    public static StandInServer.Tokens signIn() {
        StandInServer.Tokens tokens = server().issueTokens();
        LoginSession.getInstance().setSessionTokens(tokens.accessToken, tokens.refreshToken, tokens.idToken);
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).get().configureAuthenticationManager(AuthenticationManager.getInstance(app));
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

    /**
     * Signed in as the data file's first user with the settings that SettingsActivity leaves after picking that
     * user's company (consent screen already answered), then opens MainActivity as the sign-in does (event code 5)
     * and waits until its list has loaded.
     */
    public static MainActivity startMain(Context context) {
        freshProcess();
        saveServer(context);
        signIn();
        JsonObject user = server().data().getAsJsonArray("users").get(0).getAsJsonObject();
        SharedPrefs prefs = SharedPrefs.getInstance(context);
        for (var c : server().data().getAsJsonArray("companies")) {
            JsonObject company = c.getAsJsonObject();
            if (company.get("number").getAsString().equals(user.get("company").getAsString())) {
                prefs.setCompanyCode(Utils.getCompany(company.get("number").getAsString()));
                prefs.setCompanyDesc(company.get("description").getAsString());
                prefs.setIsSiteImpl(company.getAsJsonArray("sites").size() > 0);
            }
        }
        prefs.setSettingsConfigured(true);
        RequestProperties.setCloudSuiteMTEnv(AuthenticationManager.getInstance(context)
                .isCloudSuiteEditionMultiTenantEnvironment(prefs.getBaseURLAuthorization()));
        prefs.setUserGUID(user.get("guid").getAsString());
        prefs.setAnalyticsUser(user.get("guid").getAsString());
        Message login = Message.obtain();
        login.what = 5;
        LoginSession.getInstance().setMessageForEventHandling(login);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            ListView list = main.findViewById(R.id.ncrs_list);
            return list != null && list.getAdapter() != null;
        });
        return main;
    }

    /** Clicks the row that shows the text in the list of the dialog fragment shown under the tag. */
    public static void pick(FragmentActivity activity, String tag, String text) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).stream().anyMatch(t -> t.contains(text))) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + tag);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> shown = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                shown.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    shown.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return shown;
    }

    /** The texts of the visible rows of the list view. */
    public static List<String> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** The alert dialog shown last and still showing, or null. */
    public static AlertDialog alert() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Checks that an alert shows the message, then presses its button (AlertDialog.BUTTON_POSITIVE...). */
    public static void answerAlert(String message, int button) {
        AlertDialog alert = alert();
        if (alert == null) {
            throw new AssertionError("no alert, expected: " + message);
        }
        String shown = alertMessage();
        if (message != null && !message.equals(shown)) {
            throw new AssertionError("alert shows " + shown + ", expected: " + message);
        }
        alert.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert showing last, or null. */
    public static String alertMessage() {
        AlertDialog alert = alert();
        TextView text = alert == null ? null : alert.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /** The view on screen in this tree that shows the text, if any. */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The PIN screen inside the activity's PIN dialog, once the dialog is there. */
    public static CUIPINScreenFragment pinScreen(FragmentActivity activity) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(CUIPINScreenDialogFragment.PIN_DIALOG_TAG) != null);
        CUIPINScreenDialogFragment dialog = (CUIPINScreenDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CUIPINScreenDialogFragment.PIN_DIALOG_TAG);
        return (CUIPINScreenFragment) dialog.getCurrentNestedFragment();
    }

    /** Presses the keypad's digit keys, then lets the screen's short pause pass. */
    public static void typePin(CUIPINScreenFragment pin, String digits) {
        GridView grid = pin.requireView().findViewById(R.id.numbers_grid);
        ListAdapter keys = grid.getAdapter();
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < keys.getCount(); i++) {
                if (Character.valueOf(digit).equals(((CUIPINScreenCodes) keys.getItem(i)).mLabel)) {
                    keys.getView(i, null, grid).performClick();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
