/*
 * Keeps one record per environment string (tenant, username and a Base64 PNG image) inside a
 * single JSON object, stored encrypted in one file under the external storage root, and reports
 * outcomes through an SSODataListener instead of throwing. Each public operation reads the whole
 * file through getInformationFromFile (getFileContent, then decrypt), parses it as a JSONObject
 * keyed by environment, changes one key, and writes the whole object back through saveIntoFile
 * (encrypt, then overwrite). Add, update and remove are refused while AuthenticationManager
 * reports private-mode authentication, and checkUserDataAvailabilityForServe can switch that mode
 * on. The listener is one field on the shared singleton, so callbacks go to whichever listener was
 * set last.
 */
package com.branerix.authentication;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.branerix.authentication.listeners.SSODataListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import se.simbio.encryption.Encryption;

public class SSODataManager {
    private final static char[] SEKRIT = {};
    protected static final String UTF8 = "utf-8";
    /**
     * Shared by every caller of the singleton; addUserDataForServer and removeUserData replace it,
     * while the other public methods report to whatever listener is currently set, and every
     * callback site skips the call when it is null.
     */
    private SSODataListener mSSODataListener;
    /**
     * Lazily created by getSSODataManagerInstance and kept for the life of the process.
     */
    private static SSODataManager instance;
    /**
     * Synchronized so concurrent first calls cannot build two instances; the context is handed to
     * a constructor that does nothing with it, so later calls with other contexts change nothing.
     */
    public static synchronized SSODataManager getSSODataManagerInstance(Context context) {
        if (instance == null) {
            instance = new SSODataManager(context);
        }
        return instance;
    }

    /**
     * Callers should set this before updateUserDataForServer or checkUserDataAvailabilityForServe,
     * which take no listener of their own.
     */
    public void setSSODataListener(SSODataListener mSSODataListener) {
        this.mSSODataListener = mSSODataListener;
    }
    private SSODataManager(Context context) {
    }

    /**
     * Checks run in a fixed order (environment, tenant, user name), and only the first failure is
     * reported before false is returned; context and userImage are not checked, and a null image
     * is accepted because the callers store it as an empty string.
     */
    private boolean validateInputParams(Context context, String perService, String tenant, String userName, Bitmap userImage) {
        if (perService == null) {
            if (mSSODataListener != null) {
                mSSODataListener.onError("Environment Variable cannot be null.");
            }
            return false;
        }
        if (perService.length() == 0) {
            if (mSSODataListener != null) {
                mSSODataListener.onError("Environment Variable cannot be empty.");
            }
            return false;
        }
        if (tenant == null) {
            if (mSSODataListener != null) {
                mSSODataListener.onError("Tenant cannot be null.");
            }
            return false;
        }
        if (tenant.length() == 0) {
            if (mSSODataListener != null) {
                mSSODataListener.onError("Tenant cannot be empty.");
            }
            return false;
        }
        if (userName == null) {
            if (mSSODataListener != null) {
                mSSODataListener.onError("User Name cannot be null.");
            }
            return false;
        }
        if (userName.length() == 0) {
            if (mSSODataListener != null) {
                mSSODataListener.onError("User Name cannot be empty.");
            }
            return false;
        }
        return true;
    }

    /**
     * Same order as the tenant variant with the tenant check left out, for updates, which keep the
     * stored tenant.
     */
    private boolean validateInputParams(Context context, String perService, String userName, Bitmap userImage) {
        if (perService == null) {
            if (mSSODataListener != null) {
                mSSODataListener.onError("Environment Variable cannot be null.");
            }
            return false;
        }
        if (perService.length() == 0) {
            if (mSSODataListener != null) {
                mSSODataListener.onError("Environment Variable cannot be empty.");
            }
            return false;
        }
        if (userName == null) {
            if (mSSODataListener != null) {
                mSSODataListener.onError("User Name cannot be null.");
            }
            return false;
        }
        if (userName.length() == 0) {
            if (mSSODataListener != null) {
                mSSODataListener.onError("User Name cannot be empty.");
            }
            return false;
        }
        return true;
    }

    /**
     * Also used at the tenant check in checkUserDataAvailabilityForServe, so a null or empty
     * tenant there is reported with the environment messages.
     */
    private boolean validateInputParams(Context context, String perService) {
        if (perService == null) {
            if (mSSODataListener != null) {
                mSSODataListener.onError("Environment Variable cannot be null.");
            }
            return false;
        }
        if (perService.length() == 0) {
            if (mSSODataListener != null) {
                mSSODataListener.onError("Environment Variable cannot be empty.");
            }
            return false;
        }
        return true;
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect on the bytes; Base64.DEFAULT
     * output contains line breaks, which are kept as ordinary characters inside the JSON string
     * value.
     */
    private String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte [] b=baos.toByteArray();
        String temp= Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }
    /**
     * Reverses BitMapToString; returns null when the text is not valid Base64 (the exception
     * message goes to onError) or when the decoded bytes are not an image, such as the empty
     * string stored for a missing picture, which decodes to zero bytes.
     */
    public Bitmap getBitmapFromString(String byteArrayString){
        Bitmap bitmap = null;
        try {
            byte [] encodeByte=Base64.decode(byteArrayString, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        }catch (Exception exception){
            if (mSSODataListener != null) {
                if (exception.getMessage() != null) {
                    mSSODataListener.onError(exception.getMessage().toString());
                }
            }
            exception.getMessage();
        }
        return bitmap;
    }

    /**
     * This requires tenant, userName, userImage, environment(perService) of logged in user
     * @param context - The context of application
     * @param perService - The Environment for that user
     * @param tenant - The Tenant of the user
     * @param userName - The UserName which is used to login into the application
     * @param userImage - The user profile image
     */
    public void addUserDataForServer(Context context, String perService, String tenant, String userName, Bitmap userImage, SSODataListener ssoDataListener) {
        // Set only by a successful file write, so the success callback fires only after the data
        // reached the file.
        boolean success = false;
        // The listener is replaced before the private-mode check, so even the refusal below goes
        // to the listener passed in this call.
        setSSODataListener(ssoDataListener);
        if (AuthenticationManager.getInstance(context).isPrivateModeAuthentication(context)){
            if (mSSODataListener != null) {
                mSSODataListener.onError("You cannot add data in Private Mode Authentication");
            }
            return;
        }
        if (validateInputParams(context, perService, tenant, userName, userImage)) {
            // Null means the read already failed and was reported (missing permission or an
            // exception while reading or decrypting), so nothing is written.
            String maainString = getData(context);
            if (maainString == null) {
                return;
            }
            // Empty means the file or its directory was absent, so a fresh root object is built
            // holding only this environment, for example perService "prod", tenant "t1", user
            // "bob" with no image gives {"prod":{"tenant":"t1","username":"bob","userimage":""}}.
            if (maainString.length() == 0) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tenant", tenant);
                    jsonObject.put("username", userName);
                    if (userImage == null) {
                        jsonObject.put("userimage", "");
                    } else {
                        jsonObject.put("userimage", BitMapToString(userImage));
                    }

                    JSONObject allDataObject = new JSONObject();
                    allDataObject.put(perService, jsonObject);
                    success = saveIntoFile(allDataObject.toString());
                } catch (JSONException jsonException) {
                    if (mSSODataListener != null) {
                        if (jsonException.getMessage() != null) {
                            mSSODataListener.onError(jsonException.getMessage().toString());
                        }
                    }
                    jsonException.printStackTrace();
                }
            } else {
                // Existing data: the record is built the same way and merged into the stored root,
                // replacing any earlier record under the same environment key while keeping the
                // other environments.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tenant", tenant);
                    jsonObject.put("username", userName);
                    if (userImage == null) {
                        jsonObject.put("userimage", "");
                    } else {
                        jsonObject.put("userimage", BitMapToString(userImage));
                    }

                    new JSONObject().put(perService, jsonObject);
                    JSONObject allDataObject = null;
                    try {
                        // If the stored text does not parse as JSON, the error is reported,
                        // allDataObject stays null and the file is left untouched.
                        allDataObject = new JSONObject(maainString);
                        allDataObject.put(perService, jsonObject);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        if (mSSODataListener != null) {
                            if (jsonException.getMessage() != null) {
                                mSSODataListener.onError(jsonException.getMessage().toString());
                            }
                        }
                    }

                    if (allDataObject != null) {
                        success = saveIntoFile(allDataObject.toString());
                    }
                } catch (JSONException jsonException) {
                    if (mSSODataListener != null) {
                        if (jsonException.getMessage() != null) {
                            mSSODataListener.onError(jsonException.getMessage().toString());
                        }
                    }
                    jsonException.printStackTrace();
                }
            }
            // The same success callback serves both the fresh-file and the merge paths.
            if (success) {
                if (mSSODataListener != null) {
                    mSSODataListener.oSuccessfullyAddedUserDetails();
                }
            }
        }
    }

    /**
     * Takes no listener, so its errors and success go to the listener set by an earlier call.
     */
    public void updateUserDataForServer(Context context, String perService, String userName, Bitmap userImage) {
        if (AuthenticationManager.getInstance(context).isPrivateModeAuthentication(context)){
            if (mSSODataListener != null) {
                mSSODataListener.onError("You cannot update data in Private Mode Authentication");
            }
            return;
        }
        boolean success = false;
        if (validateInputParams(context, perService, userName, userImage)) {
            // Returns an empty string when the file is empty or unreadable or has no record for
            // this environment; the update then does nothing and no callback fires.
            String maainString = getUserDetailsForServer(context, perService);
            if (maainString.length() != 0) {
                try {
                    // Parsing the single record confirms it is valid JSON; the edits made to it
                    // here are discarded when jsonObject is reassigned from the full file below.
                    JSONObject jsonObject = new JSONObject(maainString);
                    jsonObject.put("username", userName);
                    if (userImage == null) {
                        jsonObject.put("userimage", "");
                    } else {
                        jsonObject.put("userimage", BitMapToString(userImage));
                    }
                    // The whole file is read again because the root object, not just one record,
                    // must be written back.
                    maainString = getData(context);
                    if (!TextUtils.isEmpty(maainString)) {
                        try {
                            JSONObject allDataObject = new JSONObject(maainString);
                            // Only username and userimage are overwritten, so the stored tenant
                            // survives an update.
                            jsonObject = allDataObject.optJSONObject(perService);
                            jsonObject.put("username", userName);
                            if (userImage == null) {
                                jsonObject.put("userimage", "");
                            } else {
                                jsonObject.put("userimage", BitMapToString(userImage));
                            }

                            allDataObject.put(perService, jsonObject);
                            success = saveIntoFile(allDataObject.toString());

                        } catch (JSONException jsonException) {
                            if (mSSODataListener != null) {
                                if (jsonException.getMessage() != null) {
                                    mSSODataListener.onError(jsonException.getMessage().toString());
                                }
                            }
                            jsonException.printStackTrace();
                            // A failed merge leaves success false so no success callback follows
                            // the reported error.
                            success = false;
                        }
                    }
                } catch (JSONException jsonException) {
                    if (mSSODataListener != null) {
                        if (jsonException.getMessage() != null) {
                            mSSODataListener.onError(jsonException.getMessage().toString());
                        }
                    }
                    jsonException.printStackTrace();
                    success = false;
                }
            }
            if (success) {
                if (mSSODataListener != null) {
                    mSSODataListener.onSuccessfullyUpdatedUserDetails();
                }
            }
        }
    }

    /**
     * This requires environment(perService) of logged in user to remove user information from local database
     * @param context - The context of application
     * @param perService - The Environment for that user
     */
    public void removeUserData(Context context, String perService, SSODataListener ssoDataListener) {
        // Same flow as add: set the listener, refuse in private mode, validate, read, change one
        // key, write the whole file.
        boolean success = false;
        setSSODataListener(ssoDataListener);
        if (AuthenticationManager.getInstance(context).isPrivateModeAuthentication(context)){
            if (mSSODataListener != null) {
                mSSODataListener.onError("You cannot remove data in Private Mode Authentication");
            }
            return;
        }
        if (validateInputParams(context, perService)) {
            // An empty or null read (no file, no directory, or a reported read failure) ends the
            // call with no callback.
            String infoFromFile = getInformationFromFile(context);
            if (TextUtils.isEmpty(infoFromFile)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(infoFromFile);
                // A missing key is not an error: the unchanged data is rewritten and success is
                // still reported.
                if (jsonObject.has(perService)) {
                    jsonObject.remove(perService);
                }
                success = saveIntoFile(jsonObject.toString());
            } catch (JSONException jsonException) {
                if(mSSODataListener != null){
                    if(jsonException.getMessage() != null) {
                        mSSODataListener.onError(jsonException.getMessage().toString());
                    }
                }
                jsonException.printStackTrace();
            }
            if (success){
                if(mSSODataListener != null){
                    // Removal reuses the update callback; the listener has no separate removal
                    // event here.
                    mSSODataListener.onSuccessfullyUpdatedUserDetails();
                }
            }
        }
    }

    /**
     * This requires environment(perService) and tenant value to check user data availability and set mode to private authentication
     * @param context - The context of application
     * @param perService - The Environment for that user
     * @param tenant - The Tenant of the user
     * @return SSODataAvailablity
     */
    public SSOData.SSODataAvailablity checkUserDataAvailabilityForServe(Context context, String perService, String tenant) {
        // Every path that does not end in a tenant match or mismatch returns NotFound, including
        // validation failures, an unreadable file and a JSON parse error.
        if (validateInputParams(context, perService)) {
            String infoFromFile = getInformationFromFile(context);
            if (TextUtils.isEmpty(infoFromFile)) {
                return SSOData.SSODataAvailablity.SSODataAvailabilityNotFound;
            }
            try {
                JSONObject jsonObject = new JSONObject(infoFromFile);
                if (jsonObject.has(perService)) {
                    // The tenant is checked only once a record exists for this environment.
                    if (validateInputParams(context, tenant)) {
                        jsonObject = jsonObject.optJSONObject(perService);
                        if (jsonObject!= null) {
                            // optString yields an empty string when the record has no tenant
                            // field, which never equals the already validated non-empty tenant, so
                            // that case counts as a different tenant.
                            String oldTenant = jsonObject.optString("tenant");
                            // Comparison ignores case, so a stored "T1" and a requested "t1" give
                            // Found.
                            if (oldTenant.equalsIgnoreCase(tenant)) {
                                return SSOData.SSODataAvailablity.SSODataAvailabilityFound;
                            } else {
                                // A mismatch switches private-mode authentication on before
                                // returning, which makes later add, update and remove calls refuse
                                // to run.
                                AuthenticationManager.getInstance(context).setPrivateModeAuthentication(context, true);

                                return SSOData.SSODataAvailablity.SSODataAvailabilityFoundWithDifferentTenant;
                            }
                        } else {
                            return SSOData.SSODataAvailablity.SSODataAvailabilityNotFound;
                        }
                    } else {
                        return SSOData.SSODataAvailablity.SSODataAvailabilityNotFound;
                    }
                } else {
                    return SSOData.SSODataAvailablity.SSODataAvailabilityNotFound;
                }
            } catch (JSONException jsonException) {
                if(mSSODataListener != null){
                    if(jsonException.getMessage() != null) {
                        mSSODataListener.onError(jsonException.getMessage().toString());
                    }
                }
                jsonException.printStackTrace();
            }
        }
        return SSOData.SSODataAvailablity.SSODataAvailabilityNotFound;
    }

    /**
     * This requires environment(perService) of logged in user
     * @param context - The context of application
     * @param perService - The Environment for that user
     * @return String - The user data if user data found in local database, returns emply string if not found
     */
    public String getUserDetailsForServer(Context context, String perService) {
        // Does no input validation; an unreadable file (null) and a missing file (empty) both end
        // in the empty string because TextUtils.isEmpty treats null as empty.
        String infoFromFile = getInformationFromFile(context);
        if (TextUtils.isEmpty(infoFromFile)) {
            return "";
        }

        try {
            JSONObject jsonObject = new JSONObject(infoFromFile);
            if (jsonObject.has(perService)) {
                // Returns the record as JSON text, for example
                // {"tenant":"t1","username":"bob","userimage":""}, which updateUserDataForServer
                // parses back.
                return jsonObject.optJSONObject(perService).toString();
            }
        } catch (JSONException jsonException) {
            // A parse error is only logged, and the method falls through to return the empty
            // string like a missing record.
            jsonException.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the whole decrypted file, with the same null and empty results as
     * getInformationFromFile.
     */
    private String getData(Context context) {
        return getInformationFromFile(context);
    }

    /**
     * Encrypts the full JSON text and replaces the file's contents with it; the directory is
     * created on demand, and false is returned when it cannot be created or the write throws.
     */
    private boolean saveIntoFile(String data) {
        String encryptedText = encrypt(data);
         File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard + "/.InforSSOFileSecurity/");
        boolean isSuccess = true;
        if (!dir.exists()) {
            isSuccess = dir.mkdirs();
        }
        // When directory creation fails nothing is written and false is returned without an
        // onError call.
        if (isSuccess) {
            File file = new File(dir, "InforSSOInformation");
            try {
                if (!file.exists()) {
                    // A failure to create the file is only logged; the FileOutputStream below
                    // creates the file itself or throws, and that throw is reported.
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream os = null;
            try {
                // FileOutputStream without append truncates the file, so each save replaces all
                // stored environments with the supplied text.
                os = new FileOutputStream(file);
                os.write(encryptedText.toString().getBytes());
                os.close();
                return true;
            } catch (Exception e) {
                if (mSSODataListener != null) {
                    if (e.getMessage() != null) {
                        mSSODataListener.onError(e.getMessage().toString());
                    }
                }
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Three results: the decrypted text, null when reading failed or was refused (already
     * reported) or decryption threw, and an empty string when the directory cannot be created or
     * the file does not exist.
     */
    private String getInformationFromFile(Context context) {
        File directory = new File(Environment.getExternalStorageDirectory() + "/.InforSSOFileSecurity/");
        boolean isSuccess = true;
        // Reading also creates the directory if it is missing, as saving does.
        if (!directory.exists()) {
            isSuccess = directory.mkdirs();
        }
        if (isSuccess) {
            File file = new File(directory.getAbsolutePath() + "/InforSSOInformation");
            if (file.exists()) {
                try {
                    String text = getFileContent(context, file);
                    if (text == null) {
                        return null;
                    }
                    // If decryptOrNull yields null, the toString call throws, and the catch below
                    // reports it and returns null.
                    return decrypt(text).toString();
                } catch (Exception exception) {
                    if (mSSODataListener != null) {
                        if (exception.getMessage() != null) {
                            mSSODataListener.onError(exception.getMessage().toString());
                        }
                    }
                    exception.printStackTrace();
                    return null;
                }
            }
        }
        return "";
    }

    /**
     * Requires both read and write storage permissions; if either is missing it calls
     * onPermissionError and returns null, which callers treat as a failed read.
     */
    private String getFileContent(Context context, File file) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (mSSODataListener != null) {
                mSSODataListener.onPermissionError(context, "Allow application to access media and files on your device.");
            }
            return null;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (mSSODataListener != null) {
                mSSODataListener.onPermissionError(context, "Allow application to access media and files on your device.");
            }
            return null;
        }
        // If the file cannot be opened, fis stays null and the method returns the empty string
        // after reporting the error.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            if (mSSODataListener != null) {
                if (e.getMessage() != null) {
                    mSSODataListener.onError(e.getMessage().toString());
                }
            }
            e.printStackTrace();
        }

        String value = "";

        if (fis != null) {
            // The \A delimiter matches only at the start of input, so a single next() returns the
            // entire stream as one string, line breaks included.
            Scanner s = new java.util.Scanner(fis, "UTF-8").useDelimiter("\\A");
            String scannerString = "";
            if (s.hasNext()) {
                scannerString = s.next();
            }
            // Closing the scanner also closes the stream it wraps.
            s.close();
            // Only an empty first read moves on to the fallback readers below.
            if (scannerString.length() != 0) {
                value = scannerString;
            } else {
                try {
                    // The stream is reopened because the scanner above closed the first one.
                    fis = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                DataInputStream dis = new DataInputStream(fis);
                BufferedReader br = new BufferedReader(new InputStreamReader(dis));
                String strLine;

                // Read file line by line
                try {
                    // readLine drops line terminators, so this fallback joins all lines with
                    // nothing between them.
                    while ((strLine = br.readLine()) != null) {
                        value = value + strLine;
                    }

                } catch (IOException e) {
                    if (mSSODataListener != null) {
                        if (e.getMessage() != null) {
                            mSSODataListener.onError(e.getMessage().toString());
                        }
                    }
                    e.printStackTrace();
                }
                try {
                    dis.close();
                } catch (IOException e) {
                    if (mSSODataListener != null) {
                        if (e.getMessage() != null) {
                            mSSODataListener.onError(e.getMessage().toString());
                        }
                    }
                    e.printStackTrace();
                }

                // Third attempt, with a plain reader over a fresh stream, used only when the
                // line-by-line read also gave nothing.
                if (value.length() == 0) {
                    StringBuilder sb = null;
                    try {
                        fis = new FileInputStream(file);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                        sb = new StringBuilder();

                        String line = null;
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        value = sb.toString();
                        try {
                            reader.close();
                        } catch (IOException e) {
                            if (mSSODataListener != null) {
                                if (e.getMessage() != null) {
                                    mSSODataListener.onError(e.getMessage().toString());
                                }
                            }
                            e.printStackTrace();
                        }
                    } catch (FileNotFoundException e1) {
                        if (mSSODataListener != null) {
                            if (e1.getMessage() != null) {
                                mSSODataListener.onError(e1.getMessage().toString());
                            }
                        }
                        e1.printStackTrace();
                    }
                }
            }
        }
        // Yields the empty string when every attempt read nothing or the first open failed.
        return value;
    }

    /**
     * Builds the Encryption from fixed arguments on every call; they must match decrypt exactly
     * for the saved file to be read back, and encryptOrNull returns null instead of throwing on
     * failure.
     */
    private String encrypt(String textToEncrypt) {
        Encryption encryption = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "", new byte[16]);
        String encrptedString = encryption.encryptOrNull(textToEncrypt);
        return encrptedString;
    }

    /**
     * Uses the same fixed arguments as encrypt; decryptOrNull returns null instead of throwing
     * when the text cannot be decrypted.
     */
    private String decrypt(String stringToDecrypt) {
        Encryption encryption = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "", new byte[16]);
        String decrptedString = encryption.decryptOrNull(stringToDecrypt);
        return decrptedString;
    }
}
