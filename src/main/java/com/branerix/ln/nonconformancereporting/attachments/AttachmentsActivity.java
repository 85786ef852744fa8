/*
 * Shows, adds, pages through and deletes the attachments of one NCR, then hands the kept list back
 * through the shared AttachmentsList and an activity result. onCreate asks for storage read
 * permission (request 115) and then runs initViews, which loads attachments either from the
 * offline database, delivered later to GetAttachmentsHandler, or from AttachmentsList. Camera
 * photos (103), camera videos (104) and picked documents (105) return through onActivityResult,
 * pass size checks in Utils, and reach the pager through createAdapter. updatePages,
 * onPageSelected and updateVisibilityOfButtons then refresh the "n/total" index, the arrow buttons
 * and the delete button. The Done menu action copies the adapter's list into AttachmentsList,
 * chosen by the "addextraattachment" extra, before finishing.
 */
package com.branerix.ln.nonconformancereporting.attachments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.branerix.ln.nonconformancereporting.AnalyticsService;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.offline.TableQuery;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;
import com.branerix.ln.nonconformancereporting.reports.NCR;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Both listener interfaces are implemented here, so one onClick serves every button and one
 * onPageSelected serves the pager, including the direct calls made after each adapter rebuild.
 */
public class AttachmentsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Stays null until attachments are loaded or the first capture or pick is added, which is why
     * several methods check it for null before use.
     */
    private LocalAttachmentsAdapter localAttachmentsAdapter;
    /**
     * These are set when the camera dialog launches its capture intent and are read back in
     * processImageResult or processVideoResult once the capture returns.
     */
    private File recordedVideoFile, capturedImageFile;
    private NCDBOperations ncdbOperations;
    private ViewPager viewPager;
    /**
     * These count finished uploads in checkCountAndResetAdapter: currentCount is pre-incremented
     * per upload and the screen closes when it reaches totalCount.
     */
    int totalCount = 0, currentCount = 0;
    /**
     * Read from the "bundle_ncr" parcelable extra; its rowId selects the NCR's rows in the offline
     * Attachments table.
     */
    NCR ncr;
    /**
     * Number of failed uploads; when positive, checkCountAndResetAdapter adds a "failedCount"
     * summary to the result intent.
     */
    int failedAttCount = 0;
    boolean isdeleteClicked = false, isDownloaded = false;
    /**
     * Holds the "addextraattachment" extra; onBackClick switches on "addattachment" or
     * "existingattachment" to decide which attachments go back into AttachmentsList.
     */
    private String newOrDetail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachments);

        Utils.trackLogThread("Attachments Activity Created  ");
        AnalyticsService.getInstance().trackPage("Attachments Upload Screen - Android", getLifecycle());
        // May be null when the caller sets no such extra; onBackClick's switch then throws, and
        // its catch leaves the shared list and the result unchanged.
        newOrDetail = getIntent().getStringExtra("addextraattachment");
        ncr = getIntent().getExtras().getParcelable("bundle_ncr");
        try {
            setScreenTitle(R.string.attachments);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ncdbOperations = NCDBOperations.getInstance(this);
        // Without storage read permission, initViews is deferred until onRequestPermissionsResult
        // receives request 115, which calls it whatever the user chose.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    115);
        } else {
            initViews();
        }
        // Forces the menu to be rebuilt, so onCreateOptionsMenu inflates menu_attachments with its
        // Done action.
        invalidateOptionsMenu();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the options menu on every return to the screen, for example after the camera or
        // document picker closes.
        invalidateOptionsMenu();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            Utils.trackLogThread("onRequestPermissionsResult: " + permissions.length + "  " + requestCode);
            // Each request code maps to the feature that asked for it, so a granted permission
            // resumes that action. If grantResults is empty, reading grantResults[0] throws and
            // the catch leaves the screen as it is.
            switch (requestCode) {
                case 106: { //camera permission
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Calls the check again; the permission is now granted, so it goes
                        // straight on to openCamera.
                        checkCameraPermission();
                    } else {
                        showPermissionAlert();
                    }
                    break;
                }
                case 107: { //file manager permissions
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Repeats the picker launch. On versions below Android 13 it now finds the
                        // read permission granted.
                        openFileManager();
                    } else {
                        showPermissionAlert();
                    }
                    break;
                }
                case 115: {
                    /*
                     * 115 - storage read permission requested on launch;
                     * the views are initialised whatever the result.
                     */
                    initViews();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A simple dialog with one OK button, shown when the camera or storage permission is refused.
     */
    private void showPermissionAlert() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.grantNecessaryPermission);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the buttons and the pager, then fills the pager from one of two sources. In offline
     * mode the rows arrive later in GetAttachmentsHandler. In online mode AttachmentsList is read
     * directly.
     */
    private void initViews() {
        try {
            findViewById(R.id.attachments_imageButton_previous).setOnClickListener(this);
            findViewById(R.id.attachments_imageButton_next).setOnClickListener(this);
            findViewById(R.id.attachments_button_file_picker).setOnClickListener(this);
            findViewById(R.id.attachments_button_camera).setOnClickListener(this);
            // The file area and the delete button stay hidden until at least one attachment
            // exists; updatePages shows them later.
            findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.GONE);

            ImageButton delete = ((ImageButton) findViewById(R.id.attachments_button_delete));
            delete.setVisibility(View.GONE);
            // With delete hidden, the bottom bar is laid out for two buttons, weight sum 2.
            adjustBottomLinearLayout(View.GONE);
            delete.setOnClickListener(AttachmentsActivity.this);
            viewPager = (ViewPager) findViewById(R.id.attachments_viewPager_files);
            viewPager.addOnPageChangeListener(this);
            List<Attachment> attachmentList = new ArrayList<>();
            UserData userData = XMLParser.getInstance(this).getCurrentLoggedInUser();
            // In offline mode attachmentList stays the empty list declared above, so the block
            // below is skipped and the handler builds the adapter when the query finishes.
            if (userData.isOffline) {
                TableQuery tableQuery = new TableQuery();
                tableQuery.tableName = "Attachments";
                tableQuery.where = "userId=? AND ncrForeignKey=?";
                // The query is filtered by the logged-in user's id and the NCR's rowId. A null ncr
                // passes an empty string as the second argument.
                tableQuery.selectionArgs = new String[]{userData.id, (ncr != null ? "" + ncr.rowId : "")};
                // The handler runs on the main looper, so it can touch views even though the
                // database delivers the result asynchronously.
                tableQuery.optionalObject = new GetAttachmentsHandler(Looper.getMainLooper());
                ncdbOperations.getResults(tableQuery);
            } else {
                attachmentList = AttachmentsList.getInstance().getAttachments();
            }

            if (attachmentList != null && attachmentList.size() > 0) {
                localAttachmentsAdapter = new LocalAttachmentsAdapter(this);
                localAttachmentsAdapter.getAttachments().addAll(attachmentList);
                viewPager.setAdapter(localAttachmentsAdapter);
                updatePages(localAttachmentsAdapter.getAttachments(), false);
                // updatePages with false leaves the index at "size/size"; this call resets it to
                // "1/size" and sets the arrows and delete state for the first page.
                onPageSelected(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            switch (id) {
                // Done copies the adapter's attachments into AttachmentsList and sets the result
                // before closing. Home only closes, so the shared list and the result are left
                // untouched.
                case R.id.action_done:
                    AnalyticsService.getInstance().trackPageEvent("Clicked on save attachments - Android");
                    onBackClick();
                    finish();
                    break;
                case android.R.id.home:
                    Utils.trackLogThread("Clicked Home");
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always reports the item as handled, even for ids the switch does not match.
        return true;
    }


    /**
     * The third weight slot and the last_line divider exist only while the delete button is
     * visible. GONE gives weight sum 2 and any other value gives 3.
     */
    private void adjustBottomLinearLayout(int visibility) {
        LinearLayout bottomLinearLayout = (LinearLayout) findViewById(R.id.attachments_linearLayout_buttons);
        if (visibility == View.GONE) {
            findViewById(R.id.last_line).setVisibility(View.GONE);
            bottomLinearLayout.setWeightSum(2);
        } else {
            findViewById(R.id.last_line).setVisibility(View.VISIBLE);
            bottomLinearLayout.setWeightSum(3);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_attachments, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The menu_attachments items are added before the superclass result is returned; an
        // inflate failure is logged and the menu stays without them.
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Does nothing in offline mode. Otherwise it resets the Utils file-size tally and deletes each
     * local attachment's file by name from the app's internal files directory. A null adapter
     * throws inside the try and is only logged.
     */
    private void deleteTempFiles() {
        try {
            UserData userData = XMLParser.getInstance(this).getCurrentLoggedInUser();

            if (userData.isOffline) {
                return;
            }
            Utils.resetFileSize();
            for (Attachment attachment : localAttachmentsAdapter.getAttachments()) {
                if (attachment.isLocal) {
                    File file = getFilesDir();
                    File pdfFile = new File(file, attachment.fileName);
                    pdfFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Utils.trackLogThread("Clicked Back");
        // The superclass already finishes the activity on back; no result is set here and
        // AttachmentsList is not updated.
        super.onBackPressed();
        finish();
    }

    private void onBackClick() {
        try {
            // Switching on a null String throws a NullPointerException, which the catch below
            // logs.
            switch (newOrDetail) {
                case "addattachment":
                    // For a new NCR only locally added attachments are kept. RESULT_OK is set even
                    // when there is no adapter, leaving the shared list empty.
                    AttachmentsList.getInstance().getAttachments().clear();
                    if (localAttachmentsAdapter != null) {
                        for (Attachment attachment : localAttachmentsAdapter.getAttachments()) {
                            if (attachment.isLocal) {
                                AttachmentsList.getInstance().getAttachments().add(attachment);
                            }
                            Utils.trackLogThread("attachments without ncrid    ");
                        }
                    }
                    setResult(RESULT_OK);
                    break;
                case "existingattachment":
                    // For an existing NCR every attachment in the pager, remote or local, is
                    // written back. RESULT_OK is set only when an adapter exists.
                    AttachmentsList.getInstance().getAttachments().clear();
                    if (localAttachmentsAdapter != null) {
                        for (Attachment attachment : localAttachmentsAdapter.getAttachments()) {
                            AttachmentsList.getInstance().getAttachments().add(attachment);
                            Utils.trackLogThread("attachments with ncrid    ");
                        }
                        setResult(RESULT_OK);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True as soon as one attachment is local. It returns false when none are local, or when the
     * adapter is null, in which case the loop throws and the catch falls through.
     */
    private boolean isUploadButtonVisible() {
        try {
            for (Attachment attachment : localAttachmentsAdapter.getAttachments()) {
                if (attachment.isLocal) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Removes the page currently shown and rebuilds the pager around the shortened list. Setting
     * the same adapter again makes the ViewPager recreate its pages rather than reuse the removed
     * one.
     */
    private void deleteAttachment() {
        try {
            if (localAttachmentsAdapter == null) return;
            int currentItem = viewPager.getCurrentItem();
            ArrayList<Attachment> attachmentList = localAttachmentsAdapter.getAttachments();
            // The removed file's size goes to Utils.calculateSize, the same call the size-limit
            // rejection paths make for a file that is not kept.
            Utils.calculateSize(attachmentList.get(currentItem).fileSize);
            attachmentList.remove(currentItem);
            viewPager.setAdapter(localAttachmentsAdapter);
            updatePages(localAttachmentsAdapter.getAttachments(), true);
            // Selects the new last page so the index and buttons match updatePages, which just
            // moved there. If the list is now empty the index reads "0/0" and the lookup at -1
            // throws inside onPageSelected's catch.
            onPageSelected(localAttachmentsAdapter.getAttachments().size() - 1);
            setResult(RESULT_OK);
            Utils.trackLogThread("deleted attachments       " + attachmentList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-increments currentCount; on the last expected upload it removes temporary files through
     * Utils, attaches any failure summary, resets all counters and closes the screen with
     * RESULT_OK.
     */
    private void checkCountAndResetAdapter() {
        try {
            if (++currentCount == totalCount) {
                dismissProgress();
                currentCount = 0;
                Utils.deleteTempFiles(localAttachmentsAdapter.getAttachments(), this);
                Intent intent = getIntent();
                if (failedAttCount > 0) {
                    // The failure summary travels back in the result intent as "failedCount": the
                    // failed count, "of", the total count and the failure text, joined by spaces.
                    String toastMessage = failedAttCount + " " + getString(R.string.ofString) + " " + totalCount + " " + getString(R.string.attachFailedToUpload);
                    intent = getIntent().putExtra("failedCount", toastMessage);
                }
                // The counters are reset before finish, so a later batch in the same instance
                // starts from zero.
                totalCount = 0;
                failedAttCount = 0;
                setResult(RESULT_OK, intent);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.attachments_button_camera:
                Utils.trackLogThread("Clicked Camera ");
                AnalyticsService.getInstance().trackPageEvent("Clicked Camera Action - Android");
                checkCameraPermission();
                break;
            case R.id.attachments_button_delete:
                Utils.trackLogThread("Clicked Delete ");
                AnalyticsService.getInstance().trackPageEvent("Clicked Delete action - Android");
                // Deletion waits for confirmation; only the positive button, tagged "pos", removes
                // the current page.
                Utils.showAlert(this, "", getString(R.string.deleteAttachmentMessage), getString(R.string.yes), getString(R.string.no),
                        "", new AlertDialogClickListener() {
                            @Override
                            public void onDialogButtonClick(String dialogButtonTag) {
                                switch (dialogButtonTag) {
                                    case "pos":
                                        deleteAttachment();
                                        isdeleteClicked = true;
                                        break;
                                }
                            }
                        });
                break;

            case R.id.attachments_imageButton_next:
                Utils.trackLogThread("Clicked Next ");
                // Before any attachment exists there is no adapter, so the arrows do nothing.
                if (localAttachmentsAdapter == null) return;
                int nextPosition = (viewPager.getCurrentItem() + 1);
                // Steps forward but never past the last page. With 4 pages, from page 1 it moves
                // to 2; from page 2 the else branch sets page 3; from page 3, nextPosition 4 is
                // clamped back to 3.
                if (nextPosition != localAttachmentsAdapter.getCount() - 1 && nextPosition < localAttachmentsAdapter.getCount()) {
                    viewPager.setCurrentItem(nextPosition);
                } else {
                    viewPager.setCurrentItem(localAttachmentsAdapter.getCount() - 1);
                }
                break;

            case R.id.attachments_imageButton_previous:
                Utils.trackLogThread("Clicked Previous ");
                if (localAttachmentsAdapter == null) return;
                int prevPosition = (viewPager.getCurrentItem() - 1);
                // Steps back and clamps at 0. From page 1, prevPosition 0 takes the else branch,
                // which also selects page 0.
                if (prevPosition != 0 && prevPosition >= 0) {
                    viewPager.setCurrentItem(prevPosition);
                } else {
                    viewPager.setCurrentItem(0);
                }
                break;


            case R.id.attachments_button_file_picker:
                Utils.trackLogThread("Clicked file picker ");
                AnalyticsService.getInstance().trackPageEvent("Clicked Attach Action - Android");
                openFileManager();
                break;

        }
    }

    /**
     * Builds a local video attachment from recordedVideoFile after a successful capture. The MIME
     * type comes from the ".mp4" extension of the file URI, and a frame taken from the file serves
     * as the pager thumbnail.
     */
    private void loadVideoInAdapter() {
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(recordedVideoFile).toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            Attachment attachment = new Attachment();
            attachment.isLocal = true;
            attachment.fileType = mimeType;
            attachment.fileName = recordedVideoFile.getName();
            // Utils.getFileSize converts the byte length; the result is cast to int to fit
            // Attachment.fileSize.
            attachment.fileSize = (int) Utils.getFileSize(recordedVideoFile.length());
            attachment.uri = Uri.fromFile(recordedVideoFile);
            attachment.imagePath = recordedVideoFile.getAbsolutePath();
            attachment.videoThumbnail = Utils.getFrameFromVideoLocal(recordedVideoFile.getAbsolutePath());
            attachment.attachmentType = "video";
            createAdapter(attachment);
            Utils.trackLogThread("video attachment   ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the camera permission with request 106 when it is missing.
     * onRequestPermissionsResult calls this method again on grant, and the second pass opens the
     * camera dialog.
     */
    private void checkCameraPermission() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        106);
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers video recording on the positive button and a still photo on the negative button. Each
     * option creates a target file in internal storage and starts the system capture activity with
     * a result code that onActivityResult routes.
     */
    private void openCamera() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage(getString(R.string.openCamera));
            builder.setCancelable(false);

            builder.setPositiveButton(getString(R.string.recordVideo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // File names are "NCMR_" plus the current milliseconds plus the extension,
                        // so each capture gets its own file in getFilesDir().
                        String timeStamp = System.currentTimeMillis() + ".mp4";
                        String videoFileName = "NCMR_" + timeStamp;
                        recordedVideoFile = new File(getFilesDir(), videoFileName);
                        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        takeVideoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // The camera app writes into a FileProvider content URI with write
                        // permission granted. The authority string must match a FileProvider
                        // declared for the app, or getUriForFile throws and the catch skips the
                        // capture.
                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(AttachmentsActivity.this,
                                        "com.branerix.LN.NonConformanceReporting.provider",
                                        recordedVideoFile));
                        SharedPrefs sharedPrefs = SharedPrefs.getInstance(AttachmentsActivity.this);
                        // Saved quality positions 0 and 1 request EXTRA_VIDEO_QUALITY 0 (low), and
                        // 2 requests 1 (high). Any other position leaves the camera app's default.
                        if (sharedPrefs.getQualityPosition() == 0 || sharedPrefs.getQualityPosition() == 1) {
                            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        } else if (sharedPrefs.getQualityPosition() == 2) {
                            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        }
                        startActivityForResult(takeVideoIntent, 104);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(getString(R.string.captureImage), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        String timeStamp = System.currentTimeMillis() + ".jpeg";
                        String imageFileName = "NCMR_" + timeStamp;
                        capturedImageFile = new File(getFilesDir(), imageFileName);
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(AttachmentsActivity.this,
                                        "com.branerix.LN.NonConformanceReporting.provider",
                                        capturedImageFile));
                        // The result returns as request 103 and is handled by processImageResult.
                        startActivityForResult(takePictureIntent, 103);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            // This later call replaces the earlier setCancelable(false), so back or an outside
            // touch dismisses the dialog.
            builder.setCancelable(true);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void openFileManager() {
        try {
            // From Android 13 on, the system document picker is launched without asking for
            // storage permission. It accepts any MIME type and returns as request 105.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Intent pickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                pickerIntent.setType("*/*");
                pickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(pickerIntent, 105);
            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                        .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Below Android 13 the read permission is requested first, as request 107, and
                    // onRequestPermissionsResult reopens the picker when it is granted.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                                    .READ_EXTERNAL_STORAGE},
                            107);
                } else {
                    Intent pickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    pickerIntent.setType("*/*");
                    pickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(pickerIntent, 105);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The pager position is zero-based; adding one gives the "n/total" text, so page 0 of 3
        // shows "1/3".
        ++position;
        try {
            TextView indexTextView = (TextView) findViewById(R.id.attachments_textView_fileIndex);
            indexTextView.setText(position + "/" + localAttachmentsAdapter.getAttachments().size());

            // Only local attachments can be deleted here. Remote ones hide the delete button and
            // collapse the bottom bar to two slots.
            if (!localAttachmentsAdapter.getAttachments().get(position - 1).isLocal) {
                adjustBottomLinearLayout(View.GONE);
                showHideDelete(View.GONE);
            } else {
                adjustBottomLinearLayout(View.VISIBLE);
                showHideDelete(View.VISIBLE);
            }
            updateVisibilityOfButtons(position - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the arrows only when there are at least two attachments; with one, updatePages hides
     * the whole file area instead.
     */
    private void updateVisibilityOfButtons(int position) {
        try {
            if (localAttachmentsAdapter.getAttachments().size() > 1) {
                if (position == 0) {
                    // INVISIBLE rather than GONE keeps the arrow's space, so the layout does not
                    // shift between the first, middle and last pages.
                    findViewById(R.id.attachments_imageButton_previous).setVisibility(View.INVISIBLE);
                    findViewById(R.id.attachments_imageButton_next).setVisibility(View.VISIBLE);
                } else if (localAttachmentsAdapter != null && position == localAttachmentsAdapter.getAttachments().size() - 1) {
                    findViewById(R.id.attachments_imageButton_previous).setVisibility(View.VISIBLE);
                    findViewById(R.id.attachments_imageButton_next).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.attachments_imageButton_previous).setVisibility(View.VISIBLE);
                    findViewById(R.id.attachments_imageButton_next).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.trackLogThread("request code  " + requestCode);
        // Each request code matches the intent that produced it. Results other than RESULT_OK,
        // such as a cancelled camera or picker, are ignored.
        switch (requestCode) {
            case 104: {
                try {
                    if (resultCode == RESULT_OK) {
                        processVideoResult();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 103: {
                try {
                    if (resultCode == RESULT_OK) {
                        processImageResult();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 105: {
                if (resultCode == RESULT_OK) {
                    try {
                        processPickedFile(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    /**
     * Reads a picked document on a background thread so size checks and preview generation stay
     * off the UI thread; only alerts and createAdapter are posted back to it. Returns at once when
     * the intent carries no URI.
     */
    private void processPickedFile(final Intent data) {

        if (data == null || data.getData() == null)
            return;

        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = data.getData();
                InputStream ips = null;
                try {
                    ContentResolver contentResolver = getContentResolver();
                    ips = contentResolver.openInputStream(uri);
                    // The provider's reported size, or available() when it reports none, is
                    // converted by Utils.getFileSize; the log labels the result in MB. Files
                    // over 50 are rejected outright, and smaller ones are then checked against
                    // the running total by isLimitExceeded.
                    final long byteSize = getContentSize(contentResolver, uri, ips);
                    long size = Utils.getFileSize(byteSize);
                    Utils.trackLogThread("file Size in MB     " + size);
                    // Two checks in sequence: the single-file bound of 50 first, then
                    // Utils.isLimitExceeded for the total. In both rejection paths the file is not
                    // added.
                    if (size <= 50L) {

                        if (Utils.isLimitExceeded(Utils.getFileSize(byteSize))) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    // The rejected file's size goes to Utils.calculateSize here
                                    // too, as in the camera paths.
                                    Utils.calculateSize((int)Utils.getFileSize(byteSize));
                                    Utils.showAlert(AttachmentsActivity.this, "", getString(R.string.checkFileSize),
                                            getString(R.string.ok), null, null, null);
                                }
                            });
                        } else {
                            // The preview generator is chosen by a substring of the resolver's
                            // MIME type: "video", then "image", else a generic preview. Each one
                            // reads from the still-open stream ips.
                            String fileType = Utils.getFileType(contentResolver.getType(uri));
                            final Attachment attachment = new Attachment();
                            attachment.fileType = fileType;
                            if (fileType.contains("video")) {
                                generateVideoPreview(ips, attachment, uri);
                            } else if (fileType.contains("image")) {
                                generateImagePreview(ips, attachment, uri, false);
                            } else {
                                generateUnknownPreview(ips, attachment, uri);
                            }
                            // The stream is closed in the finally block once run() ends, so the
                            // generators above must finish reading before this point; only the
                            // finished Attachment crosses to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    createAdapter(attachment);
                                }
                            });
                        }
                    } else {
                        dismissProgress();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showAlert(AttachmentsActivity.this, "", getString(R.string.checkFileSize),
                                        getString(R.string.ok), null, null, null);
                                // Refreshes the existing pages after the rejection alert; with no
                                // adapter there is nothing to refresh.
                                if (localAttachmentsAdapter != null)
                                    updatePages(localAttachmentsAdapter.getAttachments(), true);
                            }
                        });
                    }
                } catch (Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                } finally {
                    // Closes the resolver stream on every path, including after an exception.
                    if (ips != null) {
                        try {
                            ips.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Handles a returned photo. When the total size limit is exceeded, the file is deleted after
     * the alert. Otherwise the file is loaded, or first polled through imageSaved while it still
     * reads empty.
     */
    private void processImageResult() {
        if (capturedImageFile != null) {

            if (Utils.isLimitExceeded(Utils.getFileSize(capturedImageFile.length()))) {
                Utils.calculateSize((int)Utils.getFileSize(capturedImageFile.length()));
                Utils.trackLogThread("total size of files  " + capturedImageFile.length());
                Utils.showAlert(AttachmentsActivity.this, "", getString(R.string.checkFileSize),
                        getString(R.string.ok), null, null, null);
                capturedImageFile.delete();
            } else {
                try {
                    FileInputStream fis1 = new FileInputStream(capturedImageFile);
                    // An empty stream means no bytes can be read from the file yet; imageSaved
                    // checks again every 2500 ms and passes a fresh stream to loadImageInAdapter
                    // once there are bytes.
                    if (fis1.available() == 0) {
                        imageSaved(fis1, 2500, new OnImageSaved() {
                            @Override
                            public void onSaved(FileInputStream fis) {
                                loadImageInAdapter(fis);
                            }
                        });
                    } else {
                        loadImageInAdapter(fis1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the image attachment from the fresh stream. The MIME type comes from the ".jpeg"
     * extension, and true is passed to generateImagePreview for this camera capture, while false
     * is passed for picked documents.
     */
    private void loadImageInAdapter(FileInputStream fis) {
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(capturedImageFile).toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            Attachment attachment = new Attachment();
            attachment.fileType = mimeType;
            generateImagePreview(fis, attachment, Uri.fromFile(capturedImageFile), true);
            // The stream is closed here, after the preview is generated; the callback from
            // imageSaved relies on this method to close the stream it receives.
            fis.close();
            createAdapter(attachment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls capturedImageFile after each delay until the previous stream shows available bytes.
     * Despite its name, "seconds" is passed straight to postDelayed, which takes milliseconds, so
     * 2500 means 2.5 seconds.
     */
    private void imageSaved(final FileInputStream fis, final int seconds, final OnImageSaved onImageSaved)
            throws FileNotFoundException {
        showProgress();
        // A Handler created without a looper uses the calling thread's looper, which is the main
        // thread when called from onActivityResult.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    FileInputStream fis1 = new FileInputStream(capturedImageFile);
                    // Each tick opens a new stream fis1 before testing the old one. When the old
                    // one is still empty, it is closed and the poll repeats with fis1. When it has
                    // bytes, fis1 goes to the callback and the progress dialog is closed.
                    if (fis.available() == 0) {
                        fis.close();
                        imageSaved(fis1, seconds, onImageSaved);
                    } else {
                        fis.close();
                        dismissProgress();
                        if (onImageSaved != null) {
                            onImageSaved.onSaved(fis1);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, seconds);
    }

    /**
     * Callback used by both pollers. The receiver gets an open stream; loadImageInAdapter closes
     * it, and videoSaved closes it itself after the callback returns.
     */
    public interface OnImageSaved {
        public void onSaved(FileInputStream fis);
    }

    /**
     * Handles a returned video. Files over 50, by Utils.getFileSize, are deleted at once. Smaller
     * ones are then checked against the total limit, and an accepted file is loaded, or polled
     * first through videoSaved while it reads empty.
     */
    private void processVideoResult() {

        if (recordedVideoFile != null) {


            if (Utils.getFileSize(recordedVideoFile.length()) <= 50) {
                try {

                    // Over the total limit the file is deleted after the alert, so it never
                    // reaches the adapter.
                    if (Utils.isLimitExceeded(Utils.getFileSize(recordedVideoFile.length()))) {
                        Utils.calculateSize((int)Utils.getFileSize(recordedVideoFile.length()));
                        Utils.trackLogThread("recorded video length   " + recordedVideoFile.length());
                        Utils.showAlert(AttachmentsActivity.this, "", getString(R.string.checkFileSize),
                                getString(R.string.ok), null, null, null);
                        recordedVideoFile.delete();
                    } else {
                        FileInputStream fis = new FileInputStream(recordedVideoFile);
                        if (fis.available() == 0) {
                            // The callback ignores its stream because loadVideoInAdapter reads
                            // recordedVideoFile directly; videoSaved closes the stream afterwards.
                            videoSaved(fis, 2500, new OnImageSaved() {
                                @Override
                                public void onSaved(FileInputStream fis) {
                                    loadVideoInAdapter();
                                }
                            });
                        } else {
                            fis.close();
                            loadVideoInAdapter();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Utils.showAlert(AttachmentsActivity.this, "", getString(R.string.checkFileSize),
                        getString(R.string.ok), null, null, null);
                recordedVideoFile.delete();
            }
        }
    }

    /**
     * Works like imageSaved, but for recordedVideoFile: it repeats every "seconds" milliseconds
     * while the previous stream reads empty.
     */
    private void videoSaved(final FileInputStream fis, final int seconds, final OnImageSaved onImageSaved) {
        showProgress();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    FileInputStream fis1 = new FileInputStream(recordedVideoFile);
                    if (fis.available() == 0) {
                        fis.close();
                        videoSaved(fis1, seconds, onImageSaved);
                    } else {
                        fis.close();
                        dismissProgress();
                        if (onImageSaved != null) {
                            onImageSaved.onSaved(fis1);
                        }
                        // Closed here because the video callback does not take ownership of the
                        // stream it is given.
                        fis1.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }, seconds);
    }

    /**
     * Adds an attachment, or with null only refreshes, and rebuilds the pager. The first addition
     * creates the adapter. Later ones re-set the same adapter so the ViewPager rebuilds its pages,
     * and then notify it of the change.
     */
    private void createAdapter(Attachment attachment) {
        if (localAttachmentsAdapter == null) {
            localAttachmentsAdapter = new LocalAttachmentsAdapter(this);
            if (attachment != null) {
                localAttachmentsAdapter.getAttachments().add(attachment);
            }
            viewPager.setAdapter(localAttachmentsAdapter);
            viewPager.addOnPageChangeListener(this);
        } else {
            if (attachment != null) {
                localAttachmentsAdapter.getAttachments().add(attachment);
            }
            viewPager.setAdapter(localAttachmentsAdapter);
            localAttachmentsAdapter.notifyDataSetChanged();
        }
        // Passing true moves the pager to the last item, which is the attachment just added.
        updatePages(localAttachmentsAdapter.getAttachments(), true);
    }

    /**
     * Syncs the file area with the list. The area is shown for two or more items, hidden but kept
     * in the layout for one, and removed for none. When adjustLastOne is true, the last page is
     * selected and the arrows and index are shown.
     */
    private void updatePages(ArrayList<Attachment> attachmentList, boolean adjustLastOne) {
        try {
            if (!attachmentList.isEmpty()) {
                findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.VISIBLE);
                if (attachmentList.size() == 1) {
                    // With a single attachment there is nothing to page through, so the arrows and
                    // index are hidden while the view keeps its space.
                    findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.INVISIBLE);
                } else {
                    if (adjustLastOne) {
                        viewPager.setCurrentItem(attachmentList.size() - 1);
                        findViewById(R.id.attachments_imageButton_previous).setVisibility(View.VISIBLE);
                        findViewById(R.id.attachments_imageButton_next).setVisibility(View.VISIBLE);
                        findViewById(R.id.attachments_textView_fileIndex).setVisibility(View.VISIBLE);
                    }
                    TextView indexTextView = (TextView) findViewById(R.id.attachments_textView_fileIndex);
                    // The text always reads "size/size", for example "3/3", which is correct after
                    // jumping to the last page; initial loads overwrite it with "1/size" through
                    // onPageSelected(0).
                    indexTextView.setText(((attachmentList.size()) + "/" + (attachmentList.size())));
                    updateVisibilityOfButtons(attachmentList.size() - 1);
                }
                adjustBottomLinearLayout(View.VISIBLE);
                // Delete is shown here whether or not the current attachment is local; a following
                // onPageSelected hides it again for remote items.
                showHideDelete(View.VISIBLE);
            } else {
                adjustBottomLinearLayout(View.GONE);
                showHideDelete(View.GONE);
                findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets only the delete button itself; callers pair it with adjustBottomLinearLayout so the
     * bar's weights match.
     */
    private void showHideDelete(int visibility) {
        findViewById(R.id.attachments_button_delete).setVisibility(visibility);
    }


    /**
     * Receives the offline Attachments query on the main looper and builds the pager from the
     * shared AttachmentsList rather than from the raw query rows.
     */
    private class GetAttachmentsHandler extends Handler {
        private GetAttachmentsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // 11: query result delivered by the offline database
                if (msg.what == 11) {

                    // The message object is taken to be the list of Attachment rows produced by
                    // the query.
                    ArrayList<Attachment> attachmentList = (ArrayList<Attachment>) msg.obj;

                    if (attachmentList != null && attachmentList.size() > 0) {
                        for (Attachment attachment : attachmentList) {
                            // Video thumbnails are rebuilt from each row's stored file path,
                            // because they come back from the database without one.
                            if (attachment.attachmentType.equalsIgnoreCase("video")) {
                                attachment.videoThumbnail = Utils.getFrameFromVideoLocal(attachment.imagePath);
                            }
                        }
                        // Database rows are copied into AttachmentsList only on the first delivery
                        // after the flag is cleared. Later deliveries reuse the shared list, which
                        // keeps additions and deletions saved by Done.
                        if (!ISATTACHMENT_DOWNLOADED_OFFLINE) {
                            ISATTACHMENT_DOWNLOADED_OFFLINE = true;
                            AttachmentsList.getInstance().getAttachments().addAll(attachmentList);
                        }
                        localAttachmentsAdapter = new LocalAttachmentsAdapter(AttachmentsActivity.this);
                        localAttachmentsAdapter.getAttachments().addAll(AttachmentsList.getInstance().getAttachments());
                        viewPager.setAdapter(localAttachmentsAdapter);
                        updatePages(localAttachmentsAdapter.getAttachments(), false);
                        onPageSelected(0);
                        Utils.trackLogThread("attachments size   " + attachmentList.size());
                    } else {
                        localAttachmentsAdapter = new LocalAttachmentsAdapter(AttachmentsActivity.this);
                        localAttachmentsAdapter.getAttachments().addAll(AttachmentsList.getInstance().getAttachments());
                        viewPager.setAdapter(localAttachmentsAdapter);
                        updatePages(localAttachmentsAdapter.getAttachments(), false);
                        onPageSelected(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
