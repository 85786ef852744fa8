package com.branerix.authentication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.branerix.authentication.listeners.AuthenticationListener;
import com.branerix.authentication.listeners.AuthenticationLogoutListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * Signs the user in with the OAuth 2 authorization-code flow against the identity server that the
 * app configures: the browser shows the authorization page, the redirect brings the code back, and
 * the code is exchanged for tokens at the token endpoint. Network calls run on a background thread;
 * every listener callback is delivered on the main thread.
 */
public class AuthenticationManager {
    private static final String TAG = "AuthenticationManager";
    private static final String KEY_PRIVATE_MODE = "private_mode_authentication";
    private static final String KEY_DEBUGGABLE = "debuggable";
    private static final String KEY_STATE = "authentication_state";
    private static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";
    protected static final String UTF8 = "utf-8";

    private static AuthenticationManager instance;

    private final SharedPreferences mPreferences;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        // A daemon thread, so a pending request never keeps a JVM host from exiting.
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private String mBaseURLAuthorization;
    private String mClientID;
    private String mClientSecret;
    private String mCallBackURL;
    private String[] mScopes;
    private String mTokenPath;
    private String mAuthorizationPath;
    private String mRevokePath;
    private Integer mToolbarColor;

    public static synchronized AuthenticationManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthenticationManager(context);
        }
        return instance;
    }

    /**
     * The flags are kept per app, in a preferences file named after the app's package.
     */
    private AuthenticationManager(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPreferences = appContext.getSharedPreferences(appContext.getPackageName() + ".authentication", Context.MODE_PRIVATE);
    }

    /**
     * Stores the identity server settings. Tenant and version are part of the configuration but
     * not of the requests: the tenant is already in the server's URLs.
     * @param scopes - The scopes to ask for; null asks for the server's default
     */
    public void configureAuthenticationManager(Context context, String baseURLAuthorization, String clientID, String callBackURL,
                                               String tenantId, String[] scopes, String clientSecret, String qrAppAuthVersion) {
        mBaseURLAuthorization = baseURLAuthorization;
        mClientID = clientID;
        mCallBackURL = callBackURL;
        mScopes = scopes;
        mClientSecret = clientSecret;
    }

    /**
     * The paths are relative to the authorization base URL given to configureAuthenticationManager.
     */
    public void setAuthorizationEndPoints(Context context, String tokenPath, String authorizationPath, String revokePath) {
        mTokenPath = tokenPath;
        mAuthorizationPath = authorizationPath;
        mRevokePath = revokePath;
    }

    public void setDebuggable(boolean debuggable) {
        mPreferences.edit().putBoolean(KEY_DEBUGGABLE, debuggable).apply();
    }

    /**
     * Asks the browser to colour its toolbar, for browsers that honour the extra.
     */
    public void setToolbarColor(int colorInt) {
        mToolbarColor = colorInt;
    }

    public void setPrivateModeAuthentication(Context context, boolean isPrivate) {
        mPreferences.edit().putBoolean(KEY_PRIVATE_MODE, isPrivate).apply();
    }

    public boolean isPrivateModeAuthentication(Context context) {
        return mPreferences.getBoolean(KEY_PRIVATE_MODE, false);
    }

    /**
     * Forgets the stored flags. The server settings stay, so a logout that follows can still
     * reach the revoke endpoint.
     */
    public void clearAll(Context context) {
        mPreferences.edit().clear().apply();
    }

    /**
     * A multi-tenant cloud identity server is shared by its tenants and serves each one under its
     * own path, {@code <host>/<tenant>/as/}; a single-tenant or on-premises server has no tenant
     * segment in front of {@code as}.
     */
    public boolean isCloudSuiteEditionMultiTenantEnvironment(String baseURLAuthorization) {
        if (baseURLAuthorization == null) {
            return false;
        }
        List<String> segments = Uri.parse(baseURLAuthorization.trim()).getPathSegments();
        return segments.size() == 2 && "as".equalsIgnoreCase(segments.get(1));
    }

    /**
     * Opens the authorization page in the browser; the server sends the browser back to the
     * redirect URI, which the app hands to getAccessTokenFromSignOnResponse.
     */
    public void initiateAuthentication(Context context, AuthenticationListener listener) {
        listener.onProgress(true);
        try {
            String state = randomURLSafeString();
            mPreferences.edit().putString(KEY_STATE, state).apply();
            StringBuilder url = new StringBuilder(joinURL(mBaseURLAuthorization, mAuthorizationPath));
            url.append(url.indexOf("?") < 0 ? '?' : '&');
            url.append("client_id=").append(encode(mClientID));
            url.append("&redirect_uri=").append(encode(mCallBackURL));
            if (mScopes != null && mScopes.length > 0) {
                url.append("&scope=").append(encode(TextUtils.join(" ", mScopes)));
            }
            url.append("&response_type=code");
            url.append("&state=").append(encode(state));
            log("authorization request " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            if (mToolbarColor != null) {
                intent.putExtra(EXTRA_TOOLBAR_COLOR, mToolbarColor.intValue());
            }
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            listener.onProgress(false);
        } catch (UnsupportedEncodingException | RuntimeException e) {
            listener.onProgress(false);
            listener.onAuthenticationFailedWithError(context, e.getMessage());
        }
    }

    /**
     * Reads the code (or the error) from the redirect URI and exchanges the code for tokens.
     * @param intentDataString - The redirect URI the app was opened with
     */
    public void getAccessTokenFromSignOnResponse(final Context context, String intentDataString, final AuthenticationListener listener) {
        Map<String, String> response = parseQuery(intentDataString);
        String code = response.get("code");
        String error = response.get("error");
        if (code == null || code.isEmpty()) {
            if ("access_denied".equals(error)) {
                listener.onAuthenticationCancelled(context);
            } else if (error != null) {
                String description = response.get("error_description");
                listener.onAuthenticationFailedWithError(context, description != null ? description : error);
            } else {
                listener.onAuthenticationCancelled(context, intentDataString);
            }
            return;
        }
        String expectedState = mPreferences.getString(KEY_STATE, null);
        if (expectedState == null || !expectedState.equals(response.get("state"))) {
            listener.onAuthenticationFailedWithError(context, "The sign-in response does not match the sign-in request");
            return;
        }
        mPreferences.edit().remove(KEY_STATE).apply();
        Map<String, String> form = new HashMap<>();
        form.put("grant_type", "authorization_code");
        form.put("code", code);
        form.put("redirect_uri", mCallBackURL);
        requestTokens(context, form, listener);
    }

    public void requestForNewTokenFromRefreshToken(Context context, String refreshToken, AuthenticationListener listener) {
        Map<String, String> form = new HashMap<>();
        form.put("grant_type", "refresh_token");
        form.put("refresh_token", refreshToken);
        requestTokens(context, form, listener);
    }

    /**
     * Revokes the refresh token at the revoke endpoint.
     */
    public void logoutFromCurrentSession(final Context context, String refreshToken, final AuthenticationLogoutListener listener) {
        final Map<String, String> form = new HashMap<>();
        form.put("token", refreshToken);
        form.put("token_type_hint", "refresh_token");
        final String url = joinURL(mBaseURLAuthorization, mRevokePath);
        mExecutor.execute(() -> {
            try {
                final ServerResponse response = post(url, form);
                mMainHandler.post(() -> {
                    if (response.isSuccessful()) {
                        listener.onLogoutSuccessfully(context);
                    } else {
                        listener.onLogoutFailedWithError(context, response.getErrorMessage());
                    }
                });
            } catch (IOException | RuntimeException e) {
                log("revoke failed " + e);
                mMainHandler.post(() -> listener.onLogoutFailedWithError(context, e.getMessage()));
            }
        });
    }

    private void requestTokens(final Context context, final Map<String, String> form, final AuthenticationListener listener) {
        listener.onProgress(true);
        final String url = joinURL(mBaseURLAuthorization, mTokenPath);
        mExecutor.execute(() -> {
            String accessToken = null;
            String refreshToken = null;
            String idToken = null;
            String errorMessage;
            try {
                ServerResponse response = post(url, form);
                if (response.isSuccessful()) {
                    JSONObject tokens = new JSONObject(response.body);
                    accessToken = tokens.getString("access_token");
                    // A refresh answer may leave out the refresh token, which then stays valid.
                    refreshToken = tokens.optString("refresh_token", form.get("refresh_token"));
                    idToken = tokens.optString("id_token", null);
                    errorMessage = null;
                } else {
                    errorMessage = response.getErrorMessage();
                }
            } catch (IOException | JSONException | RuntimeException e) {
                log("token request failed " + e);
                errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            final String access = accessToken;
            final String refresh = refreshToken;
            final String id = idToken;
            final String error = errorMessage;
            mMainHandler.post(() -> {
                listener.onProgress(false);
                if (error == null) {
                    listener.onAuthenticationCompletedSuccessfully(context, access, refresh, id);
                } else {
                    listener.onAuthenticationFailedWithError(context, error);
                }
            });
        });
    }

    /**
     * Posts the form, with the client's id and secret, and reads the answer whatever its status.
     */
    private ServerResponse post(String url, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        form.put("client_id", mClientID);
        form.put("client_secret", mClientSecret);
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(encode(entry.getKey())).append('=').append(encode(entry.getValue() != null ? entry.getValue() : ""));
        }
        log("POST " + url);
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream os = connection.getOutputStream();
            os.write(body.toString().getBytes(UTF8));
            os.close();
            int status = connection.getResponseCode();
            InputStream is = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = "";
            if (is != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, read);
                }
                is.close();
                text = baos.toString(UTF8);
            }
            log("status " + status);
            return new ServerResponse(status, connection.getResponseMessage(), text);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Joins the base URL and a path with exactly one slash between them, whichever of the two
     * carries it.
     */
    private static String joinURL(String base, String path) {
        if (base == null) {
            base = "";
        }
        if (path == null || path.isEmpty()) {
            return base;
        }
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }

    private static String randomURLSafeString() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, UTF8);
    }

    /**
     * The parameters of the redirect's query, decoded; an empty map when it has none.
     */
    private static Map<String, String> parseQuery(String uri) {
        Map<String, String> parameters = new HashMap<>();
        if (uri == null || uri.indexOf('?') < 0) {
            return parameters;
        }
        String query = uri.substring(uri.indexOf('?') + 1);
        if (query.indexOf('#') >= 0) {
            query = query.substring(0, query.indexOf('#'));
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            try {
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), UTF8), URLDecoder.decode(pair.substring(equals + 1), UTF8));
                } else if (!pair.isEmpty()) {
                    parameters.put(URLDecoder.decode(pair, UTF8), "");
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return parameters;
    }

    private void log(String message) {
        if (mPreferences.getBoolean(KEY_DEBUGGABLE, false)) {
            Log.d(TAG, message);
        }
    }

    private static class ServerResponse {
        final int status;
        final String statusMessage;
        final String body;

        ServerResponse(int status, String statusMessage, String body) {
            this.status = status;
            this.statusMessage = statusMessage;
            this.body = body;
        }

        boolean isSuccessful() {
            return status >= 200 && status < 300;
        }

        /**
         * The server's own message: error_description or error of a JSON answer, else the body,
         * else the status line.
         */
        String getErrorMessage() {
            try {
                JSONObject json = new JSONObject(body);
                String description = json.optString("error_description");
                if (!description.isEmpty()) {
                    return description;
                }
                String error = json.optString("error");
                if (!error.isEmpty()) {
                    return error;
                }
            } catch (JSONException e) {
                // not JSON: the body itself is the message
            }
            if (body != null && !body.trim().isEmpty()) {
                return body.trim();
            }
            return status + " " + (statusMessage != null ? statusMessage : "");
        }
    }
}
