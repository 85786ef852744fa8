/*
 * Exercises the server settings screen, opened from the splash screen's settings button, through
 * its server list and its detail view. Servers arrive in three ways: rows written straight into
 * the Servers table by store, a QR code PNG fed to the scanner activity through its image pick,
 * and a .ionapi file returned from the import picker. config rewrites the tenant ("ti") and client
 * name ("cn") of the server's config JSON, and both the QR images and the imported file carry that
 * text. The list loads asynchronously, so tests wait on the adapter's item count, and row lays the
 * list out before reading a view holder. Started activities are inspected on the Robolectric
 * shadows, and their results are delivered by hand.
 */
package com.branerix.ln.nonconformancereporting.multipleservers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branerix.ln.nonconformancereporting.AppTestSupport;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.reports.SplashActivity;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Server settings, from the splash screen's settings button, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {
    /**
     * The application context, used for preferences, the database, string resources and the cache
     * directory.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        AppTestSupport.freshProcess();
        // The user has allowed reading images (the scanner's gallery path asks for it).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void settle() {
        AppTestSupport.settle();
    }

    @Test
    public void savedServerIsListedOneIsAddedFromAQrImageAndSelectionFollowsTheTap() throws Exception {
        AppTestSupport.saveServer(app);
        ServerSettingsActivity settings = openFromSplash();
        RecyclerView list = settings.findViewById(R.id.server_list);
        // The list fills from the database asynchronously, so the test waits for the one saved
        // server.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);

        settings.findViewById(R.id.add_server).performClick();
        idle();
        // The add button opens a picker dialog, whose QR code entry starts the scanner for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.cui_server_picker_qr_code).performClick();
        // The QR holds a config with tenant OTHER_TENANT and the client name the scanner accepts.
        ServerSettingsScanQRCodeActivity scanner = scan(settings, qrImage(config("OTHER_TENANT", StandInServerNames.CLIENT)));
        // A finishing scanner means the QR was accepted; a refused one stays open, as the next
        // test shows.
        assertTrue(scanner.isFinishing());
        // The scanner's result goes to the settings screen against the request that started the
        // scanner.
        shadowOf(settings).receiveResult(nextForResult(settings).intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        // The detail screen shows the new server; Save adds and selects it.
        assertEquals("OTHER_TENANT", ((TextView) settings.findViewById(R.id.server_name)).getText().toString());
        // Saving adds the server to the list and also makes it the selected one, which changes the
        // stored tenant id.
        shadowOf(settings).clickMenuItem(R.id.save);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("OTHER_TENANT", SharedPrefs.getInstance(app).getTenantId());

        // Tapping the first row, the server saved at the start, selects it again and restores its
        // tenant.
        row(settings, 0).performClick();
        idle();
        assertEquals(AppTestSupport.server().tenant(), SharedPrefs.getInstance(app).getTenantId());
    }

    @Test
    public void qrOfAnotherAppIsRefusedWithItsMessage() throws Exception {
        // Built directly, the scanner at once starts its image pick for a result.
        ServerSettingsScanQRCodeActivity scanner = Robolectric.buildActivity(ServerSettingsScanQRCodeActivity.class).setup().get();
        IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        // A config carrying another app's client name is rejected: the invalid_qr text appears and
        // the scanner does not finish.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(qrImage(config("X", "Another App"))));
        String refused = app.getString(R.string.invalid_qr);
        AppTestSupport.waitFor(() -> shows(scanner.getWindow().getDecorView(), refused));
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void detailRenamesTestsTheConnectionAndSaves() {
        saveServerInTable();
        ServerSettingsActivity settings = openFromSplash();
        AppTestSupport.waitFor(() -> ((RecyclerView) settings.findViewById(R.id.server_list)).getAdapter().getItemCount() == 1);
        // The row's context menu opens the detail view for the server.
        contextMenu(settings, 0, R.id.server_details);

        ((TextView) settings.findViewById(R.id.server_name)).setText("Plant server");
        // The connection test runs against the configured gateway; the wait ends once the success
        // text is visible, and the error text must stay hidden.
        settings.findViewById(R.id.test_connection_button).performClick();
        AppTestSupport.waitFor(() -> settings.findViewById(R.id.testing_success_text).getVisibility() == View.VISIBLE);
        assertFalse(settings.findViewById(R.id.testing_error_text).isShown());
        shadowOf(settings).clickMenuItem(R.id.save);
        idle();
        // After saving, the row in the list shows the new name.
        assertTrue(shows(row(settings, 0), "Plant server"));
    }

    @Test
    public void deletedServerComesBackWithUndo() {
        saveServerInTable();
        ServerSettingsActivity settings = openFromSplash();
        RecyclerView list = settings.findViewById(R.id.server_list);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);

        contextMenu(settings, 0, R.id.server_delete);
        idle();
        // Deleting removes the row at once, and because it was the selected server, the saved
        // server preferences are cleared too.
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(SharedPrefs.getInstance(app).isSharedPreferencesSaved());
        // The snackbar's undo brings back both the row and the selected server.
        settings.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(SharedPrefs.getInstance(app).isSharedPreferencesSaved());
    }

    @Test
    public void serverIsSharedAsAQrImageThroughTheChooser() {
        saveServerInTable();
        ServerSettingsActivity settings = openFromSplash();
        AppTestSupport.waitFor(() -> ((RecyclerView) settings.findViewById(R.id.server_list)).getAdapter().getItemCount() == 1);

        contextMenu(settings, 0, R.id.server_share);
        // Sharing starts a chooser around an ACTION_SEND intent, whose QR image travels as a
        // content Uri in EXTRA_STREAM with an image MIME type.
        Intent send = chooser(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertTrue(send.getType().startsWith("image/"));
    }

    @Test
    public void swipedRowIsDeletedAndComesBackWithUndo() {
        saveServerInTable();
        ServerSettingsActivity settings = openFromSplash();
        RecyclerView list = settings.findViewById(R.id.server_list);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);

        // A swipe deletes the row just as the menu delete does, with the same undo snackbar.
        swipe(settings, 0);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        settings.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void selectedServersAreSharedAndDeletedInTheActionMode() {
        saveServerInTable();
        // A second server with a different tenant is stored, giving two rows.
        store(SettingsUtil.parseJSONServerData(config("OTHER_TENANT", StandInServerNames.CLIENT)));
        ServerSettingsActivity settings = openFromSplash();
        RecyclerView list = settings.findViewById(R.id.server_list);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // A long click starts the action mode with row 0 selected, and a plain click then adds row
        // 1.
        row(settings, 0).performLongClick();
        row(settings, 1).performClick();
        idle();
        // Share sits in the overflow: its popup runs the item through the action mode's menu.
        ((androidx.appcompat.widget.ActionMenuView) actionItem(settings, R.string.cui_servers_delete).getParent()).getMenu().performIdentifierAction(R.id.server_share, 0);
        Intent send = chooser(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        // With two rows selected, the share carries one image Uri for each.
        assertEquals(2, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Delete in the action mode removes both selected servers.
        actionItem(settings, R.string.cui_servers_delete).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void importedIonapiFileAddsTheServer() throws Exception {
        ServerSettingsActivity settings = openFromSplash();
        settings.findViewById(R.id.add_server).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.cui_server_picker_import_file).performClick();
        idle();
        File file = new File(app.getCacheDir(), "plant.ionapi");
        // The .ionapi file holds the config JSON for tenant IMPORTED in UTF-8 and is delivered as
        // the import picker's result by file Uri.
        java.nio.file.Files.write(file.toPath(), config("IMPORTED", StandInServerNames.CLIENT).getBytes("UTF-8"));
        shadowOf(settings).receiveResult(nextForResult(settings).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The wait ends when the detail view is on screen, where the server name is an EditText.
        AppTestSupport.waitFor(() -> settings.findViewById(R.id.server_name) instanceof android.widget.EditText);
        assertEquals("IMPORTED", ((TextView) settings.findViewById(R.id.server_name)).getText().toString());
        shadowOf(settings).clickMenuItem(R.id.save);
        // The list is looked up again on each poll, since after saving it may not be in the view
        // tree yet; the one-element array lets the lambda hand out what it found.
        RecyclerView[] list = new RecyclerView[1];
        AppTestSupport.waitFor(() -> (list[0] = settings.findViewById(R.id.server_list)) != null && list[0].getAdapter().getItemCount() == 1);
        assertTrue(shows(row(settings, 0), "IMPORTED"));
    }

    @Test
    public void testConnectionWithNoAnswerShowsTheError() throws Exception {
        Server server = SettingsUtil.parseJSONServerData(AppTestSupport.server().configJson());
        // Port 0 lets the system pick a free port, and try-with-resources closes the socket before
        // the test runs, so nothing answers there and the connection fails.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            server.baseUrlIonGateway = "https://localhost:" + closed.getLocalPort() + "/";
        }
        store(server);
        ServerSettingsActivity settings = openFromSplash();
        AppTestSupport.waitFor(() -> ((RecyclerView) settings.findViewById(R.id.server_list)).getAdapter().getItemCount() == 1);
        contextMenu(settings, 0, R.id.server_details);

        settings.findViewById(R.id.test_connection_button).performClick();
        TextView error = settings.findViewById(R.id.testing_error_text);
        AppTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // A failed connection shows the serverNotFound text while the success text stays hidden.
        assertEquals(app.getString(R.string.serverNotFound), error.getText().toString());
        assertFalse(settings.findViewById(R.id.testing_success_text).isShown());
    }

    @Test
    public void mdmServerIsNeitherDeletableNorEditable() throws Exception {
        // MDMUtils parses the same config as a managed server, which the screen then locks.
        store(com.branerix.ln.nonconformancereporting.mdm.MDMUtils.parseJSONServerData(AppTestSupport.server().configJson()));
        ServerSettingsActivity settings = openFromSplash();
        RecyclerView list = settings.findViewById(R.id.server_list);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);

        // The full swipe gesture runs, but the row stays.
        swipe(settings, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        ((View) row(settings, 0).getParent()).findViewById(R.id.context_menu_icon).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The delete item is in the menu but disabled; details still open, with the name and URL
        // fields disabled.
        assertFalse(menu.getMenu().findItem(R.id.server_delete).isEnabled());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.server_details));
        idle();
        assertFalse(settings.findViewById(R.id.server_name).isEnabled());
        assertFalse(settings.findViewById(R.id.server_url).isEnabled());
    }

    /** The stand-in server as a row of the Servers table and the selected server. */
    private void saveServerInTable() {
        Server server = SettingsUtil.parseJSONServerData(AppTestSupport.server().configJson());
        store(server);
        // Besides the table row, the server is made the current one in preferences, which the
        // delete and undo test relies on.
        SettingsUtil.setServerDataInPreferences(app, server);
    }

    /** A row of the Servers table, as the app and the MDM configuration store them. */
    private void store(Server server) {
        com.branerix.ln.nonconformancereporting.offline.NCDBOperations.getInstance(app).saveServerDetails(server);
        // Saving finishes asynchronously, so the wait holds until isServerPresent reports the row.
        AppTestSupport.waitFor(() -> com.branerix.ln.nonconformancereporting.offline.NCDBOperations.getInstance(app).isServerPresent(server));
    }

    /** A finger drawn across the row, left to right, and the swipe animation run to its end. */
    private static void swipe(Activity activity, int position) {
        View rowView = row(activity, position);
        RecyclerView list = activity.findViewById(R.id.server_list);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // The touches run along the row's vertical middle: the item's top plus half the height of
        // its tappable child.
        float y = item.getTop() + rowView.getHeight() / 2f;
        long start = android.os.SystemClock.uptimeMillis();
        // Five x positions from 100 to 1000 give one down, three moves and one up, with each event
        // 20 ms after the one before.
        float[] xs = {100, 140, 500, 900, 1000};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent event = android.view.MotionEvent.obtain(start, start + 20L * i, action, xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling the looper for a second runs the swipe animation to its end, so the adapter
        // change is visible.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The action mode's button with this title. */
    private static View actionItem(Activity activity, int title) {
        View[] found = new View[1];
        // The button is found by its title text anywhere in the window's views, and the array
        // carries the match out of the lambda.
        AppTestSupport.waitFor(() -> (found[0] = AppTestSupport.find(activity.getWindow().getDecorView(), activity.getString(title))) != null);
        return found[0];
    }

    /** The chooser the screen started, once the QR images are written. */
    private static Intent chooser(Activity activity) {
        Intent[] chooser = new Intent[1];
        AppTestSupport.waitFor(() -> {
            // Each call consumes one started activity, so any activities started before the
            // chooser are skipped.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                chooser[0] = next;
            }
            return chooser[0] != null;
        });
        return chooser[0];
    }

    private static void contextMenu(Activity activity, int position, int itemId) {
        View rowView = row(activity, position);
        ((View) rowView.getParent()).findViewById(R.id.context_menu_icon).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The item is run through the popup's click listener directly, as a tap on it would be.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    private ServerSettingsActivity openFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_setting_button).performClick();
        IntentForResult open = shadowOf(splash).getNextStartedActivityForResult();
        // Checks the request code the splash screen uses to start the settings screen.
        assertEquals(119, open.requestCode);
        ServerSettingsActivity settings = Robolectric.buildActivity(ServerSettingsActivity.class, open.intent).setup().get();
        idle();
        return settings;
    }

    /** The scanner opened for the result; with no camera it asks for an image, and gets this one. */
    private ServerSettingsScanQRCodeActivity scan(Activity caller, Uri image) {
        IntentForResult open = nextForResult(caller);
        ServerSettingsScanQRCodeActivity scanner = Robolectric.buildActivity(ServerSettingsScanQRCodeActivity.class, open.intent).setup().get();
        // Without a camera the scanner starts an image pick, so a missing pick request fails here.
        IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertNotNull(pick);
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // The scanner finishes on its own once it has decoded and accepted the image.
        AppTestSupport.waitFor(scanner::isFinishing);
        return scanner;
    }

    /** The tappable area of the list row at this position, in the list on screen now. */
    private static View row(Activity activity, int position) {
        idle();
        RecyclerView list = activity.findViewById(R.id.server_list);
        // An exact 1080 by 1920 measure and layout make the list bind view holders; without
        // layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The first child of the item view is the part that takes taps and long clicks, and the
        // context menu icon is its sibling.
        return ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(0);
    }

    private static IntentForResult nextForResult(Activity activity) {
        // Peeking leaves the record in place for a later receiveResult.
        IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
        assertNotNull(next);
        return next;
    }

    private String config(String tenant, String clientName) {
        JsonObject json = JsonParser.parseString(AppTestSupport.server().configJson()).getAsJsonObject();
        // Only the tenant and client name change; the rest of the config, such as the gateway URL,
        // stays as the server gives it.
        json.addProperty("ti", tenant);
        json.addProperty("cn", clientName);
        return json.toString();
    }

    /** A PNG of the text's QR code, as a gallery image would hold it. */
    private Uri qrImage(String text) throws Exception {
        // ZXing encodes the text as a 400 by 400 QR matrix.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                // Set modules become black pixels and all others white.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // createTempFile gives each image its own name in the cache directory, so several images
        // can exist in one test.
        File file = File.createTempFile("server", ".png", app.getCacheDir());
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    /** Whether a view in this tree shows the text. */
    private static boolean shows(View view, String text) {
        return AppTestSupport.find(view, text) != null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final class StandInServerNames {
        /**
         * The client name from StandInServer, which the scanner accepts in QR codes, unlike the
         * other app's name used in the refusal test.
         */
        static final String CLIENT = standin.StandInServer.CLIENT_NAME;
    }
}
