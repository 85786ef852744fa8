/*
 * Converts a server's connection settings between three forms: Server objects, the single server
 * stored in shared preferences, and a JSON string with short keys used as QR code content.
 * setServerDataInPreferences and getServerFromPreferences mirror each other field by field.
 * parseJSONServerData and createQRCodeStringFromServer use the same keys for JSON, and
 * validateServer screens scanned text before it is parsed.
 */
package com.branerix.ln.nonconformancereporting.multipleservers;

import android.content.Context;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsUtil {
   public static final int DURATION = 3000;
   /**
    * Written under "cn" into every generated JSON string and required as a substring by
    * validateServer. A generated string therefore always passes that check.
    */
   private static final String EXPECTED_CLIENT_NAME = "LN Non-Conformance Reporting Android";

   /**
    * Overwrites every stored server field and sets the saved flag to true. ServerSettingsViewModel
    * reads that flag when deciding which loaded server is selected and whether to migrate the
    * stored server into the database.
    */
   public static void setServerDataInPreferences(Context context, Server server) {
      SharedPrefs sharedPrefs = SharedPrefs.getInstance(context);
      sharedPrefs.setServerId(server.serverId);
      sharedPrefs.setEnvironmentVariable(server.environmentVariable);
      sharedPrefs.setClientID(server.clientID);
      sharedPrefs.setClientSecret(server.clientSecret);
      sharedPrefs.setBaseURLIONGateWay(server.baseUrlIonGateway);
      sharedPrefs.setBaseURLAuthorization(server.baseUrlAuthorization);
      sharedPrefs.setAuthorizationPath(server.authorizationPath);
      sharedPrefs.setTokenPath(server.tokenPath);
      sharedPrefs.setRevokePath(server.revokePath);
      sharedPrefs.setCallBackURL(server.callbackUrl);
      sharedPrefs.setTenantId(server.tenantId);
      sharedPrefs.setScopes(server.scopes);
      sharedPrefs.setMDMServer(server.mdmServer);
      sharedPrefs.setQrAppAuthVersion(server.qrAppAuthVersion);
      sharedPrefs.setClientName(server.clientName);
      sharedPrefs.setQrCode(server.qrCodeString);
      sharedPrefs.setIsSharedPreferencesSaved(true);
   }
   /**
    * Setting the saved flag to false makes ServerSettingsViewModel treat the preferences as
    * holding no server, both for selection and for migration.
    */
   public static void clearServerFromPrefs(Context context) {
      SharedPrefs sharedPrefs = SharedPrefs.getInstance(context);

      sharedPrefs.setIsSharedPreferencesSaved(false);
      sharedPrefs.setEnvironmentVariable("");
      sharedPrefs.setClientID("");
      sharedPrefs.setClientSecret("");
      sharedPrefs.setBaseURLIONGateWay("");
      sharedPrefs.setBaseURLAuthorization("");
      sharedPrefs.setAuthorizationPath("");
      sharedPrefs.setTokenPath("");
      sharedPrefs.setRevokePath("");
      sharedPrefs.setCallBackURL("");
      sharedPrefs.setTenantId("");
      sharedPrefs.setQrAppAuthVersion("");
      sharedPrefs.setScopes("");
      sharedPrefs.setServerId("");
      sharedPrefs.setClientName("");
      sharedPrefs.setQrCode("");
      sharedPrefs.setMDMServer(false);

   }

   /**
    * Returns null if the text is not a JSON object or lacks any required key, because getString
    * then throws JSONException. Only "sc" is optional, and without it the scopes are "openid
    * profile". Scope entries are joined with single spaces, so ["openid","profile","email"]
    * becomes "openid profile email". The name comes from the tenant ID, the raw scanned text is
    * kept as the QR string, and serverId is left unset.
    */
   public static Server parseJSONServerData(String qrScan) {
      Server server = null;
      try {
         JSONObject jsonObj = new JSONObject(qrScan);
         String clientID = jsonObj.getString("ci");
         String clientSecret = jsonObj.getString("cs");
         String baseURLIONGateWay = jsonObj.getString("iu");
         String baseURLAuthorization = jsonObj.getString("pu"); // path url
         String authorizationPath = jsonObj.getString("oa"); //oauthPath
         String tokenPath = jsonObj.getString("ot");
         String revokePath = jsonObj.getString("or");
         String callBackURL = jsonObj.getString("ru");
         String tenantId = jsonObj.getString("ti");
         String envVariable = jsonObj.getString("ev");
         String qrAppAuthVersion = jsonObj.getString("v");
         String clientName = jsonObj.getString("cn");
         String scopes;
         if (jsonObj.has("sc")) {
            JSONArray scopesArray = jsonObj.getJSONArray("sc");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < scopesArray.length(); i++) {
               builder.append(scopesArray.getString(i)).append(" ");
            }
            scopes = builder.toString().trim();
         } else {
            scopes = "openid profile";
         }

         server = new Server();
         server.serverName = tenantId;
         server.serverURL = baseURLAuthorization;
         server.oAuthURL = authorizationPath;
         server.tenantId = tenantId;
         server.mdmServer = false;
         server.selected = true;

         server.environmentVariable = envVariable;
         server.clientID = clientID;
         server.clientSecret = clientSecret;
         server.baseUrlIonGateway = baseURLIONGateWay;
         server.baseUrlAuthorization = baseURLAuthorization;
         server.authorizationPath = authorizationPath;
         server.tokenPath = tokenPath;
         server.revokePath = revokePath;
         server.callbackUrl = callBackURL ;
         server.tenantId = tenantId;
         server.scopes = scopes;
         server.qrAppAuthVersion = qrAppAuthVersion;

         server.qrCodeString = qrScan;
         server.clientName = clientName;

      } catch (JSONException e) {
         e.printStackTrace();
      }
      return server;
   }

   /**
    * @param context Application context
    * @return server built from the details saved in {@link SharedPrefs}
    */
   public static Server getServerFromPreferences(Context context) {
      SharedPrefs sharedPrefs = SharedPrefs.getInstance(context);

      Server srvr = new Server();
      srvr.environmentVariable = sharedPrefs.getEnvironmentVariable();
      srvr.scopes = sharedPrefs.getScopes();
      srvr.clientID = sharedPrefs.getClientID();
      srvr.clientSecret = sharedPrefs.getClientSecret();
      srvr.baseUrlIonGateway = sharedPrefs.getBaseURLIONGateWay();
      srvr.baseUrlAuthorization = sharedPrefs.getBaseURLAuthorization();
      srvr.authorizationPath = sharedPrefs.getAuthorizationPath();
      srvr.tokenPath = sharedPrefs.getTokenPath();
      srvr.revokePath = sharedPrefs.getRevokePath();
      srvr.callbackUrl = sharedPrefs.getCallBackURL();
      srvr.tenantId = sharedPrefs.getTenantId();
      srvr.qrAppAuthVersion = sharedPrefs.getQrAppAuthVersion();

      srvr.serverName = sharedPrefs.getTenantId();
      srvr.serverURL = sharedPrefs.getBaseURLAuthorization();
      srvr.mdmServer = sharedPrefs.isMDMServer();
        srvr.serverId = sharedPrefs.getServerId();
        srvr.clientName = sharedPrefs.getClientName();

      // A stored QR string is used as it is, and only a null one is rebuilt from the fields. The
      // name and URL follow the same tenant-ID and authorization-URL mapping as
      // parseJSONServerData.
      if (sharedPrefs.getQrCode() != null) {
         srvr.qrCodeString = sharedPrefs.getQrCode();
      } else {
         srvr.qrCodeString = createQRCodeStringFromServer(srvr);
      }
      srvr.serverName = sharedPrefs.getTenantId();
      srvr.serverURL = sharedPrefs.getBaseURLAuthorization();
      srvr.oAuthURL = sharedPrefs.getAuthorizationPath();

      return srvr;
   }

   /**
    * Writes the keys that parseJSONServerData reads, but "cn" always holds the constant client
    * name rather than server.clientName. Scopes are split on single spaces, so "openid profile"
    * becomes ["openid","profile"]. A null scopes string makes split throw; the catch absorbs it,
    * and the JSON built so far is returned without "sc".
    */
   public static String createQRCodeStringFromServer(Server server) {
      String qrString;
      JSONObject jsonObj = new JSONObject();

      try {
         jsonObj.put("ci", server.clientID);
         jsonObj.put("cs", server.clientSecret);

         jsonObj.put("iu", server.baseUrlIonGateway);
         jsonObj.put("pu", server.baseUrlAuthorization);
         jsonObj.put("oa", server.authorizationPath);
         jsonObj.put("ot", server.tokenPath);
         jsonObj.put("or", server.revokePath);
         jsonObj.put("ru", server.callbackUrl);
         jsonObj.put("ti", server.tenantId);
         jsonObj.put("ev", server.environmentVariable);
         jsonObj.put("v", server.qrAppAuthVersion);
         jsonObj.put("cn", EXPECTED_CLIENT_NAME);
         String[] scopes = server.scopes.split(" ");
         JSONArray scopesArray = new JSONArray();
         for (String s : scopes) {
            scopesArray.put(s);
         }
         jsonObj.put("sc", scopesArray);
      } catch (Exception e) {
         e.printStackTrace();
      }
      qrString = jsonObj.toString();
      return qrString;
   }

   /**
    * Returns a localized error message, or null to accept. The test is only a substring search on
    * the raw text. Text that contains the client name but lacks required keys passes here and then
    * makes parseJSONServerData return null.
    */
   public static String validateServer(Context context, String qrScan) {
      if (!qrScan.contains(EXPECTED_CLIENT_NAME)) {
         return context.getString(R.string.invalid_qr);
      }
      return null;
   }
}
