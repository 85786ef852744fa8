/*
 * Sends the app's HTTP requests on AsyncTask threads and reports each outcome to
 * OnNetworkResponseCallbacks on the UI thread. apiRequest checks connectivity, then NetworkAsync
 * opens an HTTPS connection with a bearer token from LoginSession and writes any body. It fills a
 * BDEResponse whose success flag, code and text decide which callback onPostExecute calls, with
 * showErrorAlert turning error codes into messages and dialogs. loadImage and downloadVideo fetch
 * an IDM item from the address built by loadAssertURL, save it under the app's files directory and
 * then prune stored files. The shared context supplies strings, files, toasts and activities.
 */
package com.branerix.ln.nonconformancereporting.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.multipleservers.ServerSettingsActivity;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.settings.CreateManagedFailedLogActivity;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

/**
 * Performs the network requests of the app using async tasks.
 */
public class NetworkAdapter {

    /**
     * Shared by every task; the certificate alert casts it to Activity, so requests that can hit
     * that path need an Activity context.
     */
    private Context context;

    /**
     * Creates an adapter bound to the given context.
     *  @param context context used for resources, dialogs and files
     */
    public NetworkAdapter(Context context) {
        this.context = context;
    }

    /**
     * This is the common method for all requests.
     * <p>
     * It will perform the GET or POST operations.
     *
     * @param bdeRequest
     * @param onNetworkResponseCallbacks
     */
    public void apiRequest(BDERequest bdeRequest, OnNetworkResponseCallbacks onNetworkResponseCallbacks) {

        // With no connection no task starts: the callback gets onErrorCallback with null request,
        // response and message. The toast is skipped when no user is found or the user is marked
        // offline.
        if (Utils.isNetworkAvailable(context)) {
            // SERIAL_EXECUTOR runs queued requests one at a time in submission order, so a slow
            // request delays the ones behind it.
            new NetworkAsync(bdeRequest, onNetworkResponseCallbacks).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            if (onNetworkResponseCallbacks != null) {
                Utils.trackLogThread("response failed  ");
                onNetworkResponseCallbacks.onErrorCallback(null, null, null);
            }
            UserData currentLoggedInUser = XMLParser.getInstance(context).getCurrentLoggedInUser();
            if (currentLoggedInUser != null && !currentLoggedInUser.isOffline) {
                Toast.makeText(context, context.getString(R.string.networkConnectionError), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This is a async task to perform background operations for
     * network communication.
     */
    public class NetworkAsync extends AsyncTask<Void, Void, Void> {
        private BDERequest bdeRequest;
        /**
         * Starts with isSuccess false, code 0 and response null; doInBackground changes it only
         * once a response code arrives, so any exception leaves these defaults.
         */
        private BDEResponse bdeResponse;
        private OnNetworkResponseCallbacks onNetworkResponseCallbacks;
        /**
         * Set only on a TLS handshake failure, so onPostExecute shows the certificate alert
         * instead of the normal error handling.
         */
        private boolean isSSLError = false;

        private NetworkAsync(BDERequest bdeRequest, OnNetworkResponseCallbacks onNetworkResponseCallbacks) {
            this.bdeRequest = bdeRequest;
            this.onNetworkResponseCallbacks = onNetworkResponseCallbacks;
            bdeResponse = new BDEResponse();
        }

        @Override
        protected Void doInBackground(Void... params) {


            try {

                // A null or malformed URL throws here and falls to the generic catch, leaving the
                // default unsuccessful response.
                URL requestURL = new URL(bdeRequest.requestURL);

                // The cast needs an https URL; a plain http URL gives a connection that is not
                // HttpsURLConnection, and the ClassCastException lands in the generic catch.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) requestURL.openConnection();
                httpsURLConnection.setRequestMethod(bdeRequest.requestMethod);
                // for OAuth
                httpsURLConnection.addRequestProperty("Authorization", "Bearer " +
                        LoginSession.getInstance().getAccessToken());

                // Sends the device locale as language-country, e.g. language en and country US
                // give en-US.
                httpsURLConnection.addRequestProperty("inforCurrentLanguage", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                httpsURLConnection.addRequestProperty("Content-Type", bdeRequest.requestContentType);
                httpsURLConnection.addRequestProperty("Accept", bdeRequest.acceptContentType);
                // keep the access token out of the log
                Map<String, List<String>> loggedProperties = new HashMap<>(httpsURLConnection.getRequestProperties());
                loggedProperties.remove("Authorization");
                Utils.trackLogThread("Request properties - " + loggedProperties.toString());
                Utils.trackLogThread("Requested Url - " + requestURL);
                Utils.trackLogThread("Request method - " + bdeRequest.requestMethod);

                // setDoOutput must precede getOutputStream; skipping both for an empty body lets
                // the request go out without a body.
                if (!TextUtils.isEmpty(bdeRequest.requestBody)) {
                    httpsURLConnection.setDoOutput(true);
                    DataOutputStream dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
                    dataOutputStream.write(bdeRequest.requestBody.getBytes());
                    dataOutputStream.flush();
                    dataOutputStream.close();
                    Utils.trackLogThread("request body -    " + bdeRequest.requestBody);
                }
                // Any 2xx code counts as success and is read from the input stream, e.g. 200 or
                // 204. Every other code, such as 302 or 404, is read from getErrorStream instead,
                // because getInputStream throws for 4xx and 5xx.
                if (httpsURLConnection.getResponseCode() >= 200
                        && httpsURLConnection.getResponseCode() < 300) {
                    bdeResponse.isSuccess = true;
                    bdeResponse.code = httpsURLConnection.getResponseCode();
                    bdeResponse.response = Utils.getStringFromStream(httpsURLConnection.getInputStream());
                } else {
                    bdeResponse.isSuccess = false;
                    bdeResponse.code = httpsURLConnection.getResponseCode();
                    bdeResponse.response = Utils.getStringFromStream(httpsURLConnection.getErrorStream());
                }

            } catch (SSLHandshakeException sslHandshakeException) {
                sslHandshakeException.printStackTrace();
                isSSLError = true;
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (onNetworkResponseCallbacks != null) {
                    if (bdeResponse.isSuccess) {
                        Utils.trackLogThread("success response   " + bdeResponse.code);
                        onNetworkResponseCallbacks.onSuccess(bdeRequest, bdeResponse);
                    } else {
                        if (isSSLError) {
                            // The callback hears the certificate failure first, then a dialog
                            // shows the same message.
                            onNetworkResponseCallbacks.onErrorCallback(bdeRequest, bdeResponse, context.getString(R.string.certificateIssue));
                            Utils.trackLogThread("ssl Error   " + bdeResponse.code);
                            Utils.showAlert(context, context.getString(R.string.warning), context.getString(R.string.certificateIssue), context.getString(R.string.ok),
                                    "", "", new BaseActivity.AlertDialogClickListener() {
                                        @Override
                                        public void onDialogButtonClick(String buttonText) {
                                            switch (buttonText) {
                                                // Only the "pos" button text acts: finishAffinity
                                                // closes this activity and the ones below it in the
                                                // task that share its affinity. Any other value is
                                                // ignored.
                                                case "pos":
                                                    ((Activity) context).finishAffinity();
                                                    break;
                                            }
                                        }
                                    });
                        } else {

                            Utils.trackLogThread("error onPostExecute: Code&Resp " + bdeResponse.code + " " + bdeResponse.response);


                            // This is checked before the status code, so even a 401 with an empty
                            // body goes to onNullResponse rather than onAuthorizationFailed.
                            if (TextUtils.isEmpty(bdeResponse.response)) {
                                onNetworkResponseCallbacks.onNullResponse(bdeRequest, bdeResponse);
                            } else {

                                // A 401 is always an authorization failure, whatever showError
                                // says.
                                if (bdeResponse.code == 401) {
                                    onNetworkResponseCallbacks.onAuthorizationFailed(bdeRequest, bdeResponse);
                                } else if (bdeResponse.code == 400) {
                                    // A 400 counts as an authorization failure only when no access
                                    // token is held; otherwise it is shown as an error.
                                    if (TextUtils.isEmpty(LoginSession.getInstance().getAccessToken())) {
                                        onNetworkResponseCallbacks.onAuthorizationFailed(bdeRequest, bdeResponse);
                                    } else {
                                        showErrorAlert(bdeRequest, bdeResponse, onNetworkResponseCallbacks);
                                    }
                                } else if (bdeRequest.showError) {
                                    // requestType is dereferenced here; a null value throws into
                                    // the outer catch and no callback fires.
                                    if (bdeRequest.requestType.equalsIgnoreCase(BDERequest.REQUEST_DOWNLOAD_ATTACHMENTS) && bdeResponse.code == 403) {
                                        Utils.showAlert(context, "", context.getString(R.string.forbiddenAccess_Attachments), context.getString(R.string.ok), "", "", null);
                                        onNetworkResponseCallbacks.onErrorCallback(bdeRequest, bdeResponse, context.getString(R.string.forbiddenAccess_Attachments));
                                    } else {
                                        showErrorAlert(bdeRequest, bdeResponse, onNetworkResponseCallbacks);
                                    }
                                } else {
                                    showErrorAlert(bdeRequest, bdeResponse, onNetworkResponseCallbacks);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from a callback or dialog is printed and swallowed, so the rest of
                // that branch is skipped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Error message box for all requests.
     * <p>
     * Dialog will be populated with the error message for the response code.
     *
     * @param bdeRequest
     * @param bdeResponse
     * @param onNetworkResponseCallbacks
     */
    private void showErrorAlert(final BDERequest bdeRequest, BDEResponse bdeResponse, final OnNetworkResponseCallbacks onNetworkResponseCallbacks) {
        XMLParser xmlParser;
        String errorMessage;
        // 504 and 408 map to the timeout text, 503 to unavailable, 404 to not found and 403 to
        // forbidden. 500 and all other codes try the message parsed from the response body.
        switch (bdeResponse.code) {
            case 504:
                errorMessage = context.getString(R.string.errorTimeout);
                break;
            case 408:
                errorMessage = context.getString(R.string.errorTimeout);
                break;
            case 503:
                errorMessage = context.getString(R.string.serverUnavailable);
                break;
            case 500:
                xmlParser = XMLParser.getInstance(context);
                errorMessage = xmlParser.getErrorMessage(bdeResponse.response);
                // For 500 the server's parsed message wins, and the generic internal-server text
                // is used only when none is found.
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = context.getString(R.string.internalServer);
                } else {
                    // If the server message equals the createmanged string, the failure-log screen
                    // opens instead of a dialog and the method returns before the common alert.
                    if (errorMessage.equalsIgnoreCase(context.getString(R.string.createmanged))) {
                        //open the create managed failure log screen
                        Intent i = new Intent(context, CreateManagedFailedLogActivity.class);
                        context.startActivity(i);
                        onNetworkResponseCallbacks.onErrorCallback(bdeRequest, bdeResponse, errorMessage);
                        return;
                    }
                }
                break;
            case 404:
                errorMessage = context.getString(R.string.serviceNotFound);
                break;
            case 403:
                errorMessage = context.getString(R.string.forbiddenAccess);
                break;
            default:
                xmlParser = XMLParser.getInstance(context);
                errorMessage = xmlParser.getErrorMessage(bdeResponse.response);
                // Any other code with no parsable message is reported as onNullResponse, with no
                // dialog and no onErrorCallback.
                if (TextUtils.isEmpty(errorMessage)) {
                    onNetworkResponseCallbacks.onNullResponse(bdeRequest, bdeResponse);
                    return;
                }
                break;
        }

        // On the server settings screen the message goes only to the callback; elsewhere a
        // one-button dialog shows it first.
        if (context instanceof ServerSettingsActivity) {
            onNetworkResponseCallbacks.onErrorCallback(bdeRequest, bdeResponse, errorMessage);
        } else {
            Utils.showAlert(context, "", errorMessage, context.getString(R.string.ok), null, null, null);
            onNetworkResponseCallbacks.onErrorCallback(bdeRequest, bdeResponse, errorMessage);
        }
    }

    public void loadImage(String url, String pId, OnImageLoadedResponse o) {
        // Offline, o is called without a null check, so callers must pass a non-null listener.
        // onImageLoadFailure fires only here, because task failures arrive as onImageLoaded with a
        // null bitmap.
        if (Utils.isNetworkAvailable(context)) {
            new LoadImageTask(url, pId, o).execute();
        } else {
            Toast.makeText(context, context.getString(R.string.networkConnectionError), Toast.LENGTH_SHORT).show();

            Utils.trackLogThread("image response failed  ");
            o.onImageLoadFailure();

        }
    }

    /**
     * The url argument only names the cached file; the request itself goes to loadAssertURL(pID).
     */
    private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private String urlString;
        private String pID;
        private OnImageLoadedResponse onImageLoadedResponse;
        /**
         * Only code is ever set: 202 or 200 when received, 0 after an exception or any other
         * status; isSuccess stays false.
         */
        private BDEResponse bdeResponse;

        private LoadImageTask(String url, String pID, OnImageLoadedResponse o) {

            this.urlString = url;
            this.pID = pID;
            this.onImageLoadedResponse = o;
            bdeResponse = new BDEResponse();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {

                URL requestURL = new URL(loadAssertURL(pID));


                HttpURLConnection httpsURLConnection = (HttpURLConnection) requestURL.openConnection();

                // for OAuth
                httpsURLConnection.addRequestProperty("Authorization", "Bearer " +
                        LoginSession.getInstance().getAccessToken());
                httpsURLConnection.setRequestMethod("GET");
                httpsURLConnection.addRequestProperty("Content-Type", "application/octet-stream;charset=utf-8");

                // 202 (Accepted) returns no bitmap but records the code, so the callback can tell
                // it apart from a failure, which leaves code 0.
                if (httpsURLConnection.getResponseCode() == 202) {
                    bdeResponse.code = httpsURLConnection.getResponseCode();
                    httpsURLConnection.disconnect();
                    return null;
                } else if (httpsURLConnection.getResponseCode() == 200) {
                    bdeResponse.code = httpsURLConnection.getResponseCode();

                    File dir = context.getFilesDir();
                    // The name is built from the url argument, not from pID.
                    String filename = Utils.generateUUIDFromString(urlString) + ".jpeg";

                    File file = new File(dir, filename);//create path from dir + filename

                    try (InputStream inputStream = new BufferedInputStream(httpsURLConnection.getInputStream(), 5 * 1024);
                         FileOutputStream outputStream = new FileOutputStream(file)) {
                        // Copies in chunks of 5 * 1024 = 5120 bytes; try-with-resources closes
                        // both streams, and finally disconnects even if the copy throws.
                        byte[] buffer = new byte[5 * 1024];
                        for (int len; (len = inputStream.read(buffer)) != -1; ) {
                            outputStream.write(buffer, 0, len);
                        }
                        outputStream.flush();
                    } finally {
                        httpsURLConnection.disconnect();
                    }


                    // decodeFile returns null for bytes it cannot decode, so the callback can
                    // receive a null bitmap even with code 200.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                    // Pruning runs after decoding, so the bitmap in memory no longer depends on
                    // the file surviving.
                    Utils.checkLimitAndDeleteOldest(context);
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null listener means the result is only logged and the bitmap is dropped.
            if (onImageLoadedResponse != null) {
                Utils.trackLogThread("image file response  ");
                onImageLoadedResponse.onImageLoaded(bitmap, bdeResponse);
            } else {
                Utils.trackLogThread("Failed to load image");
            }
        }
    }

    public void downloadVideo(String url, String pID, OnNetworkResponseCallbacks o) {
        // Offline, a non-null callback gets onErrorCallback with all-null arguments before the
        // toast shows.
        if (Utils.isNetworkAvailable(context)) {
            new DownloadVideoTask(url, pID, o).execute();
        } else {
            if (o != null) {
                Utils.trackLogThread(" video response failed  ");
                o.onErrorCallback(null, null, null);
            }
            Toast.makeText(context, context.getString(R.string.networkConnectionError), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Streams an IDM item into an mp4 named from url, fetched like the image from
     * loadAssertURL(pID). Both outcomes reach the callback with null request and response, so
     * callers learn only success or failure.
     */
    private class DownloadVideoTask extends AsyncTask<Void, Void, Void> {

        BDEResponse bdeResponse;
        private String url;
        private String pID;
        private OnNetworkResponseCallbacks onNetworkResponseCallbacks;

        private DownloadVideoTask(String url, String pID, OnNetworkResponseCallbacks o) {
            this.url = url;
            this.pID = pID;
            this.onNetworkResponseCallbacks = o;
            bdeResponse = new BDEResponse();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection httpsURLConnection = null;
            try {

                URL requestURL = new URL(loadAssertURL(pID));


                httpsURLConnection = (HttpURLConnection) requestURL.openConnection();

                // for OAuth
                httpsURLConnection.addRequestProperty("Authorization", "Bearer " +
                        LoginSession.getInstance().getAccessToken());

                httpsURLConnection.addRequestProperty("Content-Type", "application/octet-stream;charset=utf-8");
                // 60000 ms is one minute for connecting and for each read. No method is set, so
                // HttpURLConnection's default GET is used.
                httpsURLConnection.setConnectTimeout(60000);
                httpsURLConnection.setReadTimeout(60000);

                String filename = Utils.generateUUIDFromString(url) + ".mp4";

                // This is called before the code check and throws for 4xx and 5xx, so those go to
                // the catch. The else branch below is reached only by other non-200 codes such as
                // 204 or 3xx.
                InputStream inputStream = httpsURLConnection.getInputStream();

                if (httpsURLConnection.getResponseCode() == 200) {
                    bdeResponse.isSuccess = true;

                    File dir = context.getFilesDir();

                    File file = new File(dir, filename);//create path from dir + filename

                    // copied becomes true only after the whole copy and flush. If anything throws,
                    // finally marks failure and deletes the partial file before the exception
                    // reaches the outer catch.
                    boolean copied = false;
                    try (BufferedInputStream bis = new BufferedInputStream(inputStream, 5 * 1024);
                         FileOutputStream fos = new FileOutputStream(file)) {
                        byte data[] = new byte[5 * 1024];
                        int count;
                        while ((count = bis.read(data)) != -1) {
                            fos.write(data, 0, count);
                        }
                        fos.flush();
                        copied = true;
                    } finally {
                        if (!copied) {
                            bdeResponse.isSuccess = false;
                            file.delete();
                        }
                    }

                    // Reached only after a complete copy, since a throwing copy skips straight to
                    // the catch.
                    Utils.checkLimitAndDeleteOldest(context);

                } else {
                    bdeResponse.isSuccess = false;
                    inputStream.close();

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnects on every path, including after exceptions.
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (onNetworkResponseCallbacks != null) {
                if (bdeResponse.isSuccess) {

                    onNetworkResponseCallbacks.onSuccess(null, null);
                } else {
                    Utils.trackLogThread("video file  failed response    ");
                    onNetworkResponseCallbacks.onErrorCallback(null, null, null);
                }
            }
        }
    }

    /**
     * Builds base + "/" + tenant + "/IDM/api/items/" + pID + "/resource/stream?%24webdav=false",
     * where %24 is the percent-encoded $. For example, tenant T and pID 42 give a path ending
     * /T/IDM/api/items/42/resource/stream. pID is inserted as given, without encoding.
     */
    public String loadAssertURL(String pID) {

        return SharedPrefs.getInstance(context).getBaseURLIONGateWay()
                + "/"
                + SharedPrefs.getInstance(context).getTenantId()
                + "/IDM/api/items/"
                + pID
                + "/resource/stream?%24webdav=false";
    }
}
