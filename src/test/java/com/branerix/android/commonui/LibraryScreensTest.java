/*
 * Exercises the common UI screens under Robolectric the way a calling app uses them: a PIN screen,
 * the barcode scanner, the server settings user screen, a bottom sheet picker and a tooltip.
 * Nested subclasses play the calling app and append what the library hands them to the shared
 * calls list, which a test clears and then compares with the expected sequence. Screens started
 * for a result are launched from a bare caller activity, their intent is captured from its shadow
 * and used to build the screen, and the paused main looper is idled before views are read or
 * clicked.
 */
package com.branerix.android.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.branerix.android.commonui.barcodescanner.CUIBarcodeScannerActivity;
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult;
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerActivityCore;
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerConfiguration;
import com.branerix.android.commonui.core.model.CUIAppName;
import com.branerix.android.commonui.core.uicomponents.CUIBottomSheetPicker;
import com.branerix.android.commonui.pin.screen.CUIIPINScreenClient;
import com.branerix.android.commonui.pin.screen.CUIPINScreenActivity;
import com.branerix.android.commonui.pin.screen.CUIPINScreenConfiguration;
import com.branerix.android.commonui.pin.screen.CUIPINScreenFragment;
import com.branerix.android.commonui.pin.screen.CUIPINScreenResult;
import com.branerix.android.commonui.pin.screen.CUIPINState;
import com.branerix.android.commonui.progressbars.CUIButtonWithProgressBar;
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsUserDelegate;
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsScreen;
import com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel;
import com.branerix.android.commonui.tooltip.CUISohoTooltipController;
import com.branerix.android.commonui.tooltip.CUITooltipConfig;
import com.branerix.android.commonui.tooltip.CUIViewBasedTooltip;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.multipleservers.ServerSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/** The common UI screens that other apps open, each opened with its layout and used once. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {
    /**
     * Static so the instances the library creates, like the fragment, the user delegate and the
     * picker, can record into it; it outlives each test, so every test that asserts on it clears
     * it first.
     */
    private static final List<String> calls = new ArrayList<>();

    /** A PIN screen as a calling app writes it: its fragment accepts 2468. */
    public static class PinScreen extends CUIPINScreenActivity {
        @Override
        public CUIPINScreenFragment providePINFragment() {
            return new PinFragment();
        }
    }

    /**
     * Acts as its own client, so the PIN check and the result callbacks of the fragment land here.
     */
    public static class PinFragment extends CUIPINScreenFragment implements CUIIPINScreenClient {
        @Override
        public CUIIPINScreenClient provideClient() {
            return this;
        }

        @Override
        public boolean isPINCorrect(CUIPINScreenFragment fragment, char[] pin) {
            // Compares the char arrays by content: the keyed 1357 gives false, 2468 gives true.
            return Arrays.equals("2468".toCharArray(), pin);
        }

        @Override
        public void onPINVerificationSucceeded(CUIPINScreenFragment fragment) {
            calls.add("verified");
        }

        @Override
        public void onPINWrong(CUIPINScreenFragment fragment, Integer numAttempts) {
            // Keeps the attempt count, so the first wrong entry records wrong 1.
            calls.add("wrong " + numAttempts);
        }

        @Override
        public void onNewPINSet(CUIPINScreenFragment fragment, char[] pin) {
        }

        @Override
        public void onPINTurnedOff(CUIPINScreenFragment fragment) {
        }

        @Override
        public void eraseAppDataAfterReachingMaxNumberOfAttempts(CUIPINScreenFragment fragment) {
        }

        @Override
        public void onPINCancelled(CUIPINScreenFragment fragment) {
        }
    }

    /** The generic scanner as a calling app writes it: it returns the first code it is given. */
    public static class Scanner extends CUIBarcodeScannerActivity {
        @Override
        public boolean onBarcodesDetected(CUIBarcodeDecodingResult result,
                Function4<? super CUITooltipConfig.Type, ? super String, ? super Integer, ? super Integer, Unit> messageCallback) {
            // Returns only the first detected barcode's text under the code extra, then finishes
            // with RESULT_OK.
            setResult(RESULT_OK, new Intent().putExtra("code", result.getDetectedBarcodes()[0].getText()));
            finish();
            return true;
        }
    }

    /** The app's server settings opened on the "continue as user" screen, as another app's sign-in does. */
    public static class UserScreen extends ServerSettingsActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be set before super.onCreate, which builds the window with it.
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public CUIServerSettingsScreen getStartDestination() {
            // Opens straight on the user detail page rather than the screen's default start.
            return CUIServerSettingsScreen.USER_DETAIL;
        }

        @Override
        public CUIIServerSettingsUserDelegate getUserDelegate() {
            return new CUIIServerSettingsUserDelegate() {
                @Override
                public void switchAccounts() {
                    calls.add("switch");
                }

                @Override
                public void continueAsCurrentUser() {
                    calls.add("continue");
                }

                @Override
                public LiveData<CUIServerUserDataModel> getUserData() {
                    // Gives the display name that continueAsUser expects to see in the first
                    // button's label.
                    return new MutableLiveData<>(new CUIServerUserDataModel("Anna Berg", null));
                }

                @Override
                public CUIAppName getAppName() {
                    return new CUIAppName("Non-conformances");
                }
            };
        }
    }

    public static class Picker extends CUIBottomSheetPicker {
        @Override
        public void onItemClicked(int id) {
            // Turns the clicked id back into its resource entry name, so
            // R.id.cui_frame_second_button is recorded as picked cui_frame_second_button.
            calls.add("picked " + getResources().getResourceEntryName(id));
        }

        @Override
        public BottomSheetPickerConfiguration getConfiguration() {
            // Two items in order: the first with string and drawable resources, the second with
            // literal text and a Drawable object, which the test finds as child 1 by its text.
            return new BottomSheetPickerConfiguration(R.string.cui_servers_continue_as_user, Arrays.asList(
                    new BottomSheetPickerItem(R.id.cui_server_picker_qr_code, R.string.cui_barcode_permission_title, R.drawable.cui_avatar),
                    new BottomSheetPickerItem(R.id.cui_frame_second_button, "From a file", RuntimeEnvironment.getApplication().getDrawable(R.drawable.cui_avatar))), null);
        }
    }

    private static void idle() {
        // Runs only the main-looper tasks already due; delayed ones need idleFor to move the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pinScreenTakesThePinOnItsKeypadAndReturnsSuccess() {
        calls.clear();
        // A bare activity whose shadow records the intent the library starts for a result.
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CUIPINScreenConfiguration configuration = new CUIPINScreenConfiguration.Builder()
                .setPINState(new CUIPINState.Builder().setPINEnabled(true).setMaxNumberOfUnsuccessfulAttempts(10).build())
                .setRequestType(CUIPINScreenConfiguration.RequestType.VERIFICATION)
                .setAutoCloseAfterSuccessfulVerification(true)
                .build();
        CUIPINScreenActivity.showActivity(caller, PinScreen.class, configuration, 7, null);
        IntentForResult open = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, open.requestCode);
        // Building from the captured intent carries the configuration to the PIN screen as a real
        // launch would.
        PinScreen pin = Robolectric.buildActivity(PinScreen.class, open.intent).setup().get();
        idle();
        // The title matching its resource confirms the PIN layout was inflated.
        assertEquals(pin.getString(R.string.cui_pin_title), ((TextView) pin.findViewById(R.id.pin_title)).getText().toString());

        for (char digit : "1357".toCharArray()) {
            key(pin, digit).performClick();
        }
        // Moves the main looper clock on two seconds so work posted with a delay after the fourth
        // digit runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(List.of("wrong 1"), calls);
        // A wrong PIN is counted but leaves the screen open.
        assertFalse(pin.isFinishing());
        for (char digit : "2468".toCharArray()) {
            key(pin, digit).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(List.of("wrong 1", "verified"), calls);
        // Closes itself because auto close after verification is set, with the SUCCESS code as
        // result.
        assertTrue(pin.isFinishing());
        assertEquals(CUIPINScreenResult.SUCCESS.code, shadowOf(pin).getResultCode());
    }

    @Test
    public void cancellablePinScreenClosesOnBackAfterRotation() {
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Marked cancelable; the test expects back to close the screen.
        CUIPINScreenConfiguration configuration = new CUIPINScreenConfiguration.Builder()
                .setPINState(new CUIPINState.Builder().setPINEnabled(true).setMaxNumberOfUnsuccessfulAttempts(10).build())
                .setRequestType(CUIPINScreenConfiguration.RequestType.VERIFICATION)
                .setCancelable(true)
                .build();
        CUIPINScreenActivity.showActivity(caller, PinScreen.class, configuration, 7, null);
        ActivityController<PinScreen> pin = Robolectric.buildActivity(PinScreen.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup();
        // Destroys and rebuilds the activity as a configuration change would, so the back press
        // goes to the new instance and the cancelable setting must survive the rebuild.
        pin.recreate();
        pin.get().onBackPressed();
        assertTrue(pin.get().isFinishing());
    }

    /** The keypad cell that shows the digit. */
    private static View key(Activity pin, char digit) {
        // Asks the adapter for a fresh cell per position (no recycled view) and returns the first
        // whose visible label is the digit; hidden labels are skipped, and a missing digit fails
        // the test with an AssertionError naming it.
        GridView grid = pin.findViewById(R.id.numbers_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView label = cell.findViewById(R.id.grid_value);
            if (label.getVisibility() == View.VISIBLE && label.getText().toString().equals(String.valueOf(digit))) {
                return cell;
            }
        }
        throw new AssertionError("no key " + digit);
    }

    @Test
    public void barcodeScannerOpensOnTheCameraAndCloseCancels() {
        // With a camera feature and the camera permission already granted, the launch goes
        // straight to the scanner instead of asking for permission first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CUIBarcodeScannerActivityCore.Companion.askForPermissionOrLaunchBarcodeScannerActivity(caller, Scanner.class, 1,
                new CUIBarcodeScannerConfiguration(), 5, null, null);
        IntentForResult open = shadowOf(caller).getNextStartedActivityForResult();
        // The 5 passed above is the request code the scanner is started with.
        assertEquals(5, open.requestCode);
        Scanner scanner = Robolectric.buildActivity(Scanner.class, open.intent).setup().get();
        idle();
        assertNotNull(scanner.findViewById(R.id.camera_view));
        // The stand-in camera has no flash, so the torch stays off.
        assertFalse(scanner.findViewById(R.id.light_icon).isEnabled());
        // Closing without a code leaves the result as RESULT_CANCELED.
        scanner.findViewById(R.id.close_button).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }

    @Test
    public void serverSettingsUserScreenOffersToContinueAsTheUser() {
        continueAsUser();
    }

    /**
     * Runs the same flow with large-screen landscape resources, so the tablet layout must hold the
     * same buttons.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void serverSettingsUserScreenOpensOnATablet() {
        continueAsUser();
    }

    /**
     * Shared by both configurations: clicks switch first and continue second, and the recorded
     * order shows each button reaches its own delegate method.
     */
    private static void continueAsUser() {
        calls.clear();
        UserScreen screen = Robolectric.buildActivity(UserScreen.class).setup().visible().get();
        idle();
        CUIButtonWithProgressBar first = screen.findViewById(R.id.cui_frame_first_button);
        CUIButtonWithProgressBar second = screen.findViewById(R.id.cui_frame_second_button);
        // The first label is built from the delegate's user data.
        assertEquals("Continue as Anna Berg", first.getButton().getText().toString());
        assertEquals(screen.getString(R.string.cui_servers_switch_accounts), second.getButton().getText().toString());
        second.getButton().performClick();
        idle();
        assertEquals(List.of("switch"), calls);
        first.getButton().performClick();
        idle();
        assertEquals(List.of("switch", "continue"), calls);
    }

    @Test
    public void bottomSheetPickerListsItsItemsAndReportsTheOnePicked() {
        calls.clear();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Showing commits a fragment transaction that runs on the main looper, so idle before
        // looking the picker up by its tag.
        new Picker().show(host.getSupportFragmentManager(), "picker");
        idle();
        Picker picker = (Picker) host.getSupportFragmentManager().findFragmentByTag("picker");
        // The title view's root is the sheet's root, from which the other sheet views are found.
        View sheet = picker.getDialog().findViewById(R.id.bottom_sheet_picker_title).getRootView();
        // The title resource is shown as it stands, with its format placeholder unfilled.
        assertEquals("Continue as %s", ((TextView) sheet.findViewById(R.id.bottom_sheet_picker_title)).getText().toString());
        LinearLayout items = sheet.findViewById(R.id.bottom_sheet_items_container);
        assertEquals(2, items.getChildCount());
        assertEquals("From a file", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();
        // Clicking child 1 reports the id of the second configured item.
        assertEquals(List.of("picked cui_frame_second_button"), calls);
    }

    @Test
    public void tooltipShowsItsTextInTheParentAndGoesAfterItsDuration() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(host);
        // Sized and laid out by hand so the parent has real bounds before the tooltip is placed at
        // 400,600, its centre.
        host.setContentView(parent, new ViewGroup.LayoutParams(800, 1200));
        parent.layout(0, 0, 800, 1200);
        CUIViewBasedTooltip tooltip = new CUISohoTooltipController().createAndScheduleTooltip(new CUITooltipConfig.Builder()
                .setText("Invalid QR code").setType(CUITooltipConfig.Type.ERROR).setArrowDirection(CUITooltipConfig.Direction.SOUTH)
                .setPosition(new Point(400, 600)).setParent(parent).setDuration(3000).build());
        idle();
        // After idle the scheduled tooltip shows as the parent's only child, with its text and
        // arrow.
        assertTrue(tooltip.isVisible());
        assertEquals(1, parent.getChildCount());
        assertEquals("Invalid QR code", ((TextView) parent.getChildAt(0).findViewById(R.id.tooltip_text)).getText().toString());
        assertEquals(View.VISIBLE, parent.getChildAt(0).findViewById(R.id.tooltip_arrow).getVisibility());
        // Four seconds passes the 3000 ms duration, after which the tooltip is dismissed and
        // removed from the parent.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertTrue(tooltip.isDismissed());
        assertEquals(0, parent.getChildCount());
    }
}
