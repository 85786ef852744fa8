/*
 * Builds SOAP and JSON request bodies for the non-conformance reporting web services. It copies
 * picked images, videos and other files into attachment records, and loads cached or downloaded
 * image and video previews. It also runs the shared progress dialogs, the debug-log snackbar and
 * access-token refresh. Request factories such as getCreateRequest wrap a body builder in a
 * BDERequest whose URL is built from the gateway base URL and tenant ID in SharedPrefs, and whose
 * requestType names the call. Body builders read the company, site and saved filter lists from
 * SharedPrefs, and the period request that setRequestPeriod stores in RequestProperties, so
 * setRequestPeriod must run before the show and submit bodies are built. Almost every helper
 * catches its own exceptions, prints the stack trace and returns what it has built so far or an
 * empty value.
 */
package com.branerix.ln.nonconformancereporting.reports;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.branerix.authentication.AuthenticationManager;
import com.branerix.authentication.listeners.AuthenticationListener;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.attachments.Attachment;
import com.branerix.ln.nonconformancereporting.helper.EncryptionUtils;
import com.branerix.ln.nonconformancereporting.helper.NCConstants;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.lotserials.LotSerialsFragment;
import com.branerix.ln.nonconformancereporting.network.BDERequest;
import com.branerix.ln.nonconformancereporting.network.BDEResponse;
import com.branerix.ln.nonconformancereporting.network.NetworkAdapter;
import com.branerix.ln.nonconformancereporting.network.OnImageLoadedResponse;
import com.branerix.ln.nonconformancereporting.network.OnNetworkResponseCallbacks;
import com.branerix.ln.nonconformancereporting.network.PeriodResponseValues;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.newreports.NCLotSerials;
import com.branerix.ln.nonconformancereporting.offline.NCApplication;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.offline.NetworkLostDialogActivity;
import com.branerix.ln.nonconformancereporting.offline.TableQuery;
import com.branerix.ln.nonconformancereporting.settings.Company;
import com.branerix.ln.nonconformancereporting.settings.Dependency;
import com.branerix.ln.nonconformancereporting.settings.NCOrigin;
import com.branerix.ln.nonconformancereporting.settings.SettingsInfo;
import com.branerix.ln.nonconformancereporting.settings.Site;
import com.branerix.ln.nonconformancereporting.settings.passcode.PasscodeHelper;
import com.branerix.ln.nonconformancereporting.settings.passcode.PinScreenDialog;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements NCConstants so its constants can be used here without qualification. The nested
 * interfaces are the callback contracts that callers implement for the helpers below.
 */
public class BaseActivity extends AppCompatActivity implements NCConstants {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Request code for the WRITE_EXTERNAL_STORAGE request made in downloadVideo.
     * onRequestPermissionsResult matches on this value to resume or finish, so the two places must
     * keep the same number.
     */
    private static final int PERMISSION_CODE_STORAGE = 60;
    private static final int REQUEST_CODE_PERMISSION = 111;
    /**
     * File name, under getFilesDir(), of the encrypted logcat dump. createLogFile writes it and
     * sendEmail shares it through FileProvider, so both must resolve the same directory and name.
     */
    public static final String LOGFILENAME = "com.branerix.LN.NonConformanceReporting_logcat.txt";
    public static final String NETWORK_STATUS_CHANGED = "netWorkStatusChanged";
    public static boolean ISATTACHMENT_DOWNLOADED_OFFLINE;
    /**
     * Single full-screen progress dialog, created lazily by showProgress and reused. Because it is
     * shared, overlapping requests show one dialog, and the first dismissProgress hides it for all
     * of them.
     */
    private Dialog dialog;

    /**
     * Exceptions are caught inside each callback, so a failure while reading prefs or starting an
     * activity stays inside the callback and is only printed.
     */
    public ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            try {
                Log.d(TAG, "onAvailable: network " + network.toString());
                // Clearing the network-lost flag when any network becomes available lets later
                // checks of SharedPrefs treat the connection as restored.
                SharedPrefs.getInstance(BaseActivity.this).setNetworkLostDetected(false);
                // connectionListener is static, so the listener most recently registered through
                // setNetworkConnectionListener receives this event, whichever activity instance
                // runs the callback.
                if (connectionListener != null)
                    connectionListener.onNetworkAvailable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLost(Network network) {
            try {
                Log.d(TAG, "onLost: network " + network.toString());
                // A background app or the splash screen gets no lost-network dialog; the callback
                // returns before touching prefs.
                if (NCApplication.IS_APP_BACKGROUND)
                    return;
                if (NCApplication.IS_SPLASH)
                    return;
                // Only online sessions of a logged in user are interrupted by the lost network dialog
                if (!SharedPrefs.getInstance(BaseActivity.this).isOfflineEnabled()
                        && !TextUtils.isEmpty(SharedPrefs.getInstance(BaseActivity.this).getCurrentLoggedInUserId())) {
                    // The lost-network screen is its own activity, started from this activity's
                    // context on top of the current one.
                    Intent intent = new Intent(BaseActivity.this, NetworkLostDialogActivity.class);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * This callback runs only for configuration changes the activity declares it handles itself,
     * so Android does not recreate it. An explicit recreate() is then needed to reload day or
     * night resources.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Masking uiMode keeps only the night bits. For example, a uiMode of UI_MODE_TYPE_NORMAL |
        // UI_MODE_NIGHT_YES gives UI_MODE_NIGHT_YES and triggers a recreate. UNDEFINED leaves the
        // activity as it is.
        int nightModeFlags = newConfig.uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                recreate();
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                recreate();
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                break;
        }
    }

    /**
     * Continuation that downloadVideo stores. onRequestPermissionsResult calls it only after the
     * user grants storage access in the system dialog.
     */
    public interface Listener {
        void onPermissionGranted();
    }

    public interface OnRecordsInsertedListener {
        void dismissProgress();

        int getCount();
    }

    /**
     * Runs logcat once, reads its whole output on the calling thread, encrypts it with
     * EncryptionUtils and writes it to LOGFILENAME in the files directory. Any failure is printed
     * and the previous log file, if any, is left in place. sendEmail calls this just before
     * attaching the file.
     */
    private void createLogFile() {
        InputStream in = null;
        try {
            Utils.trackLogThread("log file creation started");
            // The -d flag makes logcat dump the current buffer and exit, so readLine reaches end
            // of stream. Without it logcat keeps streaming and the loop below would not finish.
            String cmd[] = new String[]{"logcat", "-d"};
            Process process = Runtime.getRuntime().exec(cmd);
            in = process.getInputStream();

            // Each line is re-joined with "\n", so the encrypted text keeps logcat's line
            // structure.
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            StringBuilder stringBuilder = new StringBuilder();
            String line;

            while ((line = br.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            // The whole dump is held in memory as one string and encrypted in one call; a very
            // large log buffer means a large string here.
            String encryptedLogString = EncryptionUtils.encrypt(stringBuilder.toString());
            File f = new File(getFilesDir(), LOGFILENAME);
            // FileOutputStream opened without the append flag truncates the file, so each call
            // replaces the previous log instead of adding to it.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(f));
            outputStreamWriter.write(encryptedLogString);
            outputStreamWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The process output stream is closed in finally, so it is released even when reading,
            // encryption or writing failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Separate progress dialog for sending attachments. It is independent of the shared dialog
     * field, so both can be visible at once.
     */
    private ProgressDialog attachDialog = null;

    /**
     * This touches the dialog directly, unlike dismissAttachmentsProgress, which posts to the UI
     * thread, so it is meant to be called on the UI thread.
     */
    public void showAttachmentsProgress() {
        Utils.trackLogThread("attachment progress started  ");
        try {
            // The dialog is built and configured only once and reused; it is not cancelable, so
            // only dismissAttachmentsProgress closes it.
            if (attachDialog == null) {
                attachDialog = new ProgressDialog(this);
                attachDialog.setContentView(R.layout.attachment_progress_bar_layout);
                attachDialog.setMessage(getString(R.string.sendingAttachments));
                attachDialog.setCancelable(false);
            }
            // The isShowing check makes repeated calls harmless while the dialog is already
            // visible.
            if (!attachDialog.isShowing())
                attachDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissAttachmentsProgress() {
        Utils.trackLogThread("attachment progress dismissed  ");
        // Posting through runOnUiThread lets network callbacks on background threads close the
        // dialog. On the UI thread the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (attachDialog != null && attachDialog.isShowing())
                    attachDialog.dismiss();
            }
        });
    }

    /**
     * Copies a picked image into the files directory and points the attachment at that local copy.
     * The image is either copied byte for byte or decoded and re-encoded as JPEG at the quality
     * set in settings. The caller owns the input stream; it is read here but not closed. Any
     * exception is printed and leaves the attachment with whatever fields were set before it.
     */
    public void generateImagePreview(InputStream inputStream, Attachment attachment, Uri uri, boolean stripImage) {
        try {
            // The file name is built from the URI's last path segment and the fileType the caller
            // already set. fileType is only overwritten further down, so the caller's value
            // decides the name.
            File file = new File(getFilesDir(), Utils.checkImageFileName(uri.getLastPathSegment(), attachment.fileType));
            // The raw copy keeps the original bytes, including any EXIF metadata. The stripImage
            // path decodes to a Bitmap and re-encodes it, and Bitmap.compress writes no EXIF, so
            // metadata is dropped.
            if (!stripImage) {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                int read = 0;
                // 5 KB buffer. read returns -1 at end of stream, and each pass writes only the
                // `read` bytes actually filled, so a short last chunk is copied exactly.
                byte[] buffers = new byte[1024 * 5];
                while ((read = inputStream.read(buffers)) != -1) {
                    fileOutputStream.write(buffers, 0, read);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
            } else {
                // decodeStream returns null for data it cannot decode; the compress call below
                // then throws, and the outer catch ends the method before any attachment field is
                // set.
                Bitmap updateBitmap = BitmapFactory.decodeStream(inputStream);
                // The EXIF is read from the target file, not from the incoming stream. On a first
                // pick the file does not exist yet, so no rotation is applied.
                int orientation = ExifInterface.ORIENTATION_UNDEFINED;
                if (file.exists()) {
                    ExifInterface ei = new ExifInterface(file.getAbsolutePath());
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);
                }

                // EXIF orientation maps to a clockwise rotation in degrees, for example
                // ORIENTATION_ROTATE_90 gives rotateImage(bitmap, 90). NORMAL and any other value
                // leave the bitmap as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        updateBitmap = Utils.rotateImage(updateBitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        updateBitmap = Utils.rotateImage(updateBitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        updateBitmap = Utils.rotateImage(updateBitmap, 270);
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        break;
                }

                // Opening the FileOutputStream truncates any existing file, including the one
                // whose EXIF was just read.
                FileOutputStream out = new FileOutputStream(file);
                // Quality position from settings maps to JPEG quality: 0 gives 10, 1 gives 40, 2
                // gives 100. A position outside 0 to 2 compresses nothing into the opened file.
                if (SharedPrefs.getInstance(BaseActivity.this).getQualityPosition() == 0) {
                    updateBitmap.compress(Bitmap.CompressFormat.JPEG, 10, out);
                } else if (SharedPrefs.getInstance(BaseActivity.this).getQualityPosition() == 1) {
                    updateBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                } else if (SharedPrefs.getInstance(BaseActivity.this).getQualityPosition() == 2) {
                    updateBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                out.flush();
                out.close();
            }
            // The size is measured on the written local copy, not on the picked source, so it
            // reflects any re-encoding above.
            FileInputStream inputStreamFile = new FileInputStream(file);

            // For a FileInputStream on a local file, available() returns the bytes left to read,
            // which is the file length when nothing has been read yet. Utils.getFileSize converts
            // it before the int cast.
            attachment.fileSize = (int) Utils.getFileSize(inputStreamFile.available());
            inputStreamFile.close();
            attachment.imagePath = file.getAbsolutePath();
            attachment.fileName = file.getName();
            attachment.uri = Uri.fromFile(file);
            attachment.isLocal = true;
            attachment.attachmentType = "image";

            // A content URI asks its provider for the MIME type. Any other scheme guesses it from
            // the extension. A null scheme throws here and is caught by the outer catch.
            if (uri.getScheme().equals("content")) {
                attachment.fileType = getContentResolver().getType(uri);
            } else {
                // For example, a URI ending in photo.JPG gives the extension JPG; lowercasing it
                // to jpg makes MimeTypeMap return image/jpeg.
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                attachment.fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
            Utils.trackLogThread(" image preview " + attachment.fileName + attachment.fileSize + attachment.fileType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a picked video into the files directory once, then fills the attachment with the
     * local path, a frame thumbnail, size, file URI and MIME type. Errors are caught and printed;
     * the caller keeps ownership of the input stream.
     */
    public void generateVideoPreview(InputStream inputStream, Attachment attachment, Uri uri) {
        try {
            // The name comes from the URI's last path segment and the fileType set by the caller,
            // so picking the same source again maps to the same local file.
            String fileName = Utils.checkVideoFileName(uri.getLastPathSegment(), attachment.fileType);
            File file = new File(getFilesDir(), fileName);

            // An existing copy is reused as is, and the input stream is then not read at all.
            if (!file.exists()) {
                file.createNewFile();
                // Buffered read with a 5 KB buffer matching the copy buffer. Only the bytes
                // actually read in each pass are written.
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 1024 * 5);
                int read = 0;
                byte[] buffers = new byte[1024 * 5];
                FileOutputStream outputStream = new FileOutputStream(file);
                while ((read = bufferedInputStream.read(buffers)) != -1) {
                    outputStream.write(buffers, 0, read);
                }
                outputStream.flush();
                outputStream.close();
            }

            // These fields are set whether the file was just copied or already existed, so a
            // second pick of the same video yields the same attachment data.
            attachment.isLocal = true;
            attachment.attachmentType = "video";
            attachment.imagePath = file.getAbsolutePath();
            // The thumbnail is taken from the local copy, so it is available without the original
            // source.
            attachment.videoThumbnail = Utils.getFrameFromVideoLocal(file.getAbsolutePath());
            attachment.fileName = file.getName();

            // Here the size comes from file.length(), while generateImagePreview uses available()
            // on a fresh stream; for a local file both give the full length.
            attachment.fileSize = (int) Utils.getFileSize(file.length());
            attachment.uri = Uri.fromFile(file);

            // The MIME type is chosen as in generateImagePreview: a content URI asks the provider,
            // any other URI goes by its extension.
            if (uri.getScheme().equals("content")) {
                attachment.fileType = getContentResolver().getType(uri);
            } else {
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                attachment.fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
            Utils.trackLogThread(" video preview " + attachment.fileName + " " + attachment.fileSize + attachment.fileType);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the image and video paths, nothing is copied. The attachment keeps the original
     * content URI, so later reads depend on the persistable read permission taken at the end.
     * IOException from the size lookup, and any exception from the permission call, reach the
     * caller.
     */
    public void generateUnknownPreview(InputStream inputStream, Attachment attachment, Uri uri) throws IOException {
        attachment.isLocal = true;
        attachment.attachmentType = "unknown";
        // The size comes from the provider's SIZE column when present, otherwise from the stream's
        // available() estimate; see getContentSize.
        attachment.fileSize = (int) Utils.getFileSize(getContentSize(getContentResolver(), uri, inputStream));
        // The display name comes from Utils.getFileNameFromURI using the same resolver.
        attachment.fileName = Utils.getFileNameFromURI(uri, getContentResolver());
        attachment.fileType = getContentResolver().getType(uri);
        // The attachment stores the source URI itself, not a local file URI as the image and video
        // paths do.
        attachment.uri = uri;
        // takePersistableUriPermission throws SecurityException when the URI was not granted with
        // a persistable flag. The grant lets the URI be read after this activity is gone.
        BaseActivity.this.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Utils.trackLogThread(" unkonown preview " + attachment.fileName + " " + attachment.fileSize + attachment.fileType);
    }

    /**
     * The provider's reported size, or available() when it reports none.
     */
    protected long getContentSize(ContentResolver resolver, Uri uri, InputStream ips) throws IOException {
        // Only the SIZE column is requested. The resolver returns null when the provider cannot
        // answer, and the code then falls back to the stream.
        Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
        if (cursor != null) {
            try {
                // moveToFirst is false for an empty cursor, and isNull is true when the provider
                // does not know the size. Both cases fall through to the fallback after the cursor
                // is closed in finally.
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        // available() only estimates the bytes readable without blocking, so for some streams it
        // can be smaller than the full content.
        return ips.available();
    }

    /**
     * Holds the continuation from the latest downloadVideo call; a later call replaces an earlier
     * one that is still waiting on the permission dialog.
     */
    private Listener listener;

    /**
     * The listener is stored so onRequestPermissionsResult can continue after the user grants
     * storage access. A refusal finishes the activity. From Android 11 the permission is never
     * granted and the video goes to the app's own files directory, so it is not asked for there.
     */
    public void downloadVideo(final ImageView imageView, final Attachment attachment, Listener listener) {
        this.listener = listener;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ActivityCompat.checkSelfPermission(BaseActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_CODE_STORAGE);
        } else {
            // When access is already granted, or on Android 11 and later, the video loads at once
            // and the stored listener is not called.
            loadVideo(imageView, attachment);
        }
    }

    /**
     * Shows a video thumbnail in the given ImageView. A local attachment, one with a uri, uses its
     * stored thumbnail. A remote one looks in the files directory for a cached file named from a
     * UUID of its URL plus .mp4. Only if that file is missing does it download through
     * NetworkAdapter and then search again.
     */
    public void loadVideo(final ImageView imageView, final Attachment attachment) {
        if (attachment.uri == null) {
            File files = getFilesDir();
            // The name is derived from the URL alone, so the same URL maps to the same cache file
            // across calls and across attachments.
            String fileName = Utils.generateUUIDFromString(attachment.url) + ".mp4";
            Bitmap bitmap = null;
            boolean fetchVideo = false;
            if (files.exists()) {
                File[] videos = files.listFiles();
                for (File file : videos) {
                    // The comparison ignores case; the first matching file is used and the search
                    // stops.
                    if (file.getName().equalsIgnoreCase(fileName)) {
                        fetchVideo = true;
                        bitmap = Utils.getFrameFromVideoLocal(file.getAbsolutePath());
                        break;
                    }
                }
            }

            // The flag is set only when a cached file was found; bitmap is then the frame taken
            // from it.
            if (fetchVideo) {
                imageView.setImageBitmap(bitmap);
            } else {
                // The shared progress dialog stays up during the download. Each callback except
                // onAuthorizationFailed dismisses it directly; that one leaves it to the token
                // refresh.
                showProgress();
                new NetworkAdapter(this).downloadVideo(attachment.url, attachment.pID, new OnNetworkResponseCallbacks() {
                    @Override
                    public void onSuccess(BDERequest bdeRequest, BDEResponse bdeResponse) {
                        dismissProgress();
                        // The success path repeats the cache lookup by name. A frame is shown only
                        // if a file with that name is in the files directory by then; otherwise
                        // the view is left unchanged.
                        String fileName = Utils.generateUUIDFromString(attachment.url) + ".mp4";
                        File[] videos = getFilesDir().listFiles();
                        for (File file : videos) {
                            if (file.getName().equalsIgnoreCase(fileName)) {
                                imageView.setImageBitmap(Utils.getFrameFromVideoLocal(file.getAbsolutePath()));
                                break;
                            }
                        }
                    }

                    @Override
                    public void onErrorCallback(BDERequest bdeRequest, BDEResponse bdeResponse, String error) {
                        // Errors, untrusted-server and certificate callbacks only close the
                        // progress dialog; the ImageView keeps its previous image.
                        dismissProgress();
                    }

                    @Override
                    public void onServerNotTrusted(BDERequest bdeRequest, BDEResponse bdeResponse, X509Certificate x509Certificate) {
                        dismissProgress();
                    }

                    @Override
                    public void onNullResponse(BDERequest bdeRequest, BDEResponse bdeResponse) {
                        dismissProgress();
                        // An empty server response also offers to send the debug log.
                        showSendLogAlert();
                    }

                    @Override
                    public void onAuthorizationFailed(BDERequest bdeRequest, BDEResponse bdeResponse) {
                        // After a fresh token the whole loadVideo runs again, rechecking the cache
                        // before downloading. Each successful refresh that is followed by another
                        // authorization failure starts another attempt.
                        refreshAccessToken(new OnTokenRefresh() {
                            @Override
                            public void onTokenReceived() {
                                loadVideo(imageView, attachment);
                            }

                            @Override
                            public void onTokenReceiveFailed() {
                                dismissProgress();
                                Utils.trackLogThread("Token Refresh Falied");
                            }
                        });
                    }


                    @Override
                    public void onCertAllow(BDERequest bdeRequest, BDEResponse bdeResponse, X509Certificate x509Certificate) {
                        dismissProgress();
                    }
                });
            }
        } else {
            // Local attachments use the thumbnail stored by generateVideoPreview; nothing is read
            // from disk here.
            imageView.setImageBitmap(attachment.videoThumbnail);
        }
    }

    /**
     * Shows an image from the files-directory cache, named from a UUID of the URL plus .jpeg, or
     * else requests it through NetworkAdapter. A 202 response calls this method again, which
     * checks the cache again and, if the file is still absent, sends another request. A 200
     * response closes the progress dialog and shows the returned bitmap when it is not null.
     */
    public void loadImage(final ImageView imageView, final String imageUrl, final String pID) {
        try {
            // Same naming scheme as loadVideo but with .jpeg, so images and videos from the same
            // URL do not share a cache file.
            String fileName = Utils.generateUUIDFromString(imageUrl) + ".jpeg";
            File files = getFilesDir();
            Uri uri = null;
            boolean downLoadImage = false;
            // The flag is set when a cached file with that name is found, not when a download is
            // needed.
            if (files.exists()) {
                File[] localImageFiles = files.listFiles();
                for (File file :
                        localImageFiles) {
                    if (file.getName().equalsIgnoreCase(fileName)) {
                        downLoadImage = true;
                        // Uri.parse of a bare absolute path gives a URI with no scheme;
                        // ImageView.setImageURI then treats the string as a file path.
                        uri = Uri.parse(file.getAbsolutePath());
                        break;
                    }
                }
            }

            if (downLoadImage) {
                imageView.setImageURI(uri);
            } else {
                showProgress();
                // Any exception thrown while setting up this call, including one from
                // showProgress, is caught by the outer catch.
                new NetworkAdapter(this).loadImage(imageUrl, pID, new OnImageLoadedResponse() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, BDEResponse bdeResponse) {
                        // Only 202 and 200 are handled; any other code only reaches the log line
                        // below.
                        if (bdeResponse.code == 202) {
                            // While the request is repeated, showProgress is called again, but the
                            // dialog is already showing, so nothing changes on screen.
                            loadImage(imageView, imageUrl, pID);
                        } else if (bdeResponse.code == 200) {
                            dismissProgress();
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                        Utils.trackLogThread("image loaded  " + bdeResponse.code);
                    }

                    @Override
                    public void onImageLoadFailure() {
                        // A load failure shows a one-button alert, then dismisses the progress
                        // dialog.
                        Utils.showAlert(BaseActivity.this, "", "Couldn't load image", getString(R.string.ok), null, null, null);
                        Utils.trackLogThread("image load failed");
                        dismissProgress();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the indented company element for a SOAP Activation header, or an empty string when
     * no company code is stored or reading it fails. The header then carries an empty Activation
     * element.
     */
    private String checkCompany() {
        try {
            String companyCode = com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs.getInstance(this).getCompanyCode();
            if (!TextUtils.isEmpty(companyCode))
                return "            <company>" + companyCode + "</company>\n";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public interface OnTokenRefresh {

        void onTokenReceived();

        void onTokenReceiveFailed();
    }

    /**
     * Returns a new Company every time. ID, site flag and description are filled only when a
     * company code is stored; otherwise it keeps its defaults. The upload and download bodies
     * build their accounting-entity value from its companyID.
     */
    public Company getCompanyFromSharedPrefs() {
        Company company = new Company();
        try {
            com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs sharedPrefs = com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs.getInstance(this);
            String companyCode = sharedPrefs.getCompanyCode();
            if (!TextUtils.isEmpty(companyCode)) {
                company.companyID = companyCode;
                company.isSiteImpl = sharedPrefs.isSiteImpl();
                company.companyDesc = sharedPrefs.getCompanyDesc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.trackLogThread("company " + company.companyID);
        return company;
    }

    /**
     * Turns the JSON array of saved warehouses in prefs into one SelectedWarehouse line per
     * element, using each element's wh_id passed through Utils.ignoreSpecialCharacters. For
     * example [{"wh_id":"W1"},{"wh_id":"W2"}] gives two lines, for W1 and W2.
     */
    private String addWarehouse() {
        StringBuilder warehouseJsonData = new StringBuilder();
        try {
            com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs sharedPrefs = com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs.getInstance(this);
            String whData = sharedPrefs.getWarehouses();
            // A null or malformed stored string fails here, so nothing is added. An element
            // without wh_id fails later in the loop, and the lines already built are kept.
            JSONArray warehouseJsonArray = new JSONArray(whData);
            for (int i = 0; i < warehouseJsonArray.length(); i++) {
                JSONObject jsonObject = warehouseJsonArray.getJSONObject(i);
                warehouseJsonData.append("<SelectedWarehouse>").append(Utils.ignoreSpecialCharacters(jsonObject.getString("wh_id"))).append("</SelectedWarehouse>\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return warehouseJsonData.toString();
    }

    /**
     * Same conversion as addWarehouse for saved departments, reading dept_id from each element
     * into SelectedDepartment lines; a parse failure keeps the lines built so far.
     */
    private String addDepartment() {
        StringBuilder departmentJsonData = new StringBuilder();
        try {
            com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs sharedPrefs = com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs.getInstance(this);
            String deptData = sharedPrefs.getDepartments();
            JSONArray deptJsonArray = new JSONArray(deptData);
            for (int i = 0; i < deptJsonArray.length(); i++) {
                JSONObject jsonObject = deptJsonArray.getJSONObject(i);
                departmentJsonData.append("<SelectedDepartment>").append(Utils.ignoreSpecialCharacters(jsonObject.getString("dept_id"))).append("</SelectedDepartment>\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return departmentJsonData.toString();
    }

    /**
     * Same conversion for saved origins, reading key_or_id into SelectedOrigin lines.
     */
    private String addOrigins() {
        StringBuilder orgsJsonData = new StringBuilder();
        try {
            com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs sharedPrefs = com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs.getInstance(this);
            String orgData = sharedPrefs.getOrigins();
            JSONArray orgJSonArray = new JSONArray(orgData);
            for (int i = 0; i < orgJSonArray.length(); i++) {
                JSONObject jsonObject = orgJSonArray.getJSONObject(i);
                orgsJsonData.append("<SelectedOrigin>").append(Utils.ignoreSpecialCharacters(jsonObject.getString("key_or_id"))).append("</SelectedOrigin>\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orgsJsonData.toString();
    }

    /**
     * Builds one NCRLotSerials element per lot/serial row of the report, with its action type
     * taken from the row's state, and then one delete element per row in the deleted list. If
     * either list is null, the catch ends the method and the text built up to then is returned.
     */
    private String addNCLotSerials(NCR ncr) {
        StringBuilder ncrLotSerialTag = new StringBuilder();
        try {
            ArrayList<NCLotSerials> ncLotSerialsArrayList = ncr.ncLotSerialsArrayList;

            for (int i = 0; i < ncLotSerialsArrayList.size(); i++) {
                NCLotSerials ncLotSerials = ncLotSerialsArrayList.get(i);

                // State decides the actionType attribute: "create" gives create with no Sequence,
                // "existing" gives unchanged, and "change" gives change. The last two add Sequence
                // when known, since the server needs it to find the existing row.
                switch (ncLotSerials.state) {
                    case "create":
                        ncrLotSerialTag.append(" <NCRLotSerials actionType=\"create\">\n");
                        break;
                    case "existing":
                        ncrLotSerialTag.append(" <NCRLotSerials actionType=\"unchanged\">\n");
                        if (!TextUtils.isEmpty(ncLotSerials.sequence))
                            ncrLotSerialTag.append("<Sequence>").append(ncLotSerials.sequence).append("</Sequence>");
                        break;
                    case "change":
                        ncrLotSerialTag.append(" <NCRLotSerials actionType=\"change\">\n");
                        if (!TextUtils.isEmpty(ncLotSerials.sequence))
                            ncrLotSerialTag.append("<Sequence>").append(ncLotSerials.sequence).append("</Sequence>");
                        break;
                    default:
                }

                // Lot and serial text go through Utils.ignoreSpecialCharacters; the sequence,
                // quantity value and UOM are written as stored.
                if (!TextUtils.isEmpty(ncLotSerials.lot))
                    ncrLotSerialTag.append("<Lot>").append(Utils.ignoreSpecialCharacters(ncLotSerials.lot)).append("</Lot>");
                if (!TextUtils.isEmpty(ncLotSerials.serial))
                    ncrLotSerialTag.append(" <Serial>").append(Utils.ignoreSpecialCharacters(ncLotSerials.serial)).append(" </Serial>");
                // The Quantity block is written only when the report's item is lot controlled, and
                // then for every row, even when both value and UOM are empty.
                if (ncr.isItemIsLotControlled) {
                    ncrLotSerialTag.append("<Quantity>\n");
                    if (!TextUtils.isEmpty(ncLotSerials.lotValue))
                        ncrLotSerialTag.append("<Value>").append(ncLotSerials.lotValue).append("</Value>");
                    if (!TextUtils.isEmpty(ncLotSerials.lotUom))
                        ncrLotSerialTag.append("<UOM>").append(ncLotSerials.lotUom).append("</UOM>");
                    ncrLotSerialTag.append("</Quantity>");
                }
                ncrLotSerialTag.append(" </NCRLotSerials>\n");
            }

            // Deleted rows come after all current rows and always carry actionType delete, with
            // the same optional Sequence, Lot, Serial and Quantity parts.
            ArrayList<NCLotSerials> delNcLotSerialsArrayList = ncr.optionalDeletedLotSerialsArrayList;
            for (int i = 0; i < delNcLotSerialsArrayList.size(); i++) {
                NCLotSerials ncLotSerials = delNcLotSerialsArrayList.get(i);
                ncrLotSerialTag.append(" <NCRLotSerials actionType=\"delete\">\n");
                if (!TextUtils.isEmpty(ncLotSerials.sequence))
                    ncrLotSerialTag.append("<Sequence>").append(ncLotSerials.sequence).append("</Sequence>");
                if (!TextUtils.isEmpty(ncLotSerials.lot))
                    ncrLotSerialTag.append("<Lot>").append(Utils.ignoreSpecialCharacters(ncLotSerials.lot)).append("</Lot>");
                if (!TextUtils.isEmpty(ncLotSerials.serial))
                    ncrLotSerialTag.append(" <Serial>").append(Utils.ignoreSpecialCharacters(ncLotSerials.serial)).append(" </Serial>");

                if (ncr.isItemIsLotControlled) {
                    ncrLotSerialTag.append("<Quantity>\n");
                    if (!TextUtils.isEmpty(ncLotSerials.lotValue))
                        ncrLotSerialTag.append("<Value>").append(ncLotSerials.lotValue).append("</Value>");
                    if (!TextUtils.isEmpty(ncLotSerials.lotUom))
                        ncrLotSerialTag.append("<UOM>").append(ncLotSerials.lotUom).append("</UOM>");
                    ncrLotSerialTag.append("</Quantity>");
                }

                ncrLotSerialTag.append(" </NCRLotSerials>\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ncrLotSerialTag.toString();
    }

    /**
     * Each add*Tag helper follows one pattern: a non-empty field becomes its XML element, and an
     * empty or null field gives an empty string, so the element is left out of the body. This one
     * passes its text through Utils.ignoreSpecialCharacters.
     */
    private String addMaterialDescTag(NCR ncr) {
        String description = "";
        try {
            if (!TextUtils.isEmpty(ncr.materialDescription))
                return "<MaterialDescription>" + Utils.ignoreSpecialCharacters(ncr.materialDescription) + "</MaterialDescription>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return description;
    }

    /**
     * The status value is inserted without Utils.ignoreSpecialCharacters, unlike the free-text
     * fields.
     */
    private String addStatusTag(NCR ncr) {
        String status = "";
        try {
            if (!TextUtils.isEmpty(ncr.ncrStatus))
                return "<NCRStatus>" + ncr.ncrStatus + "</NCRStatus>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    private String addReportedDateTag(NCR ncr) {
        String date = "";
        try {
            // The reported date is written exactly as stored on the report, without escaping or
            // reformatting.
            if (!TextUtils.isEmpty(ncr.reportedDate))
                return "<ReportedDate>" + ncr.reportedDate + "</ReportedDate>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Objective evidence is free text, so it is passed through Utils.ignoreSpecialCharacters.
     */
    private String addObjEvdTag(NCR ncr) {
        String obj_evd = "";
        try {
            if (!TextUtils.isEmpty(ncr.objectiveEvidence))
                return "<ObjectiveEvidence>" + Utils.ignoreSpecialCharacters(ncr.objectiveEvidence) + "</ObjectiveEvidence>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj_evd;
    }

    private String addAttrTag(NCR ncr) {
        String attr = "";
        try {
            if (!TextUtils.isEmpty(ncr.attribution))
                return "<Attribution>" + Utils.ignoreSpecialCharacters(ncr.attribution) + "</Attribution>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attr;
    }

    private String addObserTag(NCR ncr) {
        String observation = "";
        try {
            if (!TextUtils.isEmpty(ncr.observation))
                return "<Observation>" + Utils.ignoreSpecialCharacters(ncr.observation) + "</Observation>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return observation;
    }

    private String addDeptTag(NCR ncr) {
        String dept = "";
        try {
            if (!TextUtils.isEmpty(ncr.department))
                return "<Department>" + Utils.ignoreSpecialCharacters(ncr.department) + "</Department>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dept;
    }

    /**
     * The NCR ID is written without escaping. The change and submit bodies use this element; the
     * create body leaves it out.
     */
    private String addNCRIdTag(NCR ncr) {
        String ncrIdTag = "";
        try {
            if (!TextUtils.isEmpty(ncr.ncrId))
                return "<NCRID>" + ncr.ncrId + "</NCRID>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ncrIdTag;
    }

    private String addNCRDescTag(NCR ncr) {
        String ncrDescTag = "";
        try {
            if (!TextUtils.isEmpty(ncr.ncrDescription))
                return "<NCRDescription>" + Utils.ignoreSpecialCharacters(ncr.ncrDescription) + "</NCRDescription>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ncrDescTag;
    }

    private String addOriginTag(NCR ncr) {
        String originTag = "";
        try {
            if (!TextUtils.isEmpty(ncr.orderOrigin))
                return "<OrderOrigin>" + Utils.ignoreSpecialCharacters(ncr.orderOrigin) + "</OrderOrigin>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originTag;
    }

    /**
     * Returns OriginOrder, uppercased after escaping, when an origin order is set and the origin
     * is not "not.appl" (any case). Otherwise it returns an Item element, so the create and change
     * bodies get Item only from here. For example, origin "not.appl" with item "ABC" gives
     * <Item>ABC</Item>.
     */
    private String addOrgOrderTag(NCR ncr) {
        String originOrderTag = "";
        try {
            // An empty originOrder short-circuits the test, so a null orderOrigin is not read. A
            // set originOrder with a null orderOrigin throws, and the catch returns the empty
            // string.
            if (!TextUtils.isEmpty(ncr.originOrder) && !ncr.orderOrigin.equalsIgnoreCase("not.appl"))
                return "<OriginOrder>" + Utils.ignoreSpecialCharacters(ncr.originOrder).toUpperCase() + "</OriginOrder>";
            else
                return "<Item>" + Utils.ignoreSpecialCharacters(ncr.item) + "</Item>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originOrderTag;
    }

    /**
     * Position, sequence and operation share one rule: written only when set and the origin is not
     * "not.appl", compared ignoring case.
     */
    private String addOrgPosTag(NCR ncr) {
        String originPosTag = "";
        try {
            // When the field is set but orderOrigin is null, equalsIgnoreCase throws and the catch
            // returns the empty string.
            if (!TextUtils.isEmpty(ncr.originPosition) && !ncr.orderOrigin.equalsIgnoreCase("not.appl"))
                return "<OriginPosition>" + Utils.ignoreSpecialCharacters(ncr.originPosition) + "</OriginPosition>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originPosTag;
    }

    private String addOrgSeqTag(NCR ncr) {
        String originSeqTag = "";
        try {
            if (!TextUtils.isEmpty(ncr.originSequence) && !ncr.orderOrigin.equalsIgnoreCase("not.appl"))
                return "<OriginSequence>" + Utils.ignoreSpecialCharacters(ncr.originSequence) + "</OriginSequence>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originSeqTag;
    }

    private String addOperationTag(NCR ncr) {
        String operationTag = "";
        try {
            if (!TextUtils.isEmpty(ncr.operation) && !ncr.orderOrigin.equalsIgnoreCase("not.appl"))
                return "<Operation>" + Utils.ignoreSpecialCharacters(ncr.operation) + "</Operation>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operationTag;
    }

    /**
     * Warehouse is written whenever it is set, independent of the origin.
     */
    private String addWhTag(NCR ncr) {
        String whTag = "";
        try {
            if (!TextUtils.isEmpty(ncr.warehouse))
                return "<Warehouse>" + Utils.ignoreSpecialCharacters(ncr.warehouse) + "</Warehouse>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return whTag;
    }

    /**
     * Same pattern for the item; the create and change bodies get Item through addOrgOrderTag
     * instead.
     */
    private String addItemTag(NCR ncr) {
        String itemTag = "";
        try {
            if (!TextUtils.isEmpty(ncr.item))
                return "<Item>" + Utils.ignoreSpecialCharacters(ncr.item) + "</Item>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemTag;
    }

    private String addBomItemTag(NCR ncr) {
        String bomItem = "";
        try {
            if (!TextUtils.isEmpty(ncr.bomItem))
                return "<BOMItem>" + Utils.ignoreSpecialCharacters(ncr.bomItem) + "</BOMItem>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bomItem;
    }

    private String addTypeTag(NCR ncr) {
        String typeTag = "";
        try {
            if (!TextUtils.isEmpty(ncr.type))
                return "<Type>" + Utils.ignoreSpecialCharacters(ncr.type) + "</Type>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeTag;
    }

    private String addSevTag(NCR ncr) {
        String severityTag = "";
        try {
            if (!TextUtils.isEmpty(ncr.severity))
                return "<Severity>" + Utils.ignoreSpecialCharacters(ncr.severity) + "</Severity>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return severityTag;
    }

    private String addRejectionReasonTag(NCR ncr) {
        String rejectionReasonTag = "";
        try {
            if (!TextUtils.isEmpty(ncr.rejectionReason))
                return "<RejectionReason>" + Utils.ignoreSpecialCharacters(ncr.rejectionReason) + "</RejectionReason>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rejectionReasonTag;
    }

    /**
     * Writes the Quantity element only when the report has an item. Value, UOM and DisplayFormat
     * are each added only when non-empty and are not escaped.
     */
    private String addQuantityTag(NCR ncr) {
        StringBuilder quantityTag = new StringBuilder();
        try {
            if (!TextUtils.isEmpty(ncr.item)) {
                Quantity quantity = ncr.quantity;
                quantityTag.append("<Quantity>");
                if (!TextUtils.isEmpty(quantity.value))
                    quantityTag.append("<Value>").append(quantity.value).append("</Value>");
                if (!TextUtils.isEmpty(quantity.uom))
                    quantityTag.append(" <UOM>").append(quantity.uom).append("</UOM>");
                if (!TextUtils.isEmpty(quantity.displayFormat))
                    quantityTag.append(" <DisplayFormat>").append(quantity.displayFormat).append("</DisplayFormat>");
                quantityTag.append("</Quantity>\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quantityTag.toString();
    }

    /**
     * Builds the SelectedSite line from the given settings. A null settings object gives an empty
     * string; the site object itself must be present when settings are.
     */
    private String checkSite(SettingsInfo settingsInfo) {
        String site = "";
        if (settingsInfo != null) {
            String siteId = settingsInfo.site.siteId;
            if (!TextUtils.isEmpty(siteId))
                return "                        <SelectedSite>" + siteId + "</SelectedSite>";
        }
        return site;
    }

    /**
     * Reads the company code straight from prefs; an empty code or a failure gives an empty
     * string, so no SelectedCompany element is written.
     */
    private String addSelectedCompany() {
        String addSelectedCompany = "";
        try {
            String companyId = SharedPrefs.getInstance(BaseActivity.this).getCompanyCode();
            if (!TextUtils.isEmpty(companyId))
                return "                        <SelectedCompany>" + companyId + "</SelectedCompany>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addSelectedCompany;
    }

    /**
     * The site is stored in prefs as JSON and read back with Gson.
     */
    private String addSelectedSite() {
        String siteTag = "";
        try {
            String siteJson = SharedPrefs.getInstance(BaseActivity.this).getSite();
            Gson gson = new Gson();
            // Gson returns null for a null stored string; reading siteId then throws, and the
            // catch returns an empty string.
            Site site = gson.fromJson(siteJson, Site.class);
            if (!TextUtils.isEmpty(site.siteId))
                return "                        <SelectedSite>" + site.siteId + "</SelectedSite>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return siteTag;
    }

    /**
     * Writes the origin IDs from the given settings without escaping; settingsInfo and its origins
     * list must not be null, since nothing here catches that.
     */
    private String getCurrentlySelectedOrigins(SettingsInfo settingsInfo) {
        StringBuilder originsBuilder = new StringBuilder();

        for (NCOrigin origin : settingsInfo.origins) {
            originsBuilder.append("<SelectedOrigin>").append(origin.orgId).append("</SelectedOrigin>\n");
        }
        return originsBuilder.toString();
    }

    /**
     * Builds the Show request for the report list. Period type, number and year come from the
     * current NCRequest, AssignedToMe comes from the show-only-me pref, and the site, company,
     * warehouse, department and origin selections come from prefs. setRequestPeriod must have
     * stored a request first.
     */
    public String getShowRequestBody() {
        StringBuilder showRequestBody = new StringBuilder();
        try {
            // RequestProperties holds the request that setRequestPeriod stored; reading its fields
            // is what fails when none was stored.
            NCRequest ncRequest = RequestProperties.getInstance(BaseActivity.this).getCurrentRequestInfo();
            showRequestBody.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "xmlns:non=\"http://www.branerix.com/businessinterface/NonConformanceReporting_WT\">\n")
                    .append("    <soapenv:Header>\n")
                    .append("        <non:Activation>\n")
                    .append(checkCompany())
                    .append("        </non:Activation>\n").append("    </soapenv:Header>\n")
                    .append("    <soapenv:Body>\n")
                    .append("        <non:Show>\n").append("            <ShowRequest>\n")
                    .append("               <ControlArea LocalTime=\"true\"/>\n")
                    .append("                <DataArea>\n")
                    .append("                    <NonConformanceReporting_WT>\n")
                    .append("                        <PeriodType>").append(ncRequest.requestPeriodType).append("</PeriodType>\n")
                    .append("                        <PeriodNumber>").append(ncRequest.requestPeriodNumber).append("</PeriodNumber>\n")
                    .append("                        <PeriodYear>").append(ncRequest.requestYear).append("</PeriodYear>\n")
                    .append("                        <AssignedToMe>").append(SharedPrefs.getInstance(BaseActivity.this).isShowOnlyMe()).append("</AssignedToMe>\n")
                    .append("<IsFetchingMasterData>").append(ncRequest.isFetchingMasterData).append("</IsFetchingMasterData>\n")
                    .append("<IsFetchingSelectedOriginOrderList>").append(false).append("</IsFetchingSelectedOriginOrderList>\n")
                    .append(addSelectedSite()).append(addSelectedCompany())
                    .append(addWarehouse())
                    .append(addDepartment())
                    .append(addOrigins())
                    .append("                    </NonConformanceReporting_WT>\n")
                    .append("                </DataArea>\n")
                    .append("            </ShowRequest>\n")
                    .append("        </non:Show>\n").append("    </soapenv:Body>\n")
                    .append("</soapenv:Envelope>");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showRequestBody.toString();
    }

    /**
     * Show body with both fetch flags set to true and the optional site from the given settings.
     * getWarehouses and getDepartment both send this body and differ only in requestType. The
     * company element is always written here; a null code is appended by StringBuilder as the text
     * null.
     */
    private String getWarehousesOrWorkcentersRequestBody(SettingsInfo settingsInfo) {
        StringBuilder whRequestBody = new StringBuilder();
        try {
            whRequestBody.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "xmlns:non=\"http://www.branerix.com/businessinterface/NonConformanceReporting_WT\">\n")
                    .append("    <soapenv:Header>\n")
                    .append("        <non:Activation>\n")
                    .append("            <company>").append(SharedPrefs.getInstance(BaseActivity.this).getCompanyCode()).append("</company>\n")
                    .append("        </non:Activation>\n")
                    .append("    </soapenv:Header>\n")
                    .append("    <soapenv:Body>\n").append("        <non:Show>\n")
                    .append("            <ShowRequest>\n")
                    .append("                <ControlArea></ControlArea>\n")
                    .append("                <DataArea>\n")
                    .append("                    <NonConformanceReporting_WT>\n")
                    .append(checkSite(settingsInfo))
                    .append("<IsFetchingMasterData>").append(true).append("</IsFetchingMasterData>\n")
                    .append("<IsFetchingSelectedOriginOrderList>").append(true).append("</IsFetchingSelectedOriginOrderList>\n")
                    .append("                    </NonConformanceReporting_WT>\n")
                    .append("                </DataArea>\n")
                    .append("            </ShowRequest>\n").append("        </non:Show>\n")
                    .append("    </soapenv:Body>\n")
                    .append("</soapenv:Envelope>");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return whRequestBody.toString();
    }

    /**
     * Master-data Show body without a site; the order-list flag is false. The company element is
     * written even when the code is empty.
     */
    private String getOriginsRequestBody() {
        StringBuilder originsRequestBody = new StringBuilder();
        try {
            originsRequestBody.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "xmlns:non=\"http://www.branerix.com/businessinterface/NonConformanceReporting_WT\">\n")
                    .append("    <soapenv:Header>\n")
                    .append("        <non:Activation>\n")
                    .append("            <company>").append(SharedPrefs.getInstance(BaseActivity.this).getCompanyCode()).append("</company>\n")
                    .append("        </non:Activation>\n")
                    .append("    </soapenv:Header>\n")
                    .append("    <soapenv:Body>\n").append("        <non:Show>\n")
                    .append("            <ShowRequest>\n")
                    .append("                <ControlArea></ControlArea>\n")
                    .append("                <DataArea>\n")
                    .append("                    <NonConformanceReporting_WT>\n")
                    .append("<IsFetchingMasterData>").append(true).append("</IsFetchingMasterData>\n")
                    .append("<IsFetchingSelectedOriginOrderList>").append(false).append("</IsFetchingSelectedOriginOrderList>\n")
                    .append("                    </NonConformanceReporting_WT>\n")
                    .append("                </DataArea>\n")
                    .append("            </ShowRequest>\n")
                    .append("        </non:Show>\n").append("    </soapenv:Body>\n")
                    .append("</soapenv:Envelope>");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return originsRequestBody.toString();
    }

    /**
     * Same flags and company handling as getOriginsRequestBody, with no try block. getSitesRequest
     * and getOriginsRequest are told apart only by requestType.
     */
    private String getSitesRequestBody() {
        StringBuilder whRequestBody = new StringBuilder();
        whRequestBody.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:non=\"http://www.branerix.com/businessinterface/NonConformanceReporting_WT\">\n" +
                "    <soapenv:Header>\n" +
                "        <non:Activation>\n" +
                "            <company>").append(SharedPrefs.getInstance(BaseActivity.this).getCompanyCode()).append("</company>\n" +
                "        </non:Activation>\n" +
                "    </soapenv:Header>\n" +
                "    <soapenv:Body>\n" +
                "        <non:Show>\n" +
                "            <ShowRequest>\n" +
                "                <ControlArea></ControlArea>\n" +
                "                <DataArea>\n" +
                "                    <NonConformanceReporting_WT>\n" +
                "<IsFetchingMasterData>").append(true).append("</IsFetchingMasterData>\n").append("<IsFetchingSelectedOriginOrderList>").
                append(false).append("</IsFetchingSelectedOriginOrderList>\n").append("                    </NonConformanceReporting_WT>\n" +
                "                </DataArea>\n" +
                "            </ShowRequest>\n" +
                "        </non:Show>\n" +
                "    </soapenv:Body>\n" +
                "</soapenv:Envelope>");
        return whRequestBody.toString();
    }

    /**
     * Initial Show body: company through checkCompany, master-data flag from the current
     * NCRequest, and no period or filter fields.
     */
    private String getInitialRequestBody() {
        StringBuilder showRequestBody = new StringBuilder();
        // The current request is read outside the try, so an exception from RequestProperties here
        // reaches the caller.
        NCRequest ncRequest = RequestProperties.getInstance(BaseActivity.this).getCurrentRequestInfo();
        try {
            showRequestBody.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "xmlns:non=\"http://www.branerix.com/businessinterface/NonConformanceReporting_WT\">\n")
                    .append("    <soapenv:Header>\n")
                    .append("        <non:Activation>\n")
                    .append(checkCompany())
                    .append("        </non:Activation>\n").append("    </soapenv:Header>\n")
                    .append("    <soapenv:Body>\n")
                    .append("        <non:Show>\n").append("            <ShowRequest>\n")
                    .append("                <ControlArea></ControlArea>\n")
                    .append("                <DataArea>\n")
                    .append("                    <NonConformanceReporting_WT>\n")
                    .append("<IsFetchingMasterData>").append(ncRequest.isFetchingMasterData).append("</IsFetchingMasterData>\n")
                    .append("<IsFetchingSelectedOriginOrderList>").append(false).append("</IsFetchingSelectedOriginOrderList>\n")
                    .append("                    </NonConformanceReporting_WT>\n")
                    .append("                </DataArea>\n")
                    .append("            </ShowRequest>\n")
                    .append("        </non:Show>\n").append("    </soapenv:Body>\n")
                    .append("</soapenv:Envelope>");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return showRequestBody.toString();
    }

    /**
     * Create body for a new NCR. Elements appear in the fixed order below, and each helper drops
     * its element when the field is empty. NonMaterialOnly is always written as true or false, and
     * there is no NCRID because the server assigns it.
     */
    public String getCreateRequestBody(NCR ncr) {
        StringBuilder showRequestBody = new StringBuilder();
        try {
            showRequestBody.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "xmlns:non=\"http://www.branerix.com/businessinterface/NonConformanceReporting_WT\">\n")
                    .append("    <soapenv:Header>\n")
                    .append("        <non:Activation>\n")
                    .append(checkCompany())
                    .append("        </non:Activation>\n").append("    </soapenv:Header>\n")
                    .append("    <soapenv:Body>\n")
                    .append("        <non:Create>\n").append("            <CreateRequest>\n")
                    .append("               <ControlArea LocalTime=\"true\"/>\n")
                    .append("                <DataArea>\n")
                    .append("                    <NonConformanceReporting_WT>\n")
                    .append(" <NCR>\n")
                    .append(addNCRDescTag(ncr))
                    .append(addOriginTag(ncr))
                    .append(addOrgOrderTag(ncr))
                    .append(addOrgPosTag(ncr))
                    .append(addOrgSeqTag(ncr))
                    .append(addOperationTag(ncr))
                    .append(addWhTag(ncr))
                    .append(addQuantityTag(ncr))
                    .append(addBomItemTag(ncr))
                    .append(addTypeTag(ncr))
                    .append(addSevTag(ncr))
                    .append(addRejectionReasonTag(ncr))
                    .append("<NonMaterialOnly>").append(ncr.isNonMaterialOnly).append("</NonMaterialOnly>\n")
                    .append(addDeptTag(ncr))
                    .append(addObserTag(ncr))
                    .append(addAttrTag(ncr))
                    .append(addObjEvdTag(ncr))
                    .append(addReportedDateTag(ncr))
                    .append(addMaterialDescTag(ncr))
                    .append(addNCLotSerials(ncr))
                    .append(" </NCR>\n")
                    .append("                    </NonConformanceReporting_WT>\n")
                    .append("                </DataArea>\n")
                    .append("            </CreateRequest>\n")
                    .append("        </non:Create>\n").append("    </soapenv:Body>\n")
                    .append("</soapenv:Envelope>");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showRequestBody.toString();
    }

    /**
     * Change body: the same element order as the create body, preceded by NCRID so the server can
     * find the report.
     */
    public String getChangeRequestBody(NCR ncr) {
        StringBuilder changeRequestBody = new StringBuilder();
        try {
            NCRequest ncRequest = RequestProperties.getInstance(BaseActivity.this).getCurrentRequestInfo();
            changeRequestBody.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "xmlns:non=\"http://www.branerix.com/businessinterface/NonConformanceReporting_WT\">\n")
                    .append("    <soapenv:Header>\n")
                    .append("        <non:Activation>\n")
                    .append(checkCompany())
                    .append("        </non:Activation>\n").append("    </soapenv:Header>\n")
                    .append("    <soapenv:Body>\n")
                    .append("        <non:Change>\n").append("            <ChangeRequest>\n")
                    .append("               <ControlArea LocalTime=\"true\"/>\n")
                    .append("                <DataArea>\n")
                    .append("                    <NonConformanceReporting_WT>\n")
                    .append(" <NCR>\n")
                    .append(addNCRIdTag(ncr))
                    .append(addNCRDescTag(ncr))
                    .append(addOriginTag(ncr))
                    .append(addOrgOrderTag(ncr))
                    .append(addOrgPosTag(ncr))
                    .append(addOrgSeqTag(ncr))
                    .append(addOperationTag(ncr))
                    .append(addWhTag(ncr))
                    .append(addQuantityTag(ncr))
                    .append(addBomItemTag(ncr))
                    .append(addTypeTag(ncr))
                    .append(addSevTag(ncr))
                    .append(addRejectionReasonTag(ncr))
                    .append("<NonMaterialOnly>").append(ncr.isNonMaterialOnly).append("</NonMaterialOnly>\n")
                    .append(addDeptTag(ncr))
                    .append(addObserTag(ncr))
                    .append(addAttrTag(ncr))
                    .append(addObjEvdTag(ncr))
                    .append(addReportedDateTag(ncr))
                    .append(addMaterialDescTag(ncr))
                    .append(addNCLotSerials(ncr))
                    .append(" </NCR>\n")
                    .append("                    </NonConformanceReporting_WT>\n")
                    .append("                </DataArea>\n")
                    .append("            </ChangeRequest>\n")
                    .append("        </non:Change>\n").append("    </soapenv:Body>\n")
                    .append("</soapenv:Envelope>");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return changeRequestBody.toString();
    }

    /**
     * Show body for the order list of one origin, filtered by a search string that is uppercased
     * and escaped. For example "po12" is sent as PO12. The inbound/outbound value comes from the
     * origin unless the origin allows both.
     */
    public String getOrdersRequestBody(String searchString, NCOrigin origin, String orgInboundOutbound) {
        StringBuilder warehous_createRequestBody = new StringBuilder();
        // The caller's choice is only used when the origin allows both directions
        String orgInbndOutbound = orgInboundOutbound;
        // The comparison ignores case. For example, an origin set to "inbound" sends inbound
        // whatever the caller passed, while "BOTH" keeps the caller's value. A null
        // openInboundOutbound throws before the try, so the exception reaches the caller.
        if (!origin.openInboundOutbound.equalsIgnoreCase("both"))
            orgInbndOutbound = origin.openInboundOutbound;
        try {
            // The origin ID is written without escaping; the order-list flag is true and the
            // master-data flag is false.
            warehous_createRequestBody.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "xmlns:non=\"http://www.branerix.com/businessinterface/NonConformanceReporting_WT\">\n")
                    .append("    <soapenv:Header>\n")
                    .append("        <non:Activation>\n")
                    .append(checkCompany())
                    .append("        </non:Activation>\n").append("    </soapenv:Header>\n")
                    .append("    <soapenv:Body>\n")
                    .append("        <non:Show>\n").append("            <ShowRequest>\n")
                    .append("                <ControlArea></ControlArea>\n")
                    .append("                <DataArea>\n")
                    .append("                    <NonConformanceReporting_WT>\n")
                    .append("   <SelectedOrigin>")
                    .append(origin.orgId)
                    .append("</SelectedOrigin>\n")
                    .append("<IsFetchingMasterData>").append(false).append("</IsFetchingMasterData>\n")
                    .append("<IsFetchingSelectedOriginOrderList>").append(true).append("</IsFetchingSelectedOriginOrderList>\n")
                    .append(" <SelectedOriginInboundOutbound>").append(orgInbndOutbound).append("</SelectedOriginInboundOutbound>\n")
                    .append("   <OrderListSearchString>")
                    .append(Utils.ignoreSpecialCharacters(searchString.toUpperCase()))
                    .append("</OrderListSearchString>\n")
                    .append("                    </NonConformanceReporting_WT>\n")
                    .append("                </DataArea>\n")
                    .append("            </ShowRequest>\n")
                    .append("        </non:Show>\n").append("    </soapenv:Body>\n")
                    .append("</soapenv:Envelope>");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return warehous_createRequestBody.toString();
    }

    /**
     * Submit body: the current period fields and AssignedToMe as in getShowRequestBody, plus only
     * the NCRID of the report.
     */
    public String getSubmitRequestBody(NCR ncr) {
        StringBuilder warehous_createRequestBody = new StringBuilder();
        try {
            NCRequest ncRequest = RequestProperties.getInstance(BaseActivity.this).getCurrentRequestInfo();

            warehous_createRequestBody.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "xmlns:non=\"http://www.branerix.com/businessinterface/NonConformanceReporting_WT\">\n")
                    .append("    <soapenv:Header>\n")
                    .append("        <non:Activation>\n")
                    .append(checkCompany())
                    .append("        </non:Activation>\n").append("    </soapenv:Header>\n")
                    .append("    <soapenv:Body>\n")
                    .append("        <non:SubmitNCR>\n").append("            <SubmitNCRRequest>\n")
                    .append("               <ControlArea LocalTime=\"true\"/>\n")
                    .append("                <DataArea>\n")
                    .append("                    <NonConformanceReporting_WT>\n")
                    .append("                        <PeriodType>").append(ncRequest.requestPeriodType).append("</PeriodType>\n")
                    .append("                        <PeriodNumber>").append(ncRequest.requestPeriodNumber).append("</PeriodNumber>\n")
                    .append("                        <PeriodYear>").append(ncRequest.requestYear).append("</PeriodYear>\n")
                    .append("                        <AssignedToMe>").append(SharedPrefs.getInstance(BaseActivity.this).isShowOnlyMe()).append("</AssignedToMe>\n")
                    .append(" <NCR>\n")
                    .append(addNCRIdTag(ncr))
                    .append(" </NCR>\n")
                    .append("                    </NonConformanceReporting_WT>\n")
                    .append("                </DataArea>\n")
                    .append("            </SubmitNCRRequest>\n")
                    .append("        </non:SubmitNCR>\n").append("    </soapenv:Body>\n")
                    .append("</soapenv:Envelope>");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return warehous_createRequestBody.toString();
    }

    /**
     * Resumes the flows that had to ask for a permission: storage for downloadVideo, and code 107
     * for sending the debug log from showSendLogAlert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request codes other than these two fall through with no action.
        switch (requestCode) {
            case PERMISSION_CODE_STORAGE:
                // grantResults can be empty when the request is interrupted; that is treated as a
                // refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calls the listener stored by the most recent downloadVideo call.
                    listener.onPermissionGranted();
                } else {
                    // Refusing storage access closes this activity.
                    finish();
                }
                break;
            // 107 is the request code that showSendLogAlert uses for READ_EXTERNAL_STORAGE.
            case 107:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A refusal of this request is ignored; the log is not sent.
                    sendEmail();
                }
                break;
        }
    }

    /**
     * The three constants tell onDialogButtonClick which button was pressed; fields in an
     * interface are implicitly public static final.
     */
    public interface AlertDialogClickListener {
        static final String POSITIVE_BUTTON = "pos";
        static final String NEGATIVE_BUTTON = "neg";
        static final String NEUTRAL_BUTTON = "neu";

        void onDialogButtonClick(String type);
    }

    /**
     * One-button alert about a failed sync; no listener, so pressing OK only closes it.
     */
    public void showFailedSyncAlert() {
        try {
            Utils.showAlert(BaseActivity.this, "",
                    getString(R.string.errorSyncDataGoOffline), getString(R.string.ok), "", "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface SyncListener {
        void onSync(String type);
    }

    /**
     * Three-button alert about unsynced data. Every button passes its type constant on to
     * syncListener, which tells them apart: positive carries the syncAndProceed label, negative
     * discardAndProceed, and neutral dismiss. A null listener makes every button only close the
     * alert.
     */
    public void showUnsyncedAlert(final SyncListener syncListener) {
        Utils.showAlert(BaseActivity.this, "", getString(R.string.syncTestData),
                getString(R.string.syncAndProceed), getString(R.string.discardAndProceed), getString(R.string.dismiss),
                new AlertDialogClickListener() {
                    @Override
                    public void onDialogButtonClick(String type) {
                        // A type that matches none of the three constants is ignored.
                        switch (type) {
                            case AlertDialogClickListener.NEGATIVE_BUTTON:
                                if (syncListener != null)
                                    syncListener.onSync(type);
                                break;

                            case AlertDialogClickListener.POSITIVE_BUTTON:
                                if (syncListener != null)
                                    syncListener.onSync(type);
                                break;

                            case AlertDialogClickListener.NEUTRAL_BUTTON:
                                if (syncListener != null)
                                    syncListener.onSync(type);

                                break;
                        }
                    }
                });
    }

    /**
     * Opens the PIN dialog with the "offline_switch" tag and a new-PIN configuration from
     * PasscodeHelper.
     */
    public void shouldSetPin() {
        try {
            PinScreenDialog.showFragment(new PinScreenDialog("offline_switch"), PasscodeHelper.getNewPinConfiguration(), BaseActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each get*Request factory fills a new BDERequest with a requestType tag, a URL, a body from
     * the matching builder and usually POST. Only the tag and body differ between most of them.
     */
    public BDERequest getItemsRequest(String searchString) {
        BDERequest request = new BDERequest();
        request.requestType = "item_request";
        request.requestURL = getSoapURL();
        request.requestBody = getItemsRequestBody(searchString);
        request.requestMethod = "POST";
        Utils.trackLogThread("items request     ");
        return request;
    }

    /**
     * Warehouse search using the Warehouse_v2 list body, tagged warehouse_request_create to keep
     * it apart from the settings request getWarehouses.
     */
    public BDERequest getWarehousesRequest(String searchString) {
        BDERequest bdeRequest = new BDERequest();
        bdeRequest.requestType = "warehouse_request_create";
        bdeRequest.requestURL = getSoapURL();
        bdeRequest.requestBody = getWarehouseRequestBody(searchString);
        bdeRequest.requestMethod = "POST";
        Utils.trackLogThread("warehouse request:  ");
        return bdeRequest;
    }

    /**
     * Department search using the Department_v2 list body, tagged department_request_create.
     */
    public BDERequest getDeptsRequest(String searchString) {
        BDERequest bdeRequest = new BDERequest();
        bdeRequest.requestType = "department_request_create";
        bdeRequest.requestURL = getSoapURL();
        bdeRequest.requestBody = getDepartmentRequestBody(searchString);
        bdeRequest.requestMethod = "POST";
        Utils.trackLogThread("department request     ");
        return bdeRequest;
    }

    /**
     * finish() does not stop the method, so the splash activity is still started after this
     * activity is marked finished.
     */
    void launchLogin() {
        try {
            // Package-private; refreshAccessToken calls it after a failed or cancelled refresh.
            finish();
            startActivity(new Intent(BaseActivity.this, SplashActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the logged-in user from XMLParser with the period values it parsed and the current
     * prefs, then writes the result to the local database. Any exception, such as a null user,
     * skips the database update.
     */
    public void updateUserDetails() {
        try {
            NCDBOperations ncdbOperations = NCDBOperations.getInstance(BaseActivity.this);
            UserData userData = XMLParser.getInstance(BaseActivity.this).getCurrentLoggedInUser();
            PeriodResponseValues periodResponseValues = XMLParser.getInstance(BaseActivity.this).getPeriodResponseValues();
            // Period number and year are stored as strings, built by concatenating with an empty
            // string.
            userData.periodNumber = periodResponseValues.periodNumber + "";
            userData.periodYear = periodResponseValues.year + "";

            SharedPrefs sharedPrefs = SharedPrefs.getInstance(BaseActivity.this);
            userData.id = sharedPrefs.getCurrentLoggedInUserId();
            userData.cameraQualityChoice = sharedPrefs.getQualityPosition() + "";
            userData.displayPeriodChoice = sharedPrefs.getDisplayPeriodValue() + "";
            userData.userCompId = sharedPrefs.getCompanyCode();
            userData.isAssgToMe = sharedPrefs.isShowOnlyMe();
            userData.userPin = sharedPrefs.getPin();
            userData.isOffline = sharedPrefs.isOfflineEnabled();
            userData.userCompDesc = sharedPrefs.getCompanyDesc();
            userData.isSiteImpl = sharedPrefs.isSiteImpl();
            // The database row is written only after every field has been copied from prefs.
            ncdbOperations.updateUserDetails(userData);
            Utils.trackLogThread("updated user details:    " + userData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Department_v2 List request returning code and description. The filter is an OR of
     * two like comparisons on description and code. For example "qa" becomes the pattern %qa%, so
     * either field containing qa matches. The text is escaped with Utils.ignoreSpecialCharacters
     * first.
     */
    public String getDepartmentRequestBody(String filterString) {
        StringBuilder whRequestBody = new StringBuilder();
        try {
            whRequestBody.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "xmlns:dep=\"http://www.branerix.com/businessinterface/Department_v2\">\n").append("    <soapenv:Header>\n")
                    .append("        <dep:Activation>\n")
                    .append(checkCompany())
                    .append("        </dep:Activation>\n").append("    </soapenv:Header>\n")
                    .append("    <soapenv:Body>\n")
                    .append("        <dep:List>\n")
                    .append("            <ListRequest>\n")
                    .append("                <ControlArea>\n")
                    .append("                    <Selection>\n")
                    .append("                         <selectionAttribute>Department_v2.departmentCode</selectionAttribute>\n")
                    .append("                         <selectionAttribute>Department_v2.description</selectionAttribute>  \n")
                    .append("                   </Selection>\n")
                    .append(" <Filter>\n")
                    .append(" <LogicalExpression>\n")
                    .append("                           <logicalOperator>or</logicalOperator>\n")
                    .append("                              <ComparisonExpression>\n")
                    .append("                                    <comparisonOperator>like</comparisonOperator>\n")
                    .append("                                      <attributeName>Department_v2.description</attributeName>\n")
                    .append(" <instanceValue>%").append(Utils.ignoreSpecialCharacters(filterString)).append("%</instanceValue>\n")
                    .append("                               </ComparisonExpression>\n")
                    .append("                              <ComparisonExpression>\n")
                    .append("                                    <comparisonOperator>like</comparisonOperator>\n")
                    .append("                                   <attributeName>Department_v2.departmentCode</attributeName>\n")
                    .append(" <instanceValue>%").append(Utils.ignoreSpecialCharacters(filterString)).append("%</instanceValue>\n")
                    .append("                               </ComparisonExpression>\n")
                    .append("                             </LogicalExpression>\n")
                    .append("                       </Filter>")
                    .append("                </ControlArea>\n")
                    .append("            </ListRequest>\n")
                    .append("        </dep:List>\n")
                    .append("    </soapenv:Body>\n")
                    .append("</soapenv:Envelope>");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return whRequestBody.toString();
    }

    /**
     * Same filter shape as the department body, applied to the Warehouse_v2 warehouse code and
     * description.
     */
    public String getWarehouseRequestBody(String filterString) {
        StringBuilder whcw_createRequestBody = new StringBuilder();
        try {
            whcw_createRequestBody.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "xmlns:war=\"http://www.branerix.com/businessinterface/Warehouse_v2\">\n")
                    .append("    <soapenv:Header>\n")
                    .append("        <war:Activation>\n")
                    .append(checkCompany())
                    .append("        </war:Activation>\n")
                    .append("    </soapenv:Header>\n")
                    .append("    <soapenv:Body>\n")
                    .append("        <war:List>\n")
                    .append("            <ListRequest>\n")
                    .append("                <ControlArea>\n")
                    .append("                    <Selection>\n")
                    .append("                         <selectionAttribute>Warehouse_v2.warehouse</selectionAttribute>\n")
                    .append("                         <selectionAttribute>Warehouse_v2.warehouseDescription</selectionAttribute>  \n")
                    .append("                   </Selection>\n")
                    .append(" <Filter>\n")
                    .append(" <LogicalExpression>\n")
                    .append("                           <logicalOperator>or</logicalOperator>\n")
                    .append("                              <ComparisonExpression>\n")
                    .append("                                    <comparisonOperator>like</comparisonOperator>\n")
                    .append("                                      <attributeName>Warehouse_v2.warehouseDescription</attributeName>\n")
                    .append(" <instanceValue>%").append(Utils.ignoreSpecialCharacters(filterString)).append("%</instanceValue>\n")
                    .append("                               </ComparisonExpression>\n")
                    .append("                              <ComparisonExpression>\n")
                    .append("                                    <comparisonOperator>like</comparisonOperator>\n")
                    .append("                                   <attributeName>Warehouse_v2.warehouse</attributeName>\n")
                    .append(" <instanceValue>%").append(Utils.ignoreSpecialCharacters(filterString)).append("%</instanceValue>\n")
                    .append("                               </ComparisonExpression>\n")
                    .append("                             </LogicalExpression>\n")
                    .append("                       </Filter>")
                    .append("                </ControlArea>\n")
                    .append("            </ListRequest>\n")
                    .append("        </war:List>\n")
                    .append("    </soapenv:Body>\n")
                    .append("</soapenv:Envelope>");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return whcw_createRequestBody.toString();
    }

    /**
     * Item_v3 List request selecting project, code, description, base UOM and the serial- and
     * lot-control indicators. Description or code are matched with %text% like comparisons joined
     * by or.
     */
    public String getItemsRequestBody(String filterString) {
        StringBuilder itemReqBody = new StringBuilder();
        try {
            itemReqBody.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "xmlns:item=\"http://www.branerix.com/businessinterface/Item_v3\">\n")
                    .append("    <soapenv:Header>\n")
                    .append("        <item:Activation>\n")
                    .append(checkCompany())
                    .append("        </item:Activation>\n")
                    .append("    </soapenv:Header>\n")
                    .append("    <soapenv:Body>\n")
                    .append("        <item:List>\n")
                    .append("            <ListRequest>\n")
                    .append("                <ControlArea>\n")
                    .append("                    <Selection>\n")
                    .append("                         <selectionAttribute>Item_v3.project</selectionAttribute>\n")
                    .append("                         <selectionAttribute>Item_v3.itemCode</selectionAttribute>\n")
                    .append("                         <selectionAttribute>Item_v3.description</selectionAttribute>\n")
                    .append("                         <selectionAttribute>Item_v3.baseUOM</selectionAttribute>\n")
                    .append("                         <selectionAttribute>Item_v3.serialControlIndicator</selectionAttribute>\n")
                    .append("                         <selectionAttribute>Item_v3.lotControlIndicator</selectionAttribute>  \n")
                    .append("                   </Selection>\n")
                    .append(" <Filter>\n")
                    .append(" <LogicalExpression>\n")
                    .append("                           <logicalOperator>or</logicalOperator>\n")
                    .append("                              <ComparisonExpression>\n")
                    .append("                                    <comparisonOperator>like</comparisonOperator>\n")
                    .append("                                      <attributeName>Item_v3.description</attributeName>\n")
                    .append(" <instanceValue>%").append(Utils.ignoreSpecialCharacters(filterString)).append("%</instanceValue>\n")
                    .append("                               </ComparisonExpression>\n")
                    .append("                              <ComparisonExpression>\n")
                    .append("                                    <comparisonOperator>like</comparisonOperator>\n")
                    .append("                                   <attributeName>Item_v3.itemCode</attributeName>\n")
                    .append(" <instanceValue>%").append(Utils.ignoreSpecialCharacters(filterString)).append("%</instanceValue>\n")
                    .append("                               </ComparisonExpression>\n")
                    .append("                             </LogicalExpression>\n")
                    .append("                       </Filter>")
                    .append("                </ControlArea>\n")
                    .append("            </ListRequest>\n")
                    .append("        </item:List>\n")
                    .append("    </soapenv:Body>\n")
                    .append("</soapenv:Envelope>");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemReqBody.toString();
    }

    /**
     * Stores the period request that the show and submit bodies read later. A null argument builds
     * a default from the current calendar year and the display-period pref, with master data
     * fetched. Otherwise the caller's request is stored as is.
     */
    public void setRequestPeriod(NCRequest ncReportRequest) {
        // Passing null is the way to reset to the default period for the current date.
        if (ncReportRequest == null) {
            NCRequest ncRequest = new NCRequest();
            // The year comes from the device calendar; the period type comes from
            // Utils.getPeriodType, and the period number is derived from that type.
            ncRequest.requestYear = Calendar.getInstance().get(Calendar.YEAR);
            ncRequest.requestPeriodType = Utils.getPeriodType(SharedPrefs.getInstance(BaseActivity.this).getDisplayPeriodValue());
            ncRequest.requestPeriodNumber = Utils.getPeriodNumber(ncRequest.requestPeriodType);
            ncRequest.isFetchingMasterData = true;
            RequestProperties.getInstance(BaseActivity.this).setCurrentRequestInfo(ncRequest);
            Utils.trackLogThread("period request : period type " + ncRequest.requestPeriodType + " , period number : " + ncRequest.requestPeriodNumber);
        } else {
            // The caller's object itself is stored in RequestProperties.
            RequestProperties.getInstance(BaseActivity.this).setCurrentRequestInfo(ncReportRequest);
            Utils.trackLogThread("current period request : period type " + ncReportRequest.requestPeriodType + " , period number :" + ncReportRequest.requestPeriodNumber);
        }
    }

    /**
     * Static, so a single listener is shared across all activity instances; the last one set
     * replaces the previous one until it is set again.
     */
    public static NetworkConnectionListener connectionListener;

    /**
     * networkCallback calls onNetworkAvailable; onNetworkLost is not called from this class.
     */
    public interface NetworkConnectionListener {
        void onNetworkLost();

        void onNetworkAvailable();
    }

    /**
     * Writes the shared static field, so registering here also replaces a listener set by another
     * activity.
     */
    public void setNetworkConnectionListener(NetworkConnectionListener listener) {
        BaseActivity.connectionListener = listener;
    }

    /**
     * Reads a boolean resource, so the answer follows the resource qualifiers chosen for the
     * current device configuration.
     */
    public boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * The bundle is set as the fragment arguments, so Android restores it when it recreates the
     * fragment.
     */
    public LotSerialsFragment getLotSerialsFragment(Bundle bundle) {
        LotSerialsFragment fragment = new LotSerialsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A missing action bar makes getSupportActionBar() return null; the exception is caught and
     * the title stays unchanged.
     */
    public void setScreenTitle(int id) {
        try {
            // The id must name a string resource; getString throws for any other id, and that is
            // caught as well.
            getSupportActionBar().setTitle(getResources().getString(id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the current user's report rows that are not synced or not submitted, for example
     * rows with isSynced 0 and isSubmit 1. Attachment rows, which isUnSyncExists also counts, are
     * not touched here.
     */
    public void discardUnsyncDataFromDB() {
        TableQuery tableQuery = new TableQuery();
        tableQuery.tableName = "NCReports";
        // AND binds tighter than OR in SQL, so the OR is grouped in parentheses. Only rows of the
        // current user match.
        tableQuery.where = "(isSynced=? OR isSubmit=?) AND userId=?";
        tableQuery.selectionArgs = new String[]{0 + "", 0 + "", SharedPrefs.getInstance(BaseActivity.this).getCurrentLoggedInUserId()};
        // The selection values are the strings "0", "0" and the current user ID, bound to the
        // three placeholders in order.
        NCDBOperations.getInstance(BaseActivity.this).deleteFromTable(tableQuery);
    }

    /**
     * Reports whether the current user has unsynced or unsubmitted reports, or unsynced
     * attachments. Any failure reports false.
     */
    public boolean isUnSyncExists() {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = "NCReports";
            tableQuery.where = "(isSynced=? OR isSubmit=?) AND userId=?";
            tableQuery.selectionArgs = new String[]{0 + "", 0 + "", SharedPrefs.getInstance(BaseActivity.this).getCurrentLoggedInUserId()};
            // Uses the same selection as discardUnsyncDataFromDB, so the reports counted here are
            // the ones that method deletes.
            boolean isNCRSyncExists = NCDBOperations.getInstance(BaseActivity.this).hasAnyData(tableQuery);

            // Attachments count as pending when isSyncAttachments is 0 for this user.
            TableQuery attachmentTableQuery = new TableQuery();
            attachmentTableQuery.tableName = "Attachments";
            attachmentTableQuery.where = "isSyncAttachments=? AND userId=?";
            attachmentTableQuery.selectionArgs = new String[]{0 + "", SharedPrefs.getInstance(BaseActivity.this).getCurrentLoggedInUserId()};
            boolean isAttachmentsSyncExists = NCDBOperations.getInstance(BaseActivity.this).hasAnyData(attachmentTableQuery);
            // Either table having a pending row is enough.
            return isNCRSyncExists || isAttachmentsSyncExists;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Callers subclass this and implement only onTokenReceived. Failure has a fixed default: it
     * closes the activity stack, posts message 5 to LoginSession and starts the splash screen. As
     * an inner class it uses the enclosing activity for those calls.
     */
    public abstract class TokenRefresh implements OnTokenRefresh {

        @Override
        public void onTokenReceiveFailed() {
            try {
                Utils.trackLogThread("onTokenReceiveFailed:");
                //Close all opened Activities And clear the stack
                finishAffinity();
                // LoginSession receives the message before the splash activity is started.
                LoginSession loginSessionInst = LoginSession.getInstance();
                Message msg = Message.obtain();
                // The value 5 is what this failure path sets as msg.what.
                msg.what = 5;
                loginSessionInst.setMessageForEventHandling(msg);
                //Relaunch application
                Intent i = new Intent(BaseActivity.this, SplashActivity.class);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The debug snackbar and the root view whose bottom margin is changed while it is shown.
     */
    private Snackbar snackbar;
    private View view;

    public interface OnDebugStoppedListener {
        void onDebugStopped();
    }

    /**
     * Safe to call before showLogLayout; with no snackbar yet it does nothing.
     */
    protected void dismissLogLayout() {
        if (snackbar != null)
            snackbar.dismiss();
    }

    /**
     * Shows an indefinite snackbar with a stop-debug action. The action calls the given listener,
     * or sends the log by email when the listener is null. The root layout's bottom margin is set
     * to the snackbar height while it is shown and reset to 0 when it is dismissed, so content is
     * not covered.
     */
    protected void showLogLayout(OnDebugStoppedListener onDebugStoppedListener) {
        Utils.trackLogThread("log layout started");
        // Uses the layout with id rootLayout when the screen has one, otherwise the window's
        // content view.
        view = findViewById(R.id.rootLayout) != null ? findViewById(R.id.rootLayout) : findViewById(android.R.id.content);
        // Empty text leaves only the action button visible. LENGTH_INDEFINITE keeps it up until
        // dismissLogLayout or a swipe.
        snackbar = Snackbar.make(view, "", Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.stopDebug, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // onResume passes null, so on resume the action sends the log email.
                        if (onDebugStoppedListener != null) {
                            onDebugStoppedListener.onDebugStopped();
                        } else {
                            sendEmail();
                        }
                    }
                }).addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);

                        // The root view is looked up again in the callback, because the field may
                        // point at another view since showLogLayout ran.
                        view = findViewById(R.id.rootLayout) != null ? findViewById(R.id.rootLayout) : findViewById(android.R.id.content);
                        FrameLayout.LayoutParams params;
                        // Only RelativeLayout, LinearLayout and ScrollView roots are adjusted, and
                        // their layout params are taken as FrameLayout params. Any other root is
                        // left as it is.
                        if (view instanceof RelativeLayout) {
                            params = (FrameLayout.LayoutParams) view.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            view.setLayoutParams(params);
                        } else if (view instanceof LinearLayout) {
                            params = (FrameLayout.LayoutParams) view.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            view.setLayoutParams(params);
                        } else if (view instanceof ScrollView) {
                            params = (FrameLayout.LayoutParams) view.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            view.setLayoutParams(params);
                        }
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                        // The margin uses the snackbar view's height at the time it is shown, for
                        // example 48 px pushes the root's bottom edge up by 48 px.
                        view = findViewById(R.id.rootLayout) != null ? findViewById(R.id.rootLayout) : findViewById(android.R.id.content);
                        FrameLayout.LayoutParams params;
                        if (view instanceof RelativeLayout) {
                            params = (FrameLayout.LayoutParams) view.getLayoutParams();
                            params.setMargins(0, 0, 0, snackbar.getView().getHeight());
                            view.setLayoutParams(params);
                        } else if (view instanceof LinearLayout) {
                            params = (FrameLayout.LayoutParams) view.getLayoutParams();
                            params.setMargins(0, 0, 0, snackbar.getView().getHeight());
                            view.setLayoutParams(params);
                        } else if (view instanceof ScrollView) {
                            params = (FrameLayout.LayoutParams) view.getLayoutParams();
                            params.setMargins(0, 0, 0, snackbar.getView().getHeight());
                            view.setLayoutParams(params);
                        }
                    }
                });

        // Background and action colours are set after building the snackbar and before it is
        // shown.
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(BaseActivity.this, R.color.colorSnackBar));
        snackbar.setActionTextColor(ContextCompat.getColor(BaseActivity.this, android.R.color.white));
        snackbar.show();
    }

    /**
     * Regenerates the encrypted log, turns debug mode off in prefs, and opens a chooser for
     * sending a text email with the log attached through FileProvider. Any failure, such as
     * FileProvider rejecting the path, is caught.
     */
    public void sendEmail() {
        try {
            // The log is captured right before sharing, so the attachment holds the logcat buffer
            // at this moment.
            createLogFile();
            // Debug mode is switched off first, so the next onResume hides the snackbar.
            SharedPrefs.getInstance(BaseActivity.this).setDebugEnabled(false);
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"app-support@vendor.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.appName) + " Debug Log - Android");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Version Name : 2024.10.00\n\nVersion Code : 6963\n\nApplication ID : com.branerix.LN.NonConformanceReporting");
            // The authority is the application ID plus .provider; it must match the provider
            // declared for the files directory, or getUriForFile throws.
            Uri fileUri = FileProvider.getUriForFile(BaseActivity.this, "com.branerix.LN.NonConformanceReporting" + ".provider", new File(getFilesDir(),
                    LOGFILENAME));
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
            // The chooser lets the user pick the sending app; none is chosen here.
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alert shown when the server gave no response. The positive button sends the debug log;
     * negative and the empty neutral button only close it.
     */
    public void showSendLogAlert() {
        Utils.trackLogThread("send log alert shown");
        Utils.showAlert(BaseActivity.this, "", getString(R.string.serverNotFound), getString(R.string.sendLog),
                getString(R.string.cancel), "", new AlertDialogClickListener() {
                    @Override
                    public void onDialogButtonClick(String type) {
                        switch (type) {
                            case AlertDialogClickListener.POSITIVE_BUTTON:
                                // Without READ_EXTERNAL_STORAGE it asks with request code 107, and
                                // onRequestPermissionsResult then calls sendEmail on grant. With
                                // the permission it sends directly.
                                if (ContextCompat.checkSelfPermission(BaseActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                            107);
                                } else {
                                    sendEmail();
                                }
                                break;

                            case AlertDialogClickListener.NEGATIVE_BUTTON:
                                break;

                            case AlertDialogClickListener.NEUTRAL_BUTTON:
                                break;
                        }
                    }
                });
    }

    /**
     * Each time the activity comes to the front, the snackbar is shown or hidden to match the
     * debug pref.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Passing null sends a stop-debug tap straight to sendEmail.
        if (SharedPrefs.getInstance(BaseActivity.this).isDebugEnabled()) {
            showLogLayout(null);
        } else {
            dismissLogLayout();
        }
    }

    /**
     * Uses the given view's window token, so it hides the keyboard even when focus is elsewhere.
     */
    public void hideKeyboardFrom(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reads the bundled dependencies.txt asset into Dependency objects for a licenses list. Each
     * line holds name, version and license URL separated by asterisks.
     */
    public ArrayList<Dependency> getDependencies() {
        ArrayList<Dependency> dependenciesArrayList = new ArrayList<>();
        InputStream inputStream = null;
        try {
            // A missing asset throws here; the catch returns an empty list.
            inputStream = getAssets().open("dependencies.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = br.readLine()) != null) {
                Dependency dependency = new Dependency();
                // split takes a regex, so the asterisk is escaped. For example "alpha*2.1*x" gives
                // name alpha, version 2.1 and license x.
                String[] libData = line.trim().split("\\*");
                // A line with fewer than three parts throws here; the catch ends reading and keeps
                // the entries already added. Parts after the third are ignored.
                dependency.libName = libData[0];
                dependency.libVersion = libData[1];
                dependency.libLicenseUrl = libData[2];
                dependenciesArrayList.add(dependency);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Logs only the number of entries read.
        Utils.trackLogThread(" list of licenses - " + dependenciesArrayList.size());
        return dependenciesArrayList;
    }

    /**
     * Restarts the application's lock timer on user activity, only when the user has a PIN, a lock
     * time other than "0" and offline mode on.
     */
    public void onTouchRestartTimer() {
        try {
            // The cast works only when the application class is NCApplication; otherwise the
            // exception is caught and nothing happens.
            NCApplication ncApplication = (NCApplication) getApplication();
            UserData userData = XMLParser.getInstance(BaseActivity.this).getCurrentLoggedInUser();
            // A null lockTime throws here and is caught, so no timer starts.
            if (!TextUtils.isEmpty(userData.userPin) && !userData.lockTime.equalsIgnoreCase("0") && userData.isOffline)
                ncApplication.startTimer(userData.lockTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to pass.
     */
    public void closeKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Search request for a report's stored attachments: the body is a plain-text query and the
     * reply is expected as JSON.
     */
    public BDERequest getDownloadRequest(String pID) {
        BDERequest downloadRequest = new BDERequest();
        downloadRequest.requestType = "download_attachments";
        // The body is a query string, not JSON, which is why the request content type is
        // text/plain.
        downloadRequest.requestContentType = "text/plain";
        downloadRequest.acceptContentType = "application/json";
        downloadRequest.requestURL = getDownloadUrl();
        downloadRequest.requestBody = getDownloadRequestBody(pID);
        Utils.trackLogThread(" download request  :   " + downloadRequest.requestContentType + " : " + downloadRequest.requestType);
        return downloadRequest;
    }


    /**
     * Upload request for one attachment, sending a JSON body and expecting JSON back, with
     * showError turned off.
     */
    public BDERequest getUploadRequest(Attachment attachment, String pID) {
        BDERequest uploadRequest = new BDERequest();
        uploadRequest.showError = false;
        uploadRequest.requestContentType = "application/json";
        uploadRequest.acceptContentType = "application/json";
        uploadRequest.requestType = "upload_attachments";
        uploadRequest.requestURL = getUploadUrl();
        uploadRequest.requestBody = getUploadRequestBody(attachment, pID);
        Utils.trackLogThread(" upload request  :  " + uploadRequest.requestContentType + "  :   " + uploadRequest.requestType);
        return uploadRequest;
    }

    /**
     * The URL is built twice from the same prefs, once for the log and once to return, so both
     * give the same value.
     */
    private String getUploadUrl() {
        Utils.trackLogThread("upload Url - " + SharedPrefs.getInstance(this).getBaseURLIONGateWay() +
                "/" + SharedPrefs.getInstance(this).getTenantId() + "/" + "IDM" + "/" + "api" + "/" + "bc?$checkout=false");
        return SharedPrefs.getInstance(this).getBaseURLIONGateWay() +
                "/" + SharedPrefs.getInstance(this).getTenantId() + "/" + "IDM" + "/" + "api" + "/" + "bc?$checkout=false";
    }

    /**
     * Builds the JSON upload document for one attachment. Under "item" it holds the entity name,
     * three attributes (entity type, id1 set to pID, and accounting entity), the file resource and
     * an access-control entry. attachment.base64 must already hold the file content. On an error
     * "{}" is returned.
     */
    private String getUploadRequestBody(Attachment attachment, String pID) {
        JSONObject contentRequestBodyJsonObject = new JSONObject();
        try {
            JSONArray resJSONArray = new JSONArray();
            JSONObject resJsonObject = new JSONObject();
            resJsonObject.put("filename", attachment.fileName);
            resJsonObject.put("base64", attachment.base64);
            resJsonObject.put("mimetype", attachment.fileType);
            // put at index 0 on an empty JSONArray adds the first element.
            resJSONArray.put(0, resJsonObject);
            new JSONObject().put("res", resJSONArray);

            // Each attribute carries name, qual, type "1" and value, with name and qual equal.
            JSONObject attrJsonObject_entityType = new JSONObject();
            attrJsonObject_entityType.put("name", "MDS_EntityType");
            attrJsonObject_entityType.put("qual", "MDS_EntityType");
            attrJsonObject_entityType.put("type", "1");
            attrJsonObject_entityType.put("value", "InforERPEnterpriseQualityNonConformingMaterialReport");

            JSONObject attrJsonObject_EntityID = new JSONObject();
            attrJsonObject_EntityID.put("name", "MDS_id1");
            attrJsonObject_EntityID.put("qual", "MDS_id1");
            attrJsonObject_EntityID.put("type", "1");
            attrJsonObject_EntityID.put("value", pID);

            JSONObject attrJsonObject_accountingEntity = new JSONObject();
            attrJsonObject_accountingEntity.put("name", "MDS_AccountingEntity");
            attrJsonObject_accountingEntity.put("qual", "MDS_AccountingEntity");
            attrJsonObject_accountingEntity.put("type", "1");
            // The accounting entity is a fixed prefix plus the company ID. getDownloadRequestBody
            // builds the same value, so uploaded files match later searches for the same company.
            attrJsonObject_accountingEntity.put("value", "infor.ln." + getCompanyFromSharedPrefs().companyID);

            // The three attributes are placed at indexes 0, 1 and 2 in that order.
            JSONArray attrJsonArray = new JSONArray();
            attrJsonArray.put(0, attrJsonObject_entityType);
            attrJsonArray.put(1, attrJsonObject_EntityID);
            attrJsonArray.put(2, attrJsonObject_accountingEntity);

            // The access-control entry is given by name and description.
            JSONObject aclJsonObject = new JSONObject();
            aclJsonObject.put("desc", "Open for all users to read and edit");
            aclJsonObject.put("name", "Public");

            JSONObject attrJsonobject = new JSONObject();
            attrJsonobject.put("attr", attrJsonArray);

            // The resource array is wrapped in an object under "res" and stored as "resrs".
            JSONObject resJSONObject = new JSONObject();
            resJSONObject.put("res", resJSONArray);

            // Final structure: item.entityName, item.attrs.attr[], item.resrs.res[] and item.acl.
            JSONObject itemJsonObject = new JSONObject();
            itemJsonObject.put("entityName", "MDS_GenericDocument");
            itemJsonObject.put("attrs", attrJsonobject);
            itemJsonObject.put("resrs", resJSONObject);
            itemJsonObject.put("acl", aclJsonObject);

            contentRequestBodyJsonObject.put("item", itemJsonObject);

            Utils.trackLogThread("attachments upload request   " + contentRequestBodyJsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Any JSON error sends an empty object body instead of a partial document.
            return new JSONObject().toString();
        }
        return contentRequestBodyJsonObject.toString();
    }

    /**
     * Report-list request whose body comes from getShowRequestBody, so the current period must be
     * set first.
     */
    public BDERequest getReportsRequest() {
        BDERequest getReportsBdeRequest = new BDERequest();
        getReportsBdeRequest.requestType = "reports_request";
        getReportsBdeRequest.requestURL = getSoapURL();
        getReportsBdeRequest.requestBody = getShowRequestBody();
        getReportsBdeRequest.requestMethod = "POST";
        Utils.trackLogThread(" reports request      ");
        return getReportsBdeRequest;
    }

    /**
     * Initial request with no period or filters; only the master-data flag from the current
     * request is sent.
     */
    public BDERequest getInitialRequest() {
        BDERequest getInitialRequestRequest = new BDERequest();
        getInitialRequestRequest.requestType = "initial_request";
        getInitialRequestRequest.requestURL = getSoapURL();
        getInitialRequestRequest.requestBody = getInitialRequestBody();
        getInitialRequestRequest.requestMethod = "POST";
        Utils.trackLogThread("initial request      ");
        return getInitialRequestRequest;
    }

    /**
     * Company list request sent to the Company service URL instead of getSoapURL.
     */
    public BDERequest getCompanies() {
        BDERequest getCompanyRequest = new BDERequest();
        getCompanyRequest.requestType = "Company";
        getCompanyRequest.requestURL = getCOMPANY_URL();
        // The body's Activation header is empty, so it does not depend on a stored company code.
        getCompanyRequest.requestBody = getCompaniesRequest();
        getCompanyRequest.requestMethod = "POST";
        return getCompanyRequest;
    }

    /**
     * Same gateway base and tenant as the other services, with the Company service path.
     */
    public String getCOMPANY_URL() {
        return SharedPrefs.getInstance(BaseActivity.this).getBaseURLIONGateWay() + "/" +
                SharedPrefs.getInstance(BaseActivity.this).getTenantId() + "/" + "LN/c4ws/services/Company";
    }

    /**
     * Lists companies whose type is logistic or both, returning number, description, type and
     * whether sites are active.
     */
    public String getCompaniesRequest() {
        StringBuilder showRequestBody = new StringBuilder();
        try {
            showRequestBody.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "xmlns:com=\"http://www.branerix.com/businessinterface/Company\">\n")
                    .append("    <soapenv:Header>\n")
                    .append(" <com:Activation>\n")
                    .append(" </com:Activation>\n")
                    .append("    </soapenv:Header>\n")
                    .append("    <soapenv:Body>\n")
                    .append("        <com:List>\n")
                    .append("            <ListRequest>\n")
                    .append("                <ControlArea>\n")
                    .append("                    <Selection>\n")
                    .append("                        <selectionAttribute>Company.CompanyNumber</selectionAttribute>\n")
                    .append("                        <selectionAttribute>Company.CompanyDescription</selectionAttribute>\n")
                    .append("                        <selectionAttribute>Company.CompanyType</selectionAttribute>\n")
                    .append("                        <selectionAttribute>Company.IsSitesActive</selectionAttribute>\n")
                    .append("                    </Selection>\n")
                    .append("                    <Filter>\n")
                    .append("                        <LogicalExpression>\n")
                    .append("                            <logicalOperator>or</logicalOperator>\n")
                    .append("                            <ComparisonExpression>\n")
                    .append("                                <comparisonOperator>eq</comparisonOperator>\n")
                    .append("                                <attributeName>Company.CompanyType</attributeName>\n")
                    .append("                                <instanceValue>logistic</instanceValue>\n")
                    .append("                            </ComparisonExpression>\n")
                    .append("                            <ComparisonExpression>\n")
                    .append("                                <comparisonOperator>eq</comparisonOperator>\n")
                    .append("                                <attributeName>Company.CompanyType</attributeName>\n")
                    .append("                                <instanceValue>both</instanceValue>\n")
                    .append("                            </ComparisonExpression>\n")
                    .append("                        </LogicalExpression>\n")
                    .append("                    </Filter>\n")
                    .append("                </ControlArea>\n")
                    .append("            </ListRequest>\n")
                    .append("        </com:List>\n")
                    .append("    </soapenv:Body>\n")
                    .append("</soapenv:Envelope>");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return showRequestBody.toString();
    }

    /**
     * Sites request tagged sites_request; its body has the same flags as the origins body.
     */
    public BDERequest getSitesRequest() {
        BDERequest getInitialRequestRequest = new BDERequest();
        getInitialRequestRequest.requestType = "sites_request";
        getInitialRequestRequest.requestURL = getSoapURL();
        getInitialRequestRequest.requestBody = getSitesRequestBody();
        getInitialRequestRequest.requestMethod = "POST";
        Utils.trackLogThread("sites request      ");
        return getInitialRequestRequest;
    }

    public BDERequest getOriginsRequest() {
        BDERequest originsRequest = new BDERequest();
        originsRequest.requestType = "origins_request";
        originsRequest.requestURL = getSoapURL();
        originsRequest.requestBody = getOriginsRequestBody();
        originsRequest.requestMethod = "POST";
        Utils.trackLogThread("origins request      ");
        return originsRequest;
    }

    /**
     * Warehouses and departments share one body, built from the given settings; only requestType
     * tells the two calls apart.
     */
    public BDERequest getWarehouses(SettingsInfo settingsInfo) {
        BDERequest getWhsRequest = new BDERequest();
        getWhsRequest.requestType = "warehouse_request";
        getWhsRequest.requestURL = getSoapURL();
        getWhsRequest.requestBody = getWarehousesOrWorkcentersRequestBody(settingsInfo);
        getWhsRequest.requestMethod = "POST";
        Utils.trackLogThread("warehouses request       ");
        return getWhsRequest;
    }

    /**
     * Same body as getWarehouses, tagged department_request.
     */
    public BDERequest getDepartment(SettingsInfo settingsInfo) {
        BDERequest getDeptRequest = new BDERequest();
        getDeptRequest.requestType = "department_request";
        getDeptRequest.requestURL = getSoapURL();
        getDeptRequest.requestBody = getWarehousesOrWorkcentersRequestBody(settingsInfo);
        getDeptRequest.requestMethod = "POST";
        Utils.trackLogThread("department request         ");
        return getDeptRequest;
    }

    /**
     * Order-list request for one origin; see getOrdersRequestBody for how the direction and search
     * text are chosen.
     */
    public BDERequest getOrdersListRequest(String filterString, NCOrigin origin, String orgInboundOutbound) {
        BDERequest ordersListRequest = new BDERequest();
        ordersListRequest.requestType = "orders_list_request";
        ordersListRequest.requestURL = getSoapURL();
        ordersListRequest.requestBody = getOrdersRequestBody(filterString, origin, orgInboundOutbound);
        ordersListRequest.requestMethod = "POST";
        Utils.trackLogThread("orders list request     ");
        return ordersListRequest;
    }

    /**
     * Create request for a new NCR; the body omits NCRID.
     */
    public BDERequest getCreateRequest(NCR ncr) {
        BDERequest createNcrRequest = new BDERequest();
        createNcrRequest.requestType = "create_ncr";
        createNcrRequest.requestURL = getSoapURL();
        createNcrRequest.requestBody = getCreateRequestBody(ncr);
        createNcrRequest.requestMethod = "POST";
        Utils.trackLogThread("create request       ");
        return createNcrRequest;
    }

    /**
     * Change request for an existing NCR; the body includes NCRID.
     */
    public BDERequest getChangeRequest(NCR ncr) {
        BDERequest createNcrRequest = new BDERequest();
        createNcrRequest.requestType = "change_ncr";
        createNcrRequest.requestURL = getSoapURL();
        createNcrRequest.requestBody = getChangeRequestBody(ncr);
        createNcrRequest.requestMethod = "POST";
        Utils.trackLogThread("change request      ");
        return createNcrRequest;
    }

    /**
     * Submit request carrying the current period and the NCR ID only.
     */
    public BDERequest getSubmitRequest(NCR ncr) {
        BDERequest submitNcrRequest = new BDERequest();
        submitNcrRequest.requestType = "submit_ncr";
        submitNcrRequest.requestURL = getSoapURL();
        submitNcrRequest.requestBody = getSubmitRequestBody(ncr);
        submitNcrRequest.requestMethod = "POST";
        Utils.trackLogThread("submit request     ");
        return submitNcrRequest;
    }

    /**
     * Gets new tokens from the stored refresh token through AuthenticationManager and drives the
     * shared progress dialog from its progress callback. On success the new tokens are stored
     * before onTokenReceived, so a retried request uses them. Failure and both cancel callbacks
     * call onTokenReceiveFailed and then launchLogin.
     */
    public void refreshAccessToken(final OnTokenRefresh onTokenRefresh) {
        Utils.trackLogThread("refresh Access Token Called");
        // The refresh token is read once, when the refresh starts.
        String refreshToken = LoginSession.getInstance().getRefreshToken();
        AuthenticationManager.getInstance(BaseActivity.this).requestForNewTokenFromRefreshToken(BaseActivity.this, refreshToken, new AuthenticationListener() {
            @Override
            public void onProgress(boolean showProgress) {
                // The authentication library decides when the shared progress dialog is shown and
                // hidden.
                if (showProgress)
                    BaseActivity.this.showProgress();
                else
                    BaseActivity.this.dismissProgress();
            }

            @Override
            public void onAuthenticationCompletedSuccessfully(Context context, String accessToken, String refreshToken, String idToken) {
                // Access, refresh and ID tokens are all replaced together.
                LoginSession.getInstance().setSessionTokens(accessToken, refreshToken, idToken);
                if (onTokenRefresh != null)
                    onTokenRefresh.onTokenReceived();
            }

            @Override
            public void onAuthenticationFailedWithError(Context context, String error) {
                // The callback runs first and launchLogin after it, so a callback that itself
                // starts the splash screen leads to two splash starts.
                if (onTokenRefresh != null)
                    onTokenRefresh.onTokenReceiveFailed();
                // launchLogin finishes this activity and starts the splash activity.
                launchLogin();
            }

            @Override
            public void onAuthenticationCancelled(Context context) {
                // Cancelling is handled exactly like a failure.
                if (onTokenRefresh != null)
                    onTokenRefresh.onTokenReceiveFailed();
                launchLogin();
            }

            @Override
            public void onAuthenticationCancelled(Context context, String callBackUrl) {
                // The overload with a callback URL is handled the same way as the other cancel.
                if (onTokenRefresh != null)
                    onTokenRefresh.onTokenReceiveFailed();
                launchLogin();
            }
        });
    }

    /**
     * Shows the shared, non-cancelable progress dialog. Unlike dismissProgress, it touches the
     * dialog directly, so it is meant to be called on the UI thread.
     */
    public void showProgress() {
        Utils.trackLogThread("progress started  ");
        try {
            // The dialog is created once with the transparent theme and its layout, then reused
            // for the activity's lifetime.
            if (dialog == null) {
                dialog = new Dialog(this, R.style.Theme_Transparent);
                dialog.setContentView(R.layout.progress_bar_layout);
                dialog.setCancelable(false);
            }

            // Calls while the dialog is already showing change nothing, so nested requests keep
            // one dialog.
            if (!dialog.isShowing())
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One dismiss closes the dialog for every caller that showed it, since the dialog is shared.
     */
    public void dismissProgress() {
        Utils.trackLogThread("progress dismissed  ");
        // Posting to the UI thread lets network callbacks on other threads call this.
        BaseActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

            }
        });
    }

    /**
     * The non-conformance service URL is the gateway base URL, the tenant ID and a fixed service
     * path, all joined with "/".
     */
    private String getSoapURL() {
        return SharedPrefs.getInstance(BaseActivity.this).getBaseURLIONGateWay() + "/" +
                SharedPrefs.getInstance(BaseActivity.this).getTenantId() + "/" + "LN/c4ws/services/NonConformanceReporting_WT";
    }

    /**
     * Search URL asking for offset 0 and limit 20, so a single search returns at most the first 20
     * matching documents.
     */
    private String getDownloadUrl() {
        Utils.trackLogThread("download url   : \n" + SharedPrefs.getInstance(this).getBaseURLIONGateWay() +
                "/" + SharedPrefs.getInstance(this).getTenantId() + "/" + "IDM" + "/" + "api" + "/" + "items/search" + "?$" + "offset" + "=0&$" + "limit" + "=20");
        return SharedPrefs.getInstance(this).getBaseURLIONGateWay() +
                "/" + SharedPrefs.getInstance(this).getTenantId() + "/" + "IDM" + "/" + "api" + "/" + "items/search" + "?$" + "offset" + "=0&$" + "limit" + "=20";
    }

    /**
     * Builds the document search query for one report. It selects generic documents with the same
     * entity type and accounting entity that getUploadRequestBody writes, and with id1 equal to
     * pID.
     */
    private String getDownloadRequestBody(String pID) {
        String contentRequestBody = "";
        try {
            // pID is put inside double quotes without escaping, so the value must not contain a
            // double quote.
            contentRequestBody = "/MDS_GenericDocument[@MDS_EntityType=\"InforERPEnterpriseQualityNonConformingMaterialReport\"" +
                    " AND @MDS_AccountingEntity= \"infor.ln." + getCompanyFromSharedPrefs().companyID + "\"" +
                    " AND @MDS_id1= \"" + pID + "\"]";
            Utils.trackLogThread("attachments download request  " + contentRequestBody);
        } catch (Exception e) {
            e.printStackTrace();
            // On an error the body becomes "{}", which is not a query.
            contentRequestBody = new JSONObject().toString();
        }
        return contentRequestBody;
    }

}
