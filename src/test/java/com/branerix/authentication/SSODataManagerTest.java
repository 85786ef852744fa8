/*
 * Drives SSODataManager through one ordered scenario on its file in external storage: a failed
 * add, two adds, lookups, updates, an add while reading is denied, a remove and finally private
 * mode. Each step builds on the entries left by the one before, so the order can't be shuffled.
 * The Calls listener turns each callback into a string, cleared before each step whose reports are
 * compared.
 */
package com.branerix.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.branerix.authentication.SSOData.SSODataAvailablity;
import com.branerix.authentication.listeners.SSODataListener;
import com.branerix.ln.nonconformancereporting.AppTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A user's SSO details for a server kept in the shared encrypted file, through the public calls. */
@RunWith(RobolectricTestRunner.class)
public class SSODataManagerTest {

    /** Records what the manager reports. */
    private static class Calls implements SSODataListener {
        /**
         * Callbacks in arrival order, so a test can compare exact sequences.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onError(String errorMessage) {
            calls.add("error: " + errorMessage);
        }

        @Override
        public void oSuccessfullyAddedUserDetails() {
            calls.add("added");
        }

        @Override
        public void onSuccessfullyUpdatedUserDetails() {
            calls.add("updated");
        }

        @Override
        public void onPermissionError(Context context, String errorMessage) {
            calls.add("permission: " + errorMessage);
        }
    }

    @Test
    public void userDataIsAddedCheckedUpdatedAndRemovedEncryptedAndRefusedInPrivateMode() throws Exception {
        AppTestSupport.freshProcess();
        Application context = RuntimeEnvironment.getApplication();
        // The manager needs both storage permissions to read and write its file; read is denied
        // and granted again later in the test.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SSODataManager manager = SSODataManager.getSSODataManagerInstance(context);
        Calls listener = new Calls();
        // A small red bitmap, so after storing and reading back the colour of one pixel proves the
        // image survived.
        Bitmap avatar = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.RED);

        // Where the file can't be written, the add reports the error and not success.
        File blocked = new File(Environment.getExternalStorageDirectory(), ".InforSSOFileSecurity");
        // A plain file where the storage folder should be keeps the folder from being created, so
        // writing fails.
        assertTrue(blocked.createNewFile());
        manager.addUserDataForServer(context, "PRD", "ACME_PRD", "anna", avatar, listener);
        // Only the absence of added is checked; the message shows what was recorded instead.
        assertFalse(listener.calls.toString(), listener.calls.contains("added"));
        // Removed so the next adds can create the folder.
        assertTrue(blocked.delete());
        listener.calls.clear();

        manager.addUserDataForServer(context, "PRD", "ACME_PRD", "anna", avatar, listener);
        manager.addUserDataForServer(context, "TST", "ACME_TST", "tom", null, listener);
        assertEquals(List.of("added", "added"), listener.calls);
        File file = new File(Environment.getExternalStorageDirectory(), ".InforSSOFileSecurity/InforSSOInformation");
        String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Neither the user name nor the tenant appears in the raw file bytes, so the data is not
        // stored as plain text.
        assertFalse(stored.contains("anna"));
        assertFalse(stored.contains("ACME"));

        // Found for its tenant, not found for another server.
        assertEquals(SSODataAvailablity.SSODataAvailabilityFound, manager.checkUserDataAvailabilityForServe(context, "PRD", "acme_prd"));
        // The lowercase tenant above still matched, so tenants compare without regard to case; DEV
        // has no entry, so it is not found even with PRD's tenant.
        assertEquals(SSODataAvailablity.SSODataAvailabilityNotFound, manager.checkUserDataAvailabilityForServe(context, "DEV", "ACME_PRD"));
        // The details come back as a JSON string with tenant, username and userimage keys.
        JSONObject anna = new JSONObject(manager.getUserDetailsForServer(context, "PRD"));
        assertEquals("ACME_PRD", anna.getString("tenant"));
        assertEquals("anna", anna.getString("username"));
        Bitmap image = manager.getBitmapFromString(anna.getString("userimage"));
        assertNotNull(image);
        // userimage holds the bitmap as a string, and decoding it gives back red at pixel 1,1.
        assertEquals(Color.RED, image.getPixel(1, 1));

        // Update changes the name and the picture, the tenant stays; the other server is untouched.
        listener.calls.clear();
        // The update call takes no listener, yet updated lands in this one, so the manager reports
        // through a listener it was given earlier.
        manager.updateUserDataForServer(context, "PRD", "anna.b", null);
        assertEquals(List.of("updated"), listener.calls);
        JSONObject updated = new JSONObject(manager.getUserDetailsForServer(context, "PRD"));
        assertEquals("anna.b", updated.getString("username"));
        // A null image is stored as an empty string.
        assertEquals("", updated.getString("userimage"));
        assertEquals("ACME_PRD", updated.getString("tenant"));
        assertEquals("tom", new JSONObject(manager.getUserDetailsForServer(context, "TST")).getString("username"));

        // A server with no entry is not updated, and no success is reported.
        listener.calls.clear();
        manager.updateUserDataForServer(context, "DEV", "dave", null);
        // An unknown server changes nothing and reports nothing, not even an error.
        assertEquals(List.of(), listener.calls);

        // While the file can't be read, an add leaves it as it is, with the other servers in it.
        shadowOf(context).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        manager.addUserDataForServer(context, "DEV", "ACME_DEV", "dave", null, listener);
        assertFalse(listener.calls.toString(), listener.calls.contains("added"));
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // TST is still there, so the failed add did not rewrite the file with only its own entry.
        assertEquals("tom", new JSONObject(manager.getUserDetailsForServer(context, "TST")).getString("username"));

        // Remove drops the one server.
        manager.removeUserData(context, "TST", listener);
        // A removed server reads back as an empty string.
        assertEquals("", manager.getUserDetailsForServer(context, "TST"));
        assertEquals(SSODataAvailablity.SSODataAvailabilityNotFound, manager.checkUserDataAvailabilityForServe(context, "TST", "ACME_TST"));

        // Another tenant on the same server switches to private mode, which refuses every change.
        assertEquals(SSODataAvailablity.SSODataAvailabilityFoundWithDifferentTenant,
                manager.checkUserDataAvailabilityForServe(context, "PRD", "OTHER_PRD"));
        // Private mode is on after that check, and the next three calls are refused because of it.
        assertTrue(AuthenticationManager.getInstance(context).isPrivateModeAuthentication(context));
        listener.calls.clear();
        manager.addUserDataForServer(context, "DEV", "ACME_DEV", "dave", null, listener);
        manager.updateUserDataForServer(context, "PRD", "eve", null);
        manager.removeUserData(context, "PRD", listener);
        // Each refused change reports its own error, in call order.
        assertEquals(List.of("error: You cannot add data in Private Mode Authentication",
                "error: You cannot update data in Private Mode Authentication",
                "error: You cannot remove data in Private Mode Authentication"), listener.calls);
        // The refused calls left the stored data as it was.
        assertEquals("anna.b", new JSONObject(manager.getUserDetailsForServer(context, "PRD")).getString("username"));
        assertEquals("", manager.getUserDetailsForServer(context, "DEV"));
        // Turns private mode off again so it does not carry into other tests through the shared
        // AuthenticationManager.
        AuthenticationManager.getInstance(context).setPrivateModeAuthentication(context, false);
    }
}
