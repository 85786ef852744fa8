package com.branerix.ln.nonconformancereporting.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.settings.passcode.PasscodeHelper;

import org.json.JSONArray;

/**
 * Singleton wrapper around the "NON_CONFORMANCES_PREFS" file, with one getter and setter per key.
 */
public class SharedPrefs {
    private static SharedPrefs sharedPrefs;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mSharedPreferencesEditor;
    /**
     * The first Context passed in is kept for the life of the process, so passing an activity
     * keeps that activity alive.
     */
    private Context context;

    private SharedPrefs(Context context) {
        this.context = context;
        mSharedPreferences = context.getSharedPreferences("NON_CONFORMANCES_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * Later calls ignore their context argument and return the instance built from the first one.
     */
    public static synchronized SharedPrefs getInstance(Context context) {
        if (sharedPrefs == null) {
            sharedPrefs = new SharedPrefs(context);
        }
        return sharedPrefs;
    }

    /**
     * Function to inform whether the shared pref has been saved or not
     *
     * @return whether the shared pref has been saved or not
     */
    public boolean isSharedPreferencesSaved() {
        return mSharedPreferences.getBoolean("SAVED", false);
    }
    /**
     * Function to set whether the shared pref has been saved or not
     *
     * @param isSaved the value to be set
     */
    public void setIsSharedPreferencesSaved(boolean isSaved) {
        // Every setter opens a new editor and saves only its own key; the shared field holds
        // nothing between calls.
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("SAVED", isSaved);
        // commit() writes to disk before it returns, so callers can read the new value at once.
        mSharedPreferencesEditor.commit();
    }
    /**
     * Function to get the client id
     *
     * @return client id
     */
    public String getClientID() {
        // Returns null, not an empty string, until a client id has been stored.
        return mSharedPreferences.getString("CLIENT_ID", null);
    }
    /**
     * Function to set the client id
     *
     * @param clientID the value to be set
     */
    public void setClientID(String clientID) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("CLIENT_ID", clientID);
        mSharedPreferencesEditor.commit();
    }
    /**
     * Function to get the client secret
     *
     * @return client secret
     */
    public String getClientSecret() {
        return mSharedPreferences.getString("CLIENT_SECRET", null);
    }
    /**
     * Function to set the client secret
     *
     * @param clientSecret the value to be set
     */
    public void setClientSecret(String clientSecret) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("CLIENT_SECRET", clientSecret);
        mSharedPreferencesEditor.commit();
    }
    /**
     * Function to get the gateway url
     *
     * @return gateway URL
     */
    public String getBaseURLIONGateWay() {
        return mSharedPreferences.getString("BASEURL_ION_GATEWAY", null);
    }
    /**
     * Function to set the gateway url
     *
     * @param baseURLIONGateWay the value to be set
     */
    public void setBaseURLIONGateWay(String baseURLIONGateWay) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("BASEURL_ION_GATEWAY", baseURLIONGateWay);
        mSharedPreferencesEditor.commit();
    }
    /**
     * Function to get the authorization url
     *
     * @return authorization URL
     */
    public String getBaseURLAuthorization() {
        return mSharedPreferences.getString("BASEURL_AUTHORIZATION", null);
    }
    /**
     * Function to set the authorization url
     *
     * @param baseURLAuthorization the value to be set
     */
    public void setBaseURLAuthorization(String baseURLAuthorization) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("BASEURL_AUTHORIZATION", baseURLAuthorization);
        mSharedPreferencesEditor.commit();
    }
    /**
     * Function to set the company code
     *
     * @param company the company value to be set
     */
    public void setCompanyCode(String company) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        // The company is stored after Utils.getCompany transforms it, so the stored value can
        // differ from the argument.
        mSharedPreferencesEditor.putString("COMPANY", Utils.getCompany(company));
        mSharedPreferencesEditor.commit();
    }

    public String getCompanyCode() {
        // Returns an empty string when no company is stored.
        return mSharedPreferences.getString("COMPANY", "");
    }
    /**
     * Function to set the site
     *
     * @param site the site value to be set
     */
    public void setSite(String site) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("SITE", site);
        mSharedPreferencesEditor.commit();
    }
    /**
     * Function to get the site
     *
     * @return current site
     */
    public String getSite() {
        // Returns "{}" by default, so callers can always parse the result as a JSON object.
        return mSharedPreferences.getString("SITE", "{}");
    }
    /**
     * Function to set the flag which indicates that site is implemented or not
     *
     * @param isImplSite the value to be set
     */
    public void setIsSiteImpl(boolean isImplSite) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("IS_SITE_IMPL", isImplSite);
        mSharedPreferencesEditor.commit();
    }
    /**
     * Function to get the flag which indicates that site is implemented or not
     *
     * @return current is site impl flag
     */
    public boolean isSiteImpl() {
        return mSharedPreferences.getBoolean("IS_SITE_IMPL", false);
    }

    public boolean isDebugEnabled() {
        return mSharedPreferences.getBoolean("DEBUG_ENABLED", false);
    }

    public void setDebugEnabled(boolean isDebugEnabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("DEBUG_ENABLED", isDebugEnabled);
        mSharedPreferencesEditor.commit();
    }

    public boolean isConfirmed() {
        return mSharedPreferences.getBoolean("DEBUG_CONFIRMED", false);
    }

    public void setConfirmed(boolean isDebugEnabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("DEBUG_CONFIRMED", isDebugEnabled);
        mSharedPreferencesEditor.commit();
    }

    public int getQualityPosition() {
        return mSharedPreferences.getInt("IMAGE_QUALITY", 0);
    }

    public void setQualityPosition(int qualityPosition) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putInt("IMAGE_QUALITY", qualityPosition);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Function to get the authorization endpoint
     *
     * @return current authorization endpoint
     */
    public String getAuthorizationPath() {
        return mSharedPreferences.getString("AUTH_PATH", null);
    }
    /**
     * Function to set the authorization endpoint
     *
     * @param authorizationPath the value to be set
     */
    public void setAuthorizationPath(String authorizationPath) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("AUTH_PATH", authorizationPath);
        mSharedPreferencesEditor.commit();
    }
    /**
     * Function to get the token endpoint
     *
     * @return current token endpoint
     */
    public String getTokenPath() {
        return mSharedPreferences.getString("TOKEN_PATH", null);
    }
    /**
     * Function to set the token endpoint
     *
     * @param tokenPath the value to be set
     */
    public void setTokenPath(String tokenPath) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("TOKEN_PATH", tokenPath);
        mSharedPreferencesEditor.commit();
    }
    /**
     * Function to get the revoke endpoint
     *
     * @return current revoke endpoint
     */
    public String getRevokePath() {
        return mSharedPreferences.getString("REVOKE_PATH", null);
    }
    /**
     * Function to set the revoke endpoint
     *
     * @param revokePath the value to be set
     */
    public void setRevokePath(String revokePath) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("REVOKE_PATH", revokePath);
        mSharedPreferencesEditor.commit();
    }
    /**
     * Function to get the environment variable
     *
     * @return environment variable
     */
    public String getEnvironmentVariable() {
        return mSharedPreferences.getString("ENVIRONMENT_VARIABLE", "");
    }
    /**
     * Function to set the environment variable
     *
     * @param environmentVariable the value to be set
     */
    public void setEnvironmentVariable(String environmentVariable) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("ENVIRONMENT_VARIABLE", environmentVariable);
        mSharedPreferencesEditor.commit();
    }
    /**
     * Function to get the scopes
     *
     * @return scopes
     */
    public String getScopes() {
        return mSharedPreferences.getString("SCOPES", "");
    }
    /**
     * Function to set the scopes
     *
     * @param scopes the value to be set
     */
    public void setScopes(String scopes) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("SCOPES", scopes);
        mSharedPreferencesEditor.commit();
    }
    /**
     * Function to get the callback url
     *
     * @return callback url
     */
    public String getCallBackURL() {
        return mSharedPreferences.getString("CALLBACK_URL", null);
    }
    /**
     * Function to set the callback url
     *
     * @param callBackURL the value to be set
     */
    public void setCallBackURL(String callBackURL) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("CALLBACK_URL", callBackURL);
        mSharedPreferencesEditor.commit();
    }
    /**
     * Function to get the tenant id
     *
     * @return tenant id
     */
    public String getTenantId() {
        return mSharedPreferences.getString("TENANT", null);
    }
    /**
     * Function to set the tenant id
     *
     * @param tenantId the value to be set
     */
    public void setTenantId(String tenantId) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("TENANT", tenantId);
        mSharedPreferencesEditor.commit();
    }
    /**
     * Function to get the version of QR_APP to detect its assigned version
     *
     * @return QR_APP Auth version
     */
    public String getQrAppAuthVersion() {
        return mSharedPreferences.getString("QR_APP_AUTH_VERSION", "");
    }

    /**
     * Function to set the version of QR_APP to detect its assigned version
     *
     * @param version the value to be set
     */
    public void setQrAppAuthVersion(String version) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("QR_APP_AUTH_VERSION", version);
        mSharedPreferencesEditor.commit();
    }
    /**
     * Function to get the display period value
     *
     * @return display period value
     */
    public int getDisplayPeriodValue() {
        return mSharedPreferences.getInt("DISPLAY_PERIOD", 0);
    }

    public void setDisplayPeriodValue(int period) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putInt("DISPLAY_PERIOD", period);
        mSharedPreferencesEditor.commit();
    }

    public boolean isShowOnlyMe() {
        // Defaults to true, so only assigned items are shown until the user turns this off.
        return mSharedPreferences.getBoolean("SHOW_ONLY_ASSIGNED", true);
    }

    public void setShowOnlyMe(boolean showOnlyMe) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("SHOW_ONLY_ASSIGNED", showOnlyMe);
        mSharedPreferencesEditor.commit();
    }

    public String getWarehouses() {
        // Returns "[]" by default, so the result always parses as a JSON array; the same holds for
        // departments and origins.
        return mSharedPreferences.getString("WAREHOUSES", new JSONArray().toString());
    }

    public void saveWarehouses(JSONArray list) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("WAREHOUSES", list.toString());
        mSharedPreferencesEditor.commit();
    }

    public String getDepartments() {
        return mSharedPreferences.getString("DEPARTMENTS", new JSONArray().toString());
    }

    public void saveDepartments(JSONArray list) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("DEPARTMENTS", list.toString());
        mSharedPreferencesEditor.commit();
    }

    public String getOrigins() {
        return mSharedPreferences.getString("ORIGINS", new JSONArray().toString());
    }

    public void saveOrigins(JSONArray list) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("ORIGINS", list.toString());
        mSharedPreferencesEditor.commit();
    }

    public boolean isSettingsConfigured() {
        return mSharedPreferences.getBoolean("SETTINGS_CONFIGURED", false);
    }

    /**
     * The parameter name does not match its use; the value sets SETTINGS_CONFIGURED.
     */
    public void setSettingsConfigured(boolean isDebugEnabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("SETTINGS_CONFIGURED", isDebugEnabled);
        mSharedPreferencesEditor.commit();
    }

    public boolean isNetworkLostDetected() {
        return mSharedPreferences.getBoolean("NETWORK_LOST_DETECTED", false);
    }

    /**
     * The parameter name does not match its use; the value sets NETWORK_LOST_DETECTED.
     */
    public void setNetworkLostDetected(boolean isDebugEnabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("NETWORK_LOST_DETECTED", isDebugEnabled);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Despite the key "IS_PIN_SET", this returns the stored PIN string, or null when none is
     * stored.
     */
    public String getPin() {
        return mSharedPreferences.getString("IS_PIN_SET", null);
    }

    /**
     * A null pin stores a null string; on SharedPreferences this removes the key, so getPin
     * returns null again.
     */
    public void setPin(@Nullable final char[] pin) {
        try {
            mSharedPreferencesEditor = mSharedPreferences.edit();
            if (pin != null)
                mSharedPreferencesEditor.putString("IS_PIN_SET", PasscodeHelper.getStringFromPin(pin));
            else
                mSharedPreferencesEditor.putString("IS_PIN_SET", null);
            mSharedPreferencesEditor.commit();
        } catch (Exception e) {
            // Errors are only printed, so the previous PIN can stay stored without the caller
            // knowing.
            e.printStackTrace();
        }
    }

    public void setHasUserDetailsSaved(boolean value) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("USER_DETAILS_SAVED", value);
        mSharedPreferencesEditor.commit();
    }

    public boolean hasUserDetailsSaved() {
        return mSharedPreferences.getBoolean("USER_DETAILS_SAVED", false);
    }

    public void saveCurrentLoggedInUserId(String id) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("CURRENT_USER_ID", id);
        mSharedPreferencesEditor.commit();
    }

    public String getCurrentLoggedInUserId() {
        // Returns an empty string, not null, when no user is logged in.
        return mSharedPreferences.getString("CURRENT_USER_ID", "");
    }

    public boolean isOfflineEnabled() {
        return mSharedPreferences.getBoolean("OFFLINE_ENABLED", false);
    }

    public void setOfflineEnabled(boolean enabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("OFFLINE_ENABLED", enabled);
        mSharedPreferencesEditor.commit();
    }

    public String getUserGUID() {
        return mSharedPreferences.getString("userGUID", "");
    }

    public void setUserGUID(String userGUID) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("userGUID", userGUID);
        mSharedPreferencesEditor.commit();
    }

    public String getServerId() {
        return mSharedPreferences.getString("SERVER_ID", null);
    }

    public void setServerId(String id) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("SERVER_ID", id);
        // apply() writes in the background; the value can be read in memory at once but may be
        // lost if the process dies right away.
        mSharedPreferencesEditor.apply();
    }

    public boolean isAllowCustomServerList() {
        return mSharedPreferences.getBoolean("ALLOW_CUSTOM_SERVER_LIST", false);
    }

    public void setAllowCustomServerList(boolean enabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("ALLOW_CUSTOM_SERVER_LIST", enabled);
        mSharedPreferencesEditor.apply();
    }

    public boolean isMDMServer() {
        return mSharedPreferences.getBoolean("MDM_SERVER", false);
    }

    public void setMDMServer(boolean enabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("MDM_SERVER", enabled);
        mSharedPreferencesEditor.apply();
    }

    public boolean isForceAnalyticsSet() {
        return mSharedPreferences.getBoolean("FORCE_ANALYTICS", false);
    }

    public void setForceAnalytics(boolean enabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("FORCE_ANALYTICS", enabled);
        mSharedPreferencesEditor.apply();
    }

    public boolean isAnalyticsSet() {
        return mSharedPreferences.getBoolean("ANALYTICS", false);
    }

    public void setAnalytics(boolean enabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("ANALYTICS", enabled);
        mSharedPreferencesEditor.commit();
    }

    public String getAnalyticsUser() {
        return mSharedPreferences.getString("ANALYTICS_USER", null);
    }

    public void setAnalyticsUser(String user) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("ANALYTICS_USER", user);
        mSharedPreferencesEditor.apply();
    }

    /**
     * Despite its name, this returns the user id it stores, or null when the PIN has not been
     * asked for yet.
     */
    public String isPasscodeSetAskedForUser() {
        return mSharedPreferences.getString("PIN_USER", null);
    }

    public void setPasscodeAskedForUser(String user) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("PIN_USER", user);
        mSharedPreferencesEditor.apply();
    }

    public void setCompanyDesc(String companyDesc) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("COMP_DESC", companyDesc);
        mSharedPreferencesEditor.apply();
    }

    public String getCompanyDesc() {
        return mSharedPreferences.getString("COMP_DESC", null);
    }

    public boolean isNcrConfirmationSet() {
        // Defaults to true, so a confirmation is asked for until it is turned off.
        return mSharedPreferences.getBoolean("NCR_CONFIRMATION", true);
    }

    public void setNcrConfirmation(boolean value) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("NCR_CONFIRMATION", value);
        mSharedPreferencesEditor.commit();
    }

    public void setQrCode(String qrCode) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("QR_CODE", qrCode);
        mSharedPreferencesEditor.apply();
    }


    public String getQrCode() {
        return mSharedPreferences.getString("QR_CODE", "");
    }



    public void setClientName(String name) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("CLIENT_NAME", name);
        mSharedPreferencesEditor.apply();
    }

    public String getClientName() {
        return mSharedPreferences.getString("CLIENT_NAME", "");
    }
}
