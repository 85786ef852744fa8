/*
 * Static helpers used across the NCR screens. They filter NCR lists, format numbers and dates,
 * name, size and clean up attachment files in internal storage, build alert dialogs, log with
 * caller tags, set the selection flags on picker lists, and rebuild warehouse, department, origin
 * and site choices from SharedPrefs. Two static fields hold shared state: allOriginsSize is a
 * running attachment-size total used by isLimitExceeded, calculateSize, resetFileSize and
 * deleteTempFiles, and isDialogShown keeps invalid-QR alerts from stacking. Most methods catch
 * their own exceptions and return an empty or default value. clearPreferences resets the session
 * and then rebuilds the current request period through setRequestPeriod.
 */
package com.branerix.ln.nonconformancereporting.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.branerix.authentication.AuthenticationManager;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.attachments.Attachment;
import com.branerix.ln.nonconformancereporting.mdm.MDMUtils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.newreports.Item;
import com.branerix.ln.nonconformancereporting.newreports.NCLotSerials;
import com.branerix.ln.nonconformancereporting.newreports.NCRMaterialType;
import com.branerix.ln.nonconformancereporting.newreports.RejectReason;
import com.branerix.ln.nonconformancereporting.newreports.Severity;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;
import com.branerix.ln.nonconformancereporting.reports.NCR;
import com.branerix.ln.nonconformancereporting.reports.NCRequest;
import com.branerix.ln.nonconformancereporting.reports.RequestProperties;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.settings.Company;
import com.branerix.ln.nonconformancereporting.settings.Department;
import com.branerix.ln.nonconformancereporting.settings.NCOrigin;
import com.branerix.ln.nonconformancereporting.settings.Site;
import com.branerix.ln.nonconformancereporting.settings.Warehouse;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils implements NCConstants {

    private static final String TAG = Utils.class.getName();

    /**
     * Threshold in whole megabytes, checked against the sum that getAllFilesSize builds from each
     * file's truncated size.
     */
    private static final int INTERNAL_LIMIT = 100;

    /**
     * Set once an invalid-QR alert has been posted and cleared when its OK button is pressed, so
     * repeated scans show one dialog at a time.
     */
    private static boolean isDialogShown = false;

    /**
     * Running size total shared by every caller in the process: isLimitExceeded adds to it,
     * calculateSize subtracts and clamps at zero, resetFileSize and deleteTempFiles zero it.
     */
    private static int allOriginsSize = 0;

    public static int currentNightMode = 0;

    /**
     * Keeps only NCRs flagged isAssignedToLoginID, in their original order. A null input list is
     * caught and gives an empty list.
     */
    public static ArrayList<NCR> getNonReportedList(Context context, ArrayList<NCR> ncrArrayList) {
        ArrayList<NCR> filteredList = new ArrayList<>();
        try {
            for (NCR ncr : ncrArrayList) {
                if (ncr.isAssignedToLoginID) {
                    filteredList.add(ncr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filteredList;
    }

    /**
     * Keeps NCRs whose reporter matches the employee name from the parser, ignoring case. NCRs
     * with a null reportedBy are skipped.
     */
    public static ArrayList<NCR> getReportedByMeList(Context context, ArrayList<NCR> ncrArrayList) {
        ArrayList<NCR> filteredList = new ArrayList<>();
        try {
            for (NCR ncr : ncrArrayList) {
                if (ncr.reportedBy != null && ncr.reportedBy.equalsIgnoreCase(XMLParser.getInstance(context).getPeriodResponseValues().empName)) {
                    filteredList.add(ncr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filteredList;
    }

    /**
     * Escapes &, < and > for XML text. "&" is handled first so the entities added for < and > are
     * not escaped again; reordering the array would produce "&amp;lt;". The quote and apostrophe
     * branches can never run because those characters are not in the array.
     */
    public static String ignoreSpecialCharacters(String property) {
        String result = property;
        String[] specialCharacters = {"&", "<", ">"};
        for (String character : specialCharacters) {
            if (property.contains(character)) {
                if (character.equals("&")) {
                    result = property.replace(character, "&amp;");
                } else if (character.equals("<")) {
                    result = property.replace(character, "&lt;");
                } else if (character.equals(">")) {
                    result = property.replace(character, "&gt;");
                } else if (character.equals("\'")) {
                    result = property.replace(character, "&apos;");
                } else if (character.equals("\"")) {
                    result = property.replace(character, "&quot;");
                }
                property = result;
            }
        }
        return result;
    }

    /**
     * Builds one "#" per digit after the decimal point, e.g. "12.345" gives "###". Input without a
     * dot makes arr[1] throw; that is caught and the result is "".
     */
    public static String getDecimalFormat(String value) {
        StringBuilder decimalFormat = new StringBuilder();
        try {
            String[] arr = value.split("\\.");
            for (int i = 0; i < arr[1].length(); i++) {
                decimalFormat.append("#");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decimalFormat.toString();
    }

    /**
     * Zeroes the shared size total, then deletes each local attachment's file from the app's files
     * directory by its fileName. Attachments that are not local are left alone. An exception stops
     * the loop, so files after the failing entry stay on disk.
     */
    public static void deleteTempFiles(List<Attachment> mAttachmentsList, Context context) {
        try {
            resetFileSize();
            for (Attachment attachment : mAttachmentsList) {
                if (attachment.isLocal) {
                    File dir = context.getFilesDir();
                    File file = new File(dir, attachment.fileName);
                    boolean isDeleted = file.delete();
                    Utils.trackLogThread("AttActivity" + isDeleted + " ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the step for the last decimal place of the value. For "12.345", arr[1] is "345",
     * which gives "000", then "00", then "001", and parsing ".001" gives 0.001. A value with no
     * dot gives 0.1, the same as one decimal place ("12.5" gives ".1").
     */
    public static double getValue(String value) {
        double multipliedValue = 0.1;
        if (value.contains(".")) {
            String[] arr = value.split("\\.");
            StringBuilder zeroValue = new StringBuilder();
            for (int i = 0; i < arr[1].length(); i++) {
                zeroValue.append("0");
            }
            String value2 = zeroValue.toString();
            value2 = value2.substring(0, value2.length() - 1);
            value2 = value2 + "1";
            multipliedValue = Double.parseDouble("." + value2);
        }
        return multipliedValue;
    }

    /**
     * Number of weeks in the given year as the default locale's calendar counts them, usually 52
     * or 53. Setting January 1 first makes getActualMaximum measure the requested year rather than
     * the current one.
     */
    public static int getWeekCount(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, Calendar.JANUARY, 1);
        return calendar.getActualMaximum(Calendar.WEEK_OF_YEAR);
    }

    /**
     * 365 or 366, taken from the calendar positioned on January 1 of the given year.
     */
    public static int getDayCount(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, Calendar.JANUARY, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    /**
     * Current period number for the request: the week of the year for "week", or the month made
     * 1-based for "month" (Calendar.MONTH counts from 0, so March gives 2 + 1 = 3). Any other type
     * leaves 0.
     */
    public static int getPeriodNumber(String periodType) {
        int period = 0;
        switch (periodType) {
            case "week":
                period = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
                break;
            case "month":
                period = Calendar.getInstance().get(Calendar.MONTH) + 1;
                break;
        }

        return period;
    }

    /**
     * A null context is turned into an exception on purpose, so the catch returns false instead of
     * reaching getSystemService.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            if (context == null) {
                throw new NullPointerException();
            }

            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // No active network, or one that exists but is not connected, both count as
            // unavailable.
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the whole stream line by line with the platform default charset and puts "\n" after
     * every line, so "\r\n" endings become "\n" and non-empty output always ends with a newline.
     * The input stream is closed in finally, even after a read error, and whatever was read before
     * the error is returned.
     */
    public static String getStringFromStream(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
        } catch (IOException e) {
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
        return sb.toString();
    }

    /**
     * Extracts the CN value from a distinguished name. Without commas it takes the text after the
     * first "=", so "CN=abc" gives "abc". With commas it uses the first segment that starts with
     * "CN", so "CN=abc,O=x" gives "abc". A comma-free string without "=" throws inside the try and
     * yields "".
     */
    private static String getCommonName(String subjectDN) {
        String cn = "";
        try {
            if (!TextUtils.isEmpty(subjectDN)) {
                if (!subjectDN.contains(",")) {
                    cn = subjectDN.split("=")[1];
                } else {
                    String[] arr = subjectDN.split(",");
                    for (String s : arr) {
                        if (s.startsWith("CN")) {
                            cn = s.substring(s.indexOf("=") + 1);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cn;
    }

    /**
     * Builds a non-cancelable dialog, so only a button press closes it. The positive button is
     * always added; the negative and neutral buttons are added only when their text is non-empty.
     * The listener receives "pos", "neg" or "neu" before the dialog is dismissed. Builder
     * failures, such as a context that cannot host a dialog, are only logged.
     */
    public static void showAlert(final Context context, final String title,
                                 final String message, final String positiveButtonText, final String negativeButtonText,
                                 final String neutralButtonText, final BaseActivity.AlertDialogClickListener alertDialogListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }
            builder.setCancelable(false);
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (alertDialogListener != null) {
                        alertDialogListener.onDialogButtonClick("pos");
                    }
                    dialog.dismiss();
                }
            });

            if (!TextUtils.isEmpty(negativeButtonText)) {
                builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialogListener != null) {
                            alertDialogListener.onDialogButtonClick("neg");
                        }
                        dialog.dismiss();
                    }
                });
            }

            if (!TextUtils.isEmpty(neutralButtonText)) {
                builder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialogListener != null) {
                            alertDialogListener.onDialogButtonClick("neu");
                        }
                        dialog.dismiss();
                    }
                });
            }

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a representative frame of a remote video. The empty header map selects the
     * setDataSource overload for network URLs. Any failure is rethrown as a Throwable carrying the
     * original message, and the retriever is released in finally after the frame has been taken.
     */
    public static Bitmap getFrameFromVideoUrl(String videoUrl) throws Throwable {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoUrl, new HashMap<String, String>());
            return mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)"
                    + e.getMessage());
        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
    }

    /**
     * Builds a MINI_KIND thumbnail from a file path. The platform returns null when it cannot
     * decode the file.
     */
    public static Bitmap getFrameFromVideoLocal(String filePath) {
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * Returns the file name itself when it contains a known image or video extension anywhere in
     * the name, otherwise "". The checks are case-sensitive, so "photo.png" is returned unchanged
     * while "PHOTO.PNG" and "report.pdf" give "".
     */
    public static String getFileType(String fileName) {
        String type = "";
        if (fileName.endsWith(".png") || fileName.contains("png") || fileName.endsWith(".jpg") || fileName.endsWith("jpeg") || fileName.contains("jpeg") || fileName.contains("jpg")
                || fileName.endsWith(".bmp") || fileName.endsWith("bmp") || fileName.contains("bmp") || fileName.contains("bmp")
                || fileName.endsWith(".gif") || fileName.endsWith("gif") || fileName.contains("gif") || fileName.contains("gif")
                || fileName.endsWith(".webp") || fileName.endsWith("webp") || fileName.contains("webp") || fileName.contains("webp")
                || fileName.endsWith(".heic") || fileName.endsWith("heic") || fileName.contains("heic") || fileName.contains("heic")
                || fileName.endsWith(".heif") || fileName.endsWith("heif") || fileName.contains("heif") || fileName.contains("heif")
        ) {
            type = fileName;
        } else if (fileName.endsWith("mp4") || fileName.contains("mp4") || fileName.endsWith("webm") || fileName.contains("webm") || fileName.endsWith("mkv") || fileName.contains("mkv") || fileName.endsWith("3gp") || fileName.contains("3gp")) {
            type = fileName;
        }
        return type;
    }

    /**
     * When the files directory exceeds INTERNAL_LIMIT, deletes files from oldest to newest and
     * recomputes the total after each deletion, stopping once it drops below the limit. Because
     * each file is truncated to whole megabytes before summing, files under 1 MB never count
     * toward the limit.
     */
    public static void checkLimitAndDeleteOldest(Context context) {
        try {
            File filesDir = context.getFilesDir();
            if (getAllFilesSize(filesDir) > INTERNAL_LIMIT) {
                for (File file : getAllFilesOrderByDateOldest(filesDir)) {
                    Log.d("Oldest deleted ", file.delete() + "");
                    if (getAllFilesSize(filesDir) < INTERNAL_LIMIT) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the directory sorted by lastModified ascending, so index 0 is the oldest. If listFiles
     * returns null, the exception is caught and the list is empty.
     */
    private static ArrayList<File> getAllFilesOrderByDateOldest(File dir) {
        ArrayList<File> files = new ArrayList<>();
        try {
            for (File file : dir.listFiles()) {
                files.add(file);
            }
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return new Date(o1.lastModified()).compareTo(new Date(o2.lastModified()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return files;
    }

    /**
     * Sums getFileSize per file, each truncated separately: three files of 1.9 MB give 1 + 1 + 1 =
     * 3, not 5. A null listing gives 0.
     */
    private static int getAllFilesSize(File dir) {
        try {
            int size = 0;
            for (File file : dir.listFiles()) {
                size += getFileSize(file.length());
            }
            return size;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns a new rotated bitmap with filtering on. If creation fails, the unrotated source is
     * returned.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                    matrix, true);
        } catch (Exception e) {
            Log.d(TAG, "rotateImage: ");
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Converts bytes to whole megabytes with integer division: 5,500,000 / 1024 = 5371, and 5371 /
     * 1024 = 5.
     */
    public static long getFileSize(long bytes) {
        return (bytes / 1024 / 1024);
    }

    /**
     * Maps a video MIME type to an extension with a leading dot. Unknown types give "", so a
     * caller that appends the result leaves the name as it was.
     */
    private static String getVideoFileExtension(String mimeType) {
        switch (mimeType) {
            case "video/mp4":
                return ".mp4";
            case "video/webm":
                return ".webm";
            case "video/mkv":
                return ".mkv";
            case "video/3gp":
                return ".3gp";
        }
        return "";
    }

    /**
     * Same mapping for image MIME types. Both "image/jpeg" and "image/jpg" are accepted, each
     * keeping its own spelling of the extension.
     */
    private static String getImageFileExtension(String mimeType) {
        switch (mimeType) {
            case "image/jpeg":
                return ".jpeg";
            case "image/jpg":
                return ".jpg";
            case "image/png":
                return ".png";
            case "image/webp":
                return ".webp";
            case "image/bmp":
                return ".bmp";
            case "image/gif":
                return ".gif";
            case "image/heic":
                return ".heic";
            case "image/heif":
                return ".heif";
        }
        return "";
    }

    /**
     * Lower-cases the name and checks the suffix without a dot, so "clip.MP4" matches.
     */
    private static boolean videoEndsWithExtension(String fileName) {
        fileName = fileName.toLowerCase();
        if (fileName.endsWith("mp4")) {
            return true;
        } else if (fileName.endsWith("webm")) {
            return true;
        } else if (fileName.endsWith("mkv")) {
            return true;
        } else if (fileName.endsWith("3gp")) {
            return true;
        }
        return false;
    }

    /**
     * Lower-cases the name and checks for a known image suffix without a dot.
     */
    private static boolean imageEndsWithExtension(String fileName) {
        fileName = fileName.toLowerCase();
        if (fileName.endsWith("jpeg")) {
            return true;
        } else if (fileName.endsWith("jpg")) {
            return true;
        } else if (fileName.endsWith("png")) {
            return true;
        } else if (fileName.endsWith("webp")) {
            return true;
        } else if (fileName.endsWith("bmp")) {
            return true;
        } else if (fileName.endsWith("gif")) {
            return true;
        } else if (fileName.endsWith("heic")) {
            return true;
        } else if (fileName.endsWith("heif")) {
            return true;
        }
        return false;
    }

    /**
     * Normalises a picked video's name. When there is a ":", only the text between the first and
     * second colon is kept; then only the part after the last "/" is kept. If that part already
     * ends in a known video extension it is returned as is, otherwise the extension for mimeType
     * is appended. For example, "video:1234" with "video/mp4" gives "1234.mp4", and
     * "primary:Movies/clip.MKV" gives "clip.MKV".
     */
    public static String checkVideoFileName(String fileName, String mimeType) {
        if (fileName.contains(":")) {
            fileName = fileName.split(":")[1];

            if (fileName.contains("/")) {
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                if (videoEndsWithExtension(fileName)) {
                    return fileName;
                }
                fileName = fileName + getVideoFileExtension(mimeType);
            } else {
                if (videoEndsWithExtension(fileName)) {
                    return fileName;
                }
                fileName = fileName + getVideoFileExtension(mimeType);
            }
        } else {
            if (fileName.contains("/")) {
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                if (videoEndsWithExtension(fileName)) {
                    return fileName;
                }
                fileName = fileName + getVideoFileExtension(mimeType);
            } else {
                if (videoEndsWithExtension(fileName)) {
                    return fileName;
                }

                fileName = fileName + getVideoFileExtension(mimeType);
            }
        }
        return fileName;
    }

    /**
     * Image counterpart of checkVideoFileName with the same branches: "image:88" with "image/png"
     * gives "88.png", and "DCIM/pic.jpg" gives "pic.jpg".
     */
    public static String checkImageFileName(String fileName, String mimeType) {
        if (fileName.contains(":")) {
            fileName = fileName.split(":")[1];

            if (fileName.contains("/")) {
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                if (imageEndsWithExtension(fileName)) {
                    return fileName;
                }
                fileName = fileName + getImageFileExtension(mimeType);
            } else {
                if (imageEndsWithExtension(fileName)) {
                    return fileName;
                }
                fileName = fileName + getImageFileExtension(mimeType);
            }
        } else {
            if (fileName.contains("/")) {
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                if (imageEndsWithExtension(fileName)) {
                    return fileName;
                }
                fileName = fileName + getImageFileExtension(mimeType);
            } else {
                if (imageEndsWithExtension(fileName)) {
                    return fileName;
                }

                fileName = fileName + getImageFileExtension(mimeType);
            }
        }
        return fileName;
    }

    /**
     * Reads the DISPLAY_NAME column from the first row of the provider's result. There is no
     * catch, so a null cursor or a missing column reaches the caller as an exception, while
     * finally still closes any cursor that was returned.
     */
    public static String getFileNameFromURI(Uri uri, ContentResolver contentResolver) {
        Cursor returnCursor = contentResolver.query(uri, null, null, null, null);
        try {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            return returnCursor.getString(nameIndex);
        } finally {
            if (returnCursor != null) {
                returnCursor.close();
            }
        }
    }

    /**
     * Reads the stream to its end and encodes the full content. Errors, including running out of
     * memory, yield "".
     */
    public static String getBase64String(InputStream inputStream) {
        String encodedBase64 = "";
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            byte[] bytes = buffer.toByteArray();
            // Base64.DEFAULT inserts line breaks into the output; the stream itself is not closed
            // here and stays the caller's to close.
            encodedBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedBase64;
    }

    /**
     * Makes a name-based UUID from the text before the first "?", so "photo.jpg?v=1" and
     * "photo.jpg?v=2" map to the same UUID. A value without "?" makes substring throw, and the
     * result is "".
     */
    public static String generateUUIDFromString(String value) {
        try {
            UUID uuid = UUID.nameUUIDFromBytes(value.substring(0, value.indexOf("?")).getBytes());
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Checks the origin whose id matches the configured default origin, or "not.appl" when no
     * default is set, ignoring case. Other entries keep whatever isChecked value they already had;
     * nothing is cleared here.
     */
    public static void resetSelection(ArrayList<NCOrigin> ncOriginArrayList, Context context) {
        try {
            String orgId = RequestProperties.getInstance(context).getDefaultOrginId();

            for (NCOrigin or : ncOriginArrayList) {
                if (!TextUtils.isEmpty(orgId) && or.orgId.equalsIgnoreCase(orgId)) {
                    or.isChecked = true;
                    continue;
                }

                if (TextUtils.isEmpty(orgId) && or.orgId.equalsIgnoreCase("not.appl")) {
                    or.isChecked = true;
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description of the first origin whose id matches ignoring case, or "" when none matches or
     * the list is empty.
     */
    public static String getOriginValue(String orderOrigin, ArrayList<NCOrigin> ncOriginArrayList) {
        String value = "";
        if (ncOriginArrayList.size() > 0) {
            for (NCOrigin origin : ncOriginArrayList) {
                if (origin.orgId.equalsIgnoreCase(orderOrigin)) {
                    value = origin.orgDesc;
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Same lookup as getOriginValue, but returns the origin's openInboundOutbound value.
     */
    public static String getOriginInboundOutBound(String orderOrigin, ArrayList<NCOrigin> ncOriginArrayList) {
        String value = "";
        if (ncOriginArrayList.size() > 0) {
            for (NCOrigin origin : ncOriginArrayList) {
                if (origin.orgId.equalsIgnoreCase(orderOrigin)) {
                    value = origin.openInboundOutbound;
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Index of the first origin matching the NCR's orderOrigin ignoring case, or -1. A null list
     * or NCR is caught and also gives -1.
     */
    public static int getSelectedOriginPosition(ArrayList<NCOrigin> mOriginsList, NCR mNcr) {
        try {
            for (int i = 0; i < mOriginsList.size(); i++) {
                NCOrigin origin = mOriginsList.get(i);
                if (origin.orgId.equalsIgnoreCase(mNcr.orderOrigin)) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Adds the size to the shared total before testing, so the total keeps growing even when the
     * limit is passed. For example, 30 then 25 gives 55 and true. Callers must undo a rejected
     * addition with calculateSize, or the next check starts from the inflated total.
     */
    public static boolean isLimitExceeded(long fileSize) {
        allOriginsSize += (int) fileSize;
        return allOriginsSize > 50;
    }

    /**
     * Removes a size from the shared total and clamps at zero, so subtracting more than was added
     * cannot go negative.
     */
    public static void calculateSize(int fileSize) {
        allOriginsSize -= fileSize;
        if (allOriginsSize < 0) {
            allOriginsSize = 0;
        }
    }

    public static void resetFileSize() {
        allOriginsSize = 0;
    }

    /**
     * Counts only local attachments; server-side ones are not counted. A null list gives 0.
     */
    public static int getTotalAttachmentsCount(ArrayList<Attachment> mAttachmentsList) {
        int count = 0;
        try {
            for (Attachment attachment : mAttachmentsList) {
                if (attachment.isLocal) {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Sums lotValue as integers: "3" and "4" give 7. Any entry that does not parse makes the whole
     * result 0 rather than a partial sum.
     */
    public static int getQuantityCount(ArrayList<NCLotSerials> ncLotSerialsArrayList) {
        int count = 0;
        try {
            for (NCLotSerials lotSerials : ncLotSerialsArrayList) {
                count += Integer.parseInt(lotSerials.lotValue);
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Splits lots into kept entries and those whose state is "delete" (ignoring case). Both lists
     * on the NCR are replaced only after the loop finishes, so an exception such as a null state
     * leaves the NCR unchanged.
     */
    public static void mapLotSerialsData(ArrayList<NCLotSerials> ncLotSerialsArrayList, NCR ncr) {
        try {
            ArrayList<NCLotSerials> mMainLotSerialsList = new ArrayList<>();
            ArrayList<NCLotSerials> mDeletedNCLotSerialsList = new ArrayList<>();
            for (NCLotSerials ncLotSerials : ncLotSerialsArrayList) {
                if (ncLotSerials.state.equalsIgnoreCase("delete")) {
                    mDeletedNCLotSerialsList.add(ncLotSerials);
                } else {
                    mMainLotSerialsList.add(ncLotSerials);
                }
            }

            ncr.ncLotSerialsArrayList = mMainLotSerialsList;
            ncr.optionalDeletedLotSerialsArrayList = mDeletedNCLotSerialsList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags the log with the caller's file, method and line. Index 1 of a fresh Throwable's trace
     * is the method that called trackLog.
     */
    public static void trackLog(String message) {
        StackTraceElement stackTraceElement =
                (new Throwable()).fillInStackTrace().getStackTrace()[1];
        Log.d(stackTraceElement.getFileName() + " - " + stackTraceElement.getMethodName() +
                        " - " + stackTraceElement.getLineNumber(),
                message);
    }

    /**
     * Reads index 3 of the thread's own trace. That trace also holds frames for the getStackTrace
     * call itself, so the index is deeper than in trackLog. The tag uses the class name rather
     * than the file name.
     */
    public static void trackLogThread(String message) {

        StackTraceElement stackTraceElement =
                (Thread.currentThread()).getStackTrace()[3];
        Log.d(stackTraceElement.getClassName() + " - " + stackTraceElement.getMethodName() +
                        " - " + stackTraceElement.getLineNumber(),
                message);
    }

    /**
     * Checks only the entry whose id is "None" (ignoring case) and unchecks all others, leaving
     * the picker on its neutral choice.
     */
    public static void resetSelectionMaterialType(Context context, ArrayList<NCRMaterialType> ncRejRegIdArrayList) {
        try {
            for (NCRMaterialType type : ncRejRegIdArrayList) {
                if (type.ncrtypeid.equalsIgnoreCase("None")) {
                    type.isChecked = true;
                    continue;
                } else {
                    type.isChecked = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reset for severities: only "None" remains checked.
     */
    public static void resetSelectionSev(Context context, ArrayList<Severity> severityArrayList) {
        try {
            for (Severity severity : severityArrayList) {
                if (severity.severityID.equalsIgnoreCase("None")) {
                    severity.isChecked = true;
                    continue;
                } else {
                    severity.isChecked = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reset for reject reasons: only "None" remains checked.
     */
    public static void resetSelectionRejectReason(Context context, ArrayList<RejectReason> rejectReasonArrayList) {
        try {
            for (RejectReason rejectReason : rejectReasonArrayList) {
                if (rejectReason.rejectReasonID.equalsIgnoreCase("None")) {
                    rejectReason.isChecked = true;
                    continue;
                } else {
                    rejectReason.isChecked = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the user out locally. It clears tokens, PIN and settings, stores empty origin,
     * department and warehouse arrays, empties the parser caches and resets preferences to their
     * defaults.
     */
    public static void clearPreferences(Context context) {
        LoginSession.getInstance().setSessionTokens("", "", "");
        SharedPrefs.getInstance(context).setPin(null);
        SharedPrefs.getInstance(context).setShowOnlyMe(true);
        SharedPrefs.getInstance(context).setOfflineEnabled(false);
        // Period value 0 makes setRequestPeriod below choose "week".
        SharedPrefs.getInstance(context).setDisplayPeriodValue(0);
        SharedPrefs.getInstance(context).setSettingsConfigured(false);
        SharedPrefs.getInstance(context).setDebugEnabled(false);
        SharedPrefs.getInstance(context).setCompanyCode("");
        SharedPrefs.getInstance(context).setCompanyDesc("");
        SharedPrefs.getInstance(context).setSite("{}");
        SharedPrefs.getInstance(context).saveOrigins(new JSONArray());
        SharedPrefs.getInstance(context).saveDepartments(new JSONArray());
        SharedPrefs.getInstance(context).saveWarehouses(new JSONArray());
        XMLParser.getInstance(context).getSites().clear();
        XMLParser.getInstance(context).getOrigins().clear();
        XMLParser.getInstance(context).getWarehouses().clear();
        XMLParser.getInstance(context).getDepartments().clear();
        SharedPrefs.getInstance(context).setIsSiteImpl(false);
        XMLParser.getInstance(context).resetUserData();

        UserData userData = new UserData();
        // The id must be read before the next call blanks the stored user id.
        userData.id = SharedPrefs.getInstance(context).getCurrentLoggedInUserId();
        userData.isOffline = false;
        //remove previous user id for current logged in user
        SharedPrefs.getInstance(context).saveCurrentLoggedInUserId("");
        SharedPrefs.getInstance(context).setAnalyticsUser(null);
        SharedPrefs.getInstance(context).setPasscodeAskedForUser(null);
        // Analytics is switched back on only when the app is not running as a work-profile app.
        if (!MDMUtils.isWorkProfileApp(context)) {
            SharedPrefs.getInstance(context).setAnalytics(true);
        }
        // Runs after the period value has been reset, so the new request uses the current year and
        // current week number.
        setRequestPeriod(context);

        boolean isPrivateModeAuth = AuthenticationManager.getInstance(context).isPrivateModeAuthentication(context);
        if (isPrivateModeAuth) {
            AuthenticationManager.getInstance(context).clearAll(context);
        }

    }

    /**
     * Builds a fresh master-data request for the current year from the saved period setting and
     * stores it as the current request. getPeriodType and getPeriodNumber turn setting 1 into
     * ("month", current month) and any other value into ("week", current week).
     */
    private static void setRequestPeriod(Context context) {
        NCRequest request = new NCRequest();
        request.requestYear = Calendar.getInstance().get(Calendar.YEAR);
        int periodValue = SharedPrefs.getInstance(context).getDisplayPeriodValue();
        request.requestPeriodType = Utils.getPeriodType(periodValue);
        request.requestPeriodNumber = Utils.getPeriodNumber(request.requestPeriodType);
        request.isFetchingMasterData = true;
        RequestProperties.getInstance(context).setCurrentRequestInfo(request);
        trackLogThread("period request : period type " + request.requestPeriodType + " , period number : " + request.requestPeriodNumber);
    }

    /**
     * Unchecks every company, then checks the one whose padded id equals selectedCompany exactly.
     * "70" pads to "0070", so the caller must pass the padded form. With duplicates, every match
     * is checked and the last index is returned; -1 means no match or a null argument.
     */
    public static int getSelectedCompany(ArrayList<Company> mCompaniesList, String selectedCompany) {
        int pos = -1;
        if (mCompaniesList != null && selectedCompany != null) {
            try {
                for (int i = 0; i < mCompaniesList.size(); i++) {
                    mCompaniesList.get(i).isChecked = false;

                    if (getCompany(mCompaniesList.get(i).companyID).equals(selectedCompany)) {
                        pos = i;
                        mCompaniesList.get(i).isChecked = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return pos;
    }

    /**
     * Decodes base64 image data into a bitmap, then copies it at its own size. Invalid base64, or
     * bytes that BitmapFactory cannot decode (a null bitmap), end in the catch and give null.
     */
    public static Bitmap getBitMapImageFromString(String base64Image) {
        try {
            byte[] imageBytes = Base64.decode(base64Image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
            return bitmap;
        } catch (Exception e) {
            String exception = e.getMessage();
        }
        return null;
    }

    /**
     * True when an origin with the same id, ignoring case, is already in the list.
     */
    public static boolean isOriginAlreadySaved(NCOrigin origin, ArrayList<NCOrigin> allOrigins) {
        for (NCOrigin savedOrigin : allOrigins) {
            if (savedOrigin.orgId.equalsIgnoreCase(origin.orgId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a warehouse with the same id, ignoring case, is already in the list.
     */
    public static boolean isWarehouseAlreadySaved(Warehouse origin, ArrayList<Warehouse> allWarehouses) {
        for (Warehouse warehouse : allWarehouses) {
            if (origin.whId.equalsIgnoreCase(warehouse.whId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a department with the same id, ignoring case, is already in the list.
     */
    public static boolean isDeptAlreadySaved(Department department, ArrayList<Department> allDEpts) {
        for (Department dept : allDEpts) {
            if (dept.deptId.equalsIgnoreCase(department.deptId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Trims the code and left-pads it with zeros to four characters: "7" gives "0007", "42" gives
     * "0042", "123" gives "0123". Codes that already start with "0" (such as "05") or have four or
     * more characters are returned trimmed but unpadded. Null or blank input comes back unchanged.
     */
    public static String getCompany(String comp) {
        String company = comp;
        if (company != null && !TextUtils.isEmpty(company.trim())) {
            company = company.trim();
            if (company.length() < 4 && !company.startsWith("0")) {
                switch (company.length()) {
                    case 1:
                        company = "000" + company;
                        break;
                    case 2:
                        company = "00" + company;
                        break;
                    case 3:
                        company = "0" + company;
                        break;
                    default:
                        company = "0" + company;
                }
            }
        }
        return company;
    }

    /**
     * The context must be an Activity, because of the cast. Posting through runOnUiThread lets a
     * background thread call this method. The flag is set right after posting, so further calls
     * are ignored until OK clears it; the dialog cannot be cancelled any other way.
     */
    public static void showInvalidQRAlert(final Context context) {
        if (!isDialogShown) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showAlert(context, "", context.getString(R.string.invalid_qr),
                            context.getString(R.string.ok), "", "",
                            new BaseActivity.AlertDialogClickListener() {
                                @Override
                                public void onDialogButtonClick(String btnType) {
                                    isDialogShown = false;
                                }
                            });
                }
            });
            isDialogShown = true;
        }
    }

    /**
     * Maps the stored period setting: 1 gives "month", and every other value, including the 0
     * stored by clearPreferences, gives "week".
     */
    public static String getPeriodType(int periodValue) {
        String value = "";
        switch (periodValue) {
            case 1:
                value = "month";
                break;
            default:
                value = "week";
        }
        return value;
    }

    /**
     * Deselects every other site and copies the selected site's isSelected onto its match, so the
     * call can also deselect the matching site.
     */
    public static void updateCheckedSite(Site selectedSite, ArrayList<Site> mSitesList) {
        for (Site site : mSitesList) {
            if (!selectedSite.siteId.equalsIgnoreCase(site.siteId)) {
                site.isSelected = false;
                continue;
            }
            site.isSelected = selectedSite.isSelected;
        }
    }

    /**
     * Parses the stored site JSON with Gson. The "{}" stored by clearPreferences gives a Site with
     * default fields, and a parse failure gives an empty new Site.
     */
    public static Site getSelectedSite(Context context) {
        Site mSite = new Site();
        try {
            mSite = new Gson().fromJson(SharedPrefs.getInstance(context).getSite(), Site.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mSite;
    }

    /**
     * Rebuilds warehouses from the stored JSON array using the keys "wh_id" and "wh_desc", marking
     * each one checked. If an entry is malformed, the list holds only the entries before it.
     */
    public static ArrayList<Warehouse> getSelectedWarehouses(Context context) {
        ArrayList<Warehouse> warehouseArrayList = new ArrayList<>();
        try {
            String listString = SharedPrefs.getInstance(context).getWarehouses();
            JSONArray jsonArray = new JSONArray(listString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject whObj = jsonArray.getJSONObject(i);
                Warehouse warehouse = new Warehouse();
                warehouse.isChecked = true;
                warehouse.whId = whObj.getString("wh_id");
                warehouse.whDesc = whObj.getString("wh_desc");
                warehouseArrayList.add(warehouse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return warehouseArrayList;
    }

    /**
     * Returns a new list holding the same warehouse objects, with isChecked set only on the id
     * match (ignoring case). The input objects' flags are changed in place. An exception ends the
     * loop, leaving a partial list.
     */
    public static ArrayList<Warehouse> getWarehouseList(String whID, ArrayList<Warehouse> mAllWarehousesList) {
        ArrayList<Warehouse> mWarehousesList = new ArrayList<>();
        try {
            for (Warehouse warehouse : mAllWarehousesList) {
                if (warehouse.whId.equalsIgnoreCase(whID)) {
                    warehouse.isChecked = true;
                    mWarehousesList.add(warehouse);
                } else {
                    warehouse.isChecked = false;
                    mWarehousesList.add(warehouse);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mWarehousesList;
    }

    /**
     * Same selection pass for departments: every entry is kept, and only the one matching deptID
     * is checked.
     */
    public static ArrayList<Department> getDepartmentsList(String deptID, ArrayList<Department> mAllDepartmentsList) {
        ArrayList<Department> mDepartmentsList = new ArrayList<>();
        try {
            for (Department department : mAllDepartmentsList) {
                if (department.deptId.equalsIgnoreCase(deptID)) {
                    department.isChecked = true;
                    mDepartmentsList.add(department);
                } else {
                    department.isChecked = false;
                    mDepartmentsList.add(department);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mDepartmentsList;
    }

    /**
     * Same selection pass for items, matched on itemCode ignoring case.
     */
    public static ArrayList<Item> getItemssList(String itemCode, ArrayList<Item> mAllItemsList) {
        ArrayList<Item> mDepartmentsList = new ArrayList<>();
        try {
            for (Item item : mAllItemsList) {
                if (item.itemCode.equalsIgnoreCase(itemCode)) {
                    item.isChecked = true;
                    mDepartmentsList.add(item);
                } else {
                    item.isChecked = false;
                    mDepartmentsList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mDepartmentsList;
    }

    /**
     * Same selection pass for material types, matched on ncrtypeid ignoring case.
     */
    public static ArrayList<NCRMaterialType> getNCRMaterialTypeList(String ncrtypeid, ArrayList<NCRMaterialType> mRejRegIdsList) {
        ArrayList<NCRMaterialType> mDepartmentsList = new ArrayList<>();
        try {
            for (NCRMaterialType ncrMaterialType : mRejRegIdsList) {
                if (ncrMaterialType.ncrtypeid.equalsIgnoreCase(ncrtypeid)) {
                    ncrMaterialType.isChecked = true;
                    mDepartmentsList.add(ncrMaterialType);
                } else {
                    ncrMaterialType.isChecked = false;
                    mDepartmentsList.add(ncrMaterialType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mDepartmentsList;
    }

    /**
     * Same selection pass for severities, matched on severityID ignoring case.
     */
    public static ArrayList<Severity> getSeverityList(String serverityID, ArrayList<Severity> mSeverityList) {
        ArrayList<Severity> tempList = new ArrayList<>();
        try {
            for (Severity severity : mSeverityList) {
                if (severity.severityID.equalsIgnoreCase(serverityID)) {
                    severity.isChecked = true;
                    tempList.add(severity);
                } else {
                    severity.isChecked = false;
                    tempList.add(severity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tempList;
    }

    /**
     * Same selection pass for reject reasons, matched on rejectReasonID ignoring case.
     */
    public static ArrayList<RejectReason> getRejectReasonsList(String rejectReasonID, ArrayList<RejectReason> mNCRejReasonsList) {
        ArrayList<RejectReason> mDefaultRejectResons = new ArrayList<>();
        try {
            for (RejectReason rrb : mNCRejReasonsList) {
                if (rrb.rejectReasonID.equalsIgnoreCase(rejectReasonID)) {
                    rrb.isChecked = true;
                    mDefaultRejectResons.add(rrb);
                } else {
                    rrb.isChecked = false;
                    mDefaultRejectResons.add(rrb);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mDefaultRejectResons;
    }

    /**
     * Same selection pass for origins, matched on orgId ignoring case.
     */
    public static ArrayList<NCOrigin> getOriginsList(String originID, ArrayList<NCOrigin> mAllOriginsList) {
        ArrayList<NCOrigin> mOriginsList = new ArrayList<>();
        try {
            for (NCOrigin nc : mAllOriginsList) {
                if (nc.orgId.equalsIgnoreCase(originID)) {
                    nc.isChecked = true;
                    mOriginsList.add(nc);
                } else {
                    nc.isChecked = false;
                    mOriginsList.add(nc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mOriginsList;
    }

    /**
     * Rebuilds departments from the stored JSON using the keys "dept_id" and "dept_desc", all
     * checked. A malformed entry cuts the list short at that point.
     */
    public static ArrayList<Department> getSelectedDepartments(Context context) {
        ArrayList<Department> mDepartmentsList = new ArrayList<>();
        try {
            String listString = SharedPrefs.getInstance(context).getDepartments();
            JSONArray jsonArray = new JSONArray(listString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject deptObj = jsonArray.getJSONObject(i);
                Department department = new Department();
                department.isChecked = true;
                department.deptId = deptObj.getString("dept_id");
                department.deptDesc = deptObj.getString("dept_desc");
                mDepartmentsList.add(department);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDepartmentsList;
    }

    /**
     * Rebuilds origins from the stored JSON using the keys "key_or_id" and "key_or_desc", all
     * checked. The empty array saved by clearPreferences gives an empty list.
     */
    public static ArrayList<NCOrigin> getSelectedOrigins(Context context) {
        ArrayList<NCOrigin> mOriginsList = new ArrayList<>();
        try {
            String listString = SharedPrefs.getInstance(context).getOrigins();
            JSONArray jsonArray = new JSONArray(listString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject originObj = jsonArray.getJSONObject(i);
                NCOrigin origin = new NCOrigin();
                origin.isChecked = true;
                origin.orgId = originObj.getString("key_or_id");
                origin.orgDesc = originObj.getString("key_or_desc");
                mOriginsList.add(origin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mOriginsList;
    }
}
