/*
 * Exercises the attachments screen opened from the NCR editor, feeding it camera and
 * document-picker results as the system would and checking the pages of its ViewPager. The first
 * test builds a new NCR: a photo, a video and a small PDF become three pages, and an oversized
 * file is refused. Each page then opens its own viewer, one page is deleted, and the editor's
 * label shows the remaining count. The second test opens a saved NCR from the list, adds a photo
 * and saves. It then waits for the server to store the upload and for the screen to show only
 * server-side attachments, which cannot be deleted. setUp signs in the default user and grants
 * camera and storage permissions before any screen is built.
 */
package com.branerix.ln.nonconformancereporting.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.branerix.ln.nonconformancereporting.AppTestSupport;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.newreports.CreateNewNcrActivity;
import com.branerix.ln.nonconformancereporting.reports.MainActivity;
import com.branerix.ln.nonconformancereporting.reports.NCR;
import com.branerix.ln.nonconformancereporting.sharedpreferences.LoginSession;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import standin.StandInServer;

/** Attachments of an NCR added with the camera and the document picker, previewed, deleted, uploaded and listed. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {
    /**
     * Authority for picker URIs; FileProvider.getUriForFile throws IllegalArgumentException unless
     * it matches a provider the app declares.
     */
    private static final String PROVIDER = "com.branerix.LN.NonConformanceReporting.provider";
    private Application app;

    @Before
    public void setUp() {
        AppTestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.signedInUser(app);
        // Granted on the application's shadow, so every activity built later in the test sees both
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppTestSupport.settle();
    }

    @Test
    public void photoVideoAndFileBecomePagesPreviewedAndDeleted() throws IOException {
        MainActivity main = listScreen();
        main.findViewById(R.id.main_activity_fab_new_ncr).performClick();
        // The editor is built from the intent the floating button started, so it gets the same
        // extras as a real start would.
        CreateNewNcrActivity ncrScreen = Robolectric.buildActivity(CreateNewNcrActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ncrScreen.findViewById(R.id.activity_new_ncmr_attachments).performClick();
        Intent opened = shadowOf(ncrScreen).getNextStartedActivity();
        AttachmentsActivity screen = Robolectric.buildActivity(AttachmentsActivity.class, opened).setup().get();

        // The choice alert's negative button leads to image capture and the positive one to video,
        // as the action asserted inside capture confirms.
        capture(screen, AlertDialog.BUTTON_NEGATIVE, MediaStore.ACTION_IMAGE_CAPTURE, jpeg());
        // The video content is 4096 zero bytes; only a file at the supplied URI is needed.
        capture(screen, AlertDialog.BUTTON_POSITIVE, MediaStore.ACTION_VIDEO_CAPTURE, new byte[4096]);
        pick(screen, "report.pdf", 2048);
        assertEquals(3, pages(screen).getCount());
        // The label reads position/total; the last added page is shown, so three additions give
        // 3/3.
        assertEquals("3/3", ((TextView) screen.findViewById(R.id.attachments_textView_fileIndex)).getText().toString());

        // A file over the 50 MB limit is refused with the message.
        pick(screen, "huge.bin", 51 * 1024 * 1024);
        // 51 × 1024 × 1024 = 53,477,376 bytes, over the limit; pick ends on the alert instead of
        // on a new page, so the count stays at three.
        assertEquals(app.getString(R.string.checkFileSize), AppTestSupport.alertMessage());
        assertEquals(3, pages(screen).getCount());

        // Preview: image in AttachmentPreview, video in VideoActivity, other files through the chooser.
        openPage(screen, 0);
        // Each click starts one activity and getNextStartedActivity removes it, so the three
        // checks read them in order.
        assertEquals(AttachmentPreview.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        openPage(screen, 1);
        assertEquals(VideoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        openPage(screen, 2);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Other files go through a chooser wrapping an ACTION_VIEW intent on the file's URI, whose
        // last segment is the picked name.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("report.pdf", view.getData().getLastPathSegment());

        // Delete the shown (last) local attachment.
        screen.findViewById(R.id.attachments_button_delete).performClick();
        // The confirmation is posted, so the looper is idled before the alert is looked up; null
        // skips the message check.
        idle();
        AppTestSupport.answerAlert(null, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, pages(screen).getCount());

        // Done finishes with RESULT_OK; handing its result intent to the editor updates the label
        // to the two remaining attachments.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(ncrScreen).receiveResult(opened, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(app.getString(R.string.attachments) + " (2)",
                ((TextView) ncrScreen.findViewById(R.id.activity_new_ncmr_attachments)).getText().toString());
    }

    @Test
    public void savedNcrUploadsItsPhotoAndListsServerAttachments() throws IOException {
        MainActivity main = listScreen();
        ListView list = main.findViewById(R.id.ncrs_list);
        // The last row with that description is used; with none, position stays -1 and getItem
        // throws.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Resin lot discoloured".equals(((NCR) list.getAdapter().getItem(i)).ncrDescription)) {
                position = i;
            }
        }
        String ncrId = ((NCR) list.getAdapter().getItem(position)).ncrId;
        // Counting first lets the test hold however many attachments the data file starts this NCR
        // with.
        long before = AppTestSupport.server().attachments().stream().filter(a -> a.ncrId().equals(ncrId)).count();
        shadowOf(list).performItemClick(position);
        CreateNewNcrActivity ncrScreen = Robolectric.buildActivity(CreateNewNcrActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView label = ncrScreen.findViewById(R.id.activity_new_ncmr_attachments);
        // Existing attachments load asynchronously; the label shows the attachments string
        // followed by the count in parentheses once they arrive.
        AppTestSupport.waitFor(() -> label.getText().toString().equals(app.getString(R.string.attachments) + " (" + before + ")"));

        ncrScreen.findViewById(R.id.activity_new_ncmr_attachments).performClick();
        Intent opened = shadowOf(ncrScreen).getNextStartedActivity();
        AttachmentsActivity screen = Robolectric.buildActivity(AttachmentsActivity.class, opened).setup().get();
        capture(screen, AlertDialog.BUTTON_NEGATIVE, MediaStore.ACTION_IMAGE_CAPTURE, jpeg());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        shadowOf(ncrScreen).receiveResult(opened, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        // Save: change_ncr, then the photo goes to the document store for this NCR and the list is fetched again.
        ncrScreen.findViewById(R.id.create_new_ncr_save_button).performClick();
        // Waits for exactly one more server attachment on this NCR, then takes the newest entry
        // overall as the upload.
        AppTestSupport.waitFor(() -> AppTestSupport.server().attachments().stream().filter(a -> a.ncrId().equals(ncrId)).count() == before + 1);
        StandInServer.Attachment uploaded = AppTestSupport.server().attachments().get(AppTestSupport.server().attachments().size() - 1);
        assertTrue(uploaded.fileName().endsWith(".jpeg"));
        assertTrue(uploaded.bytes().length > 0);
        // After the upload the list is fetched again; the label, the shared AttachmentsList and
        // its entries must all reflect server data, with no local entry left.
        AppTestSupport.waitFor(() -> label.getText().toString().equals(app.getString(R.string.attachments) + " (" + (before + 1) + ")")
                && AttachmentsList.getInstance().getAttachments().size() == before + 1
                && AttachmentsList.getInstance().getAttachments().stream().noneMatch(a -> a.isLocal));

        // Reopened, the server attachment is a page whose image comes from the stream URL; it cannot be deleted here.
        ncrScreen.findViewById(R.id.activity_new_ncmr_attachments).performClick();
        AttachmentsActivity serverPages = Robolectric.buildActivity(AttachmentsActivity.class,
                shadowOf(ncrScreen).getNextStartedActivity()).setup().get();
        assertEquals(before + 1, pages(serverPages).getCount());
        // instantiateItem builds page 0 directly, so its image view can be checked without laying
        // out the pager; the image arrives asynchronously.
        View page = (View) pages(serverPages).instantiateItem(serverPages.findViewById(R.id.attachments_viewPager_files), 0);
        AppTestSupport.waitFor(() -> ((android.widget.ImageView) page.findViewById(R.id.attachment_item_imageView_image)).getDrawable() != null);
        assertEquals(View.GONE, serverPages.findViewById(R.id.attachments_button_delete).getVisibility());
    }

    /** The NCR list of the signed-in user (all NCRs, not only those assigned to the user), loaded from the server. */
    private MainActivity listScreen() {
        SharedPrefs.getInstance(app).setShowOnlyMe(false);
        // Code 2 is handed to MainActivity through LoginSession before it is built; the test
        // continues only once the list shows at least one NCR.
        Message home = Message.obtain();
        home.what = 2;
        LoginSession.getInstance().setMessageForEventHandling(home);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.ncrs_list);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return main;
    }

    /** Answers the camera intent as the camera app would: writes the file to the given URI and returns OK. */
    private void capture(AttachmentsActivity screen, int choice, String action, byte[] content) throws IOException {
        // The camera button shows a choice alert, which is posted to the looper; answering it
        // starts the capture intent that carries EXTRA_OUTPUT.
        screen.findViewById(R.id.attachments_button_camera).performClick();
        idle();
        AppTestSupport.answerAlert(null, choice);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(action, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes through the content resolver into the URI the app chose, as a camera app would.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(content);
        }
        // Before the first attachment there may be no adapter, so null counts as zero pages.
        int count = pages(screen) == null ? 0 : pages(screen).getCount();
        // The result carries no data intent; the file already sits at the output URI.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // Waits for exactly one new page, for example 0 → 1 on the first capture.
        AppTestSupport.waitFor(() -> pages(screen) != null && pages(screen).getCount() == count + 1);
    }

    /** Answers the document picker with a file of the given size, shared through a content URI. */
    private void pick(AttachmentsActivity screen, String name, int size) throws IOException {
        // The file goes under filesDir/picked and is shared through PROVIDER, so the provider's
        // paths must cover that directory.
        File dir = new File(app.getFilesDir(), "picked");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        screen.findViewById(R.id.attachments_button_file_picker).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        int count = pages(screen).getCount();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(app, PROVIDER, file)));
        // Either outcome ends the wait: a new page for an accepted file, or a showing alert for a
        // refused one such as huge.bin.
        AppTestSupport.waitFor(() -> pages(screen).getCount() > count || ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    private static void openPage(AttachmentsActivity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.attachments_viewPager_files);
        ((View) pager.getAdapter().instantiateItem(pager, position)).performClick();
    }

    private static LocalAttachmentsAdapter pages(AttachmentsActivity screen) {
        return (LocalAttachmentsAdapter) ((ViewPager) screen.findViewById(R.id.attachments_viewPager_files)).getAdapter();
    }

    private static byte[] jpeg() {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // An 8×8 bitmap compressed to JPEG at quality 90 gives a small, valid image for the camera
        // result.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, which Robolectric's paused looper does not run
        // by itself.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
