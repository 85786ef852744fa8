/*
 * PIN entry fragment whose client reacts to the PIN screen library's callbacks. These cover
 * checking an entered PIN against the current user's stored one, saving or clearing a PIN, wiping
 * data after the last failed attempt, and closing the screen. Each reaction depends on the host
 * activity's type and on the origin tag `from`, which is kept across re-creation through the saved
 * instance state. PINs are written both to SharedPrefs and, through NCDBOperations, to the user's
 * database row, with the user read from XMLParser. After a successful entry the fragment can push
 * PinSettingsFragment into its container dialog through goToPINSettings.
 */
package com.branerix.ln.nonconformancereporting.settings.passcode;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.branerix.android.commonui.pin.screen.CUIIPINScreenClient;
import com.branerix.android.commonui.pin.screen.CUIPINScreenFragment;
import com.branerix.android.commonui.pin.settings.CUIPINSettingsConfiguration;
import com.branerix.android.commonui.pin.settings.CUIPINSettingsFragment;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.offline.NetworkLostDialogActivity;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;
import com.branerix.ln.nonconformancereporting.reports.MainActivity;
import com.branerix.ln.nonconformancereporting.reports.SplashActivity;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.settings.SettingsActivity;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

public class PinScreenFragment extends CUIPINScreenFragment {

    /**
     * Values read from the arguments under KEY_FRAGMENT_TYPE: 1 opens the settings screen after a
     * new PIN is set, 3 after a successful verification.
     */
    public static final int ENABLE_PIN_AND_GO_TO_PIN_SETTINGS = 1;

    public static final int DISABLE_PIN = 2;
    public static final String KEY_FRAGMENT_TYPE = "Fragment type";
    public static final int GO_TO_PIN_SETTINGS = 3;
    /**
     * Bundle key for `from`, so the origin survives the fragment being rebuilt through the no-arg
     * constructor.
     */
    private static final String KEY_FROM = "PinScreenFragment.from";
    private String from;

    public PinScreenFragment() {
    }

    public PinScreenFragment(String from) {
        this.from = from;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // getString's default keeps the constructor's value when the saved state has no entry
            // for the key.
            from = savedInstanceState.getString(KEY_FROM, from);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FROM, from);
    }

    @Override
    @NonNull
    public CUIIPINScreenClient provideClient() {
        // The client captures the activity present when the library asks for it; every host-type
        // check below runs against that reference.
        return new PinClient(getActivity());
    }

    private class PinClient implements CUIIPINScreenClient {

        private final String TAG_PIN_FRAGMENT = "PinScreenFragment";
        private FragmentActivity activity;

        PinClient(FragmentActivity activity) {
            this.activity = activity;
        }

        /**
         * On MainActivity the data is reloaded from the database and the screen dismissed, ending
         * there. On TimerPasscodeLockActivity the activity finishes and the flow still goes on to
         * the GO_TO_PIN_SETTINGS check. Missing arguments throw there, which the catch absorbs.
         */
        @Override
        public void onPINVerificationSucceeded(@NonNull final CUIPINScreenFragment pinFragment) {
            try {
                Utils.trackLogThread("On Pin Verification");
                if (activity instanceof MainActivity) {

                    ((MainActivity) activity).loadDataFromDB();
                    pinFragment.dismiss();
                    return;

                } else if (activity instanceof TimerPasscodeLockActivity) {
                    ((TimerPasscodeLockActivity) activity).finish();
                }
                if (getArguments().getInt(KEY_FRAGMENT_TYPE) == GO_TO_PIN_SETTINGS) {
                    goToPINSettings();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        @Override
        public void onNewPINSet(@NonNull final CUIPINScreenFragment pinFragment, final char[] pin) {
            try {
                Utils.trackLogThread("onNewPINSet");
                // The PIN is saved to preferences first, and the current user is marked as already
                // asked for a passcode.
                SharedPrefs.getInstance(activity).setPin(pin);
                UserData currentLoggedInUser = XMLParser.getInstance(PinScreenFragment.this.getActivity()).getCurrentLoggedInUser();
                SharedPrefs.getInstance(PinScreenFragment.this.getActivity()).setPasscodeAskedForUser(currentLoggedInUser.id);
                NCDBOperations dbOperations = NCDBOperations.getInstance(PinScreenFragment.this.getActivity());
                UserData userData = XMLParser.getInstance(PinScreenFragment.this.getActivity()).getCurrentLoggedInUser();
                // The row id comes from the id stored in SharedPrefs, replacing the one on the
                // parsed user, before the PIN string is written through
                // updateUserPasscodeSettings.
                userData.id = SharedPrefs.getInstance(PinScreenFragment.this.getActivity())
                        .getCurrentLoggedInUserId();
                userData.userPin = PasscodeHelper.getStringFromPin(pin);

                dbOperations.updateUserPasscodeSettings(userData);

                // The origin decides the follow-up. Network-lost turns offline mode on in
                // whichever host applies and dismisses. Offline-switch turns on the settings
                // toggle and dismisses. Otherwise, with type ENABLE_PIN_AND_GO_TO_PIN_SETTINGS,
                // the settings screen opens with a confirmation toast. A null from throws here,
                // after the PIN is already stored.
                if (from.equalsIgnoreCase(PasscodeHelper.OPENED_FROM_NETWORK_LOST)) {


                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).offline(true);
                    }
                    if (activity instanceof SettingsActivity) {

                        ((SettingsActivity) activity).turnOnToggle(true);
                        ((SettingsActivity) activity).initListeners(true);
                    }

                    if (activity instanceof NetworkLostDialogActivity) {
                        activity.finish();
                    }

                    // Offline mode is enabled in preferences whatever the host type.
                    SharedPrefs.getInstance(activity).setOfflineEnabled(true);
                    // isOffline is set after updateUserPasscodeSettings has already run, so that
                    // write does not include it.
                    userData.isOffline = true;
                    SharedPrefs.getInstance(PinScreenFragment.this.getActivity()).setPasscodeAskedForUser(currentLoggedInUser.id);
                    pinFragment.dismiss();

                } else if (from.equalsIgnoreCase(PasscodeHelper.OPENED_FROM_OFFLINE_SWITCH)) {
                    if (activity instanceof SettingsActivity) {
                        ((SettingsActivity) activity).initListeners(true);
                        ((SettingsActivity) activity).turnOnToggle(true);
                    }
                    pinFragment.dismiss();

                } else if (getArguments().getInt(KEY_FRAGMENT_TYPE) == ENABLE_PIN_AND_GO_TO_PIN_SETTINGS) {
                    goToPINSettings();
                    Toast.makeText(PinScreenFragment.this.getActivity(), R.string.cui_pin_set, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPINTurnedOff(@NonNull final CUIPINScreenFragment pinFragment) {
            try {
                Utils.trackLogThread("onPINTurnedOff");

                // Clears the PIN in preferences, in the database row (id again taken from
                // SharedPrefs) and on the object XMLParser returns; this callback does not dismiss
                // the screen itself.
                SharedPrefs.getInstance(getActivity()).setPin(null);
                NCDBOperations dbOperations = NCDBOperations.getInstance(getActivity().getApplicationContext());
                UserData userData = XMLParser.getInstance(getActivity()).getCurrentLoggedInUser();
                userData.id = SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId();
                userData.userPin = null;
                dbOperations.updateUserPasscodeSettings(userData);
                UserData currentLoggedInUser = XMLParser.getInstance(PinScreenFragment.this.getContext())
                        .getCurrentLoggedInUser();

                if (currentLoggedInUser != null) {
                    currentLoggedInUser.userPin = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onPINWrong(@NonNull final CUIPINScreenFragment pinFragment, @Nullable final Integer attemptNumber) {
            try {
                Utils.trackLogThread("On Pin Wrong " + attemptNumber);

                // Only the tenth attempt acts, the same count PasscodeHelper sets as the limit
                // when wipeout is on; a null attemptNumber is skipped before unboxing.
                if (attemptNumber != null) {
                    if (attemptNumber == 10) {

                        UserData userData = XMLParser.getInstance(PinScreenFragment.this.getContext()).getCurrentLoggedInUser();

                        // wipe the user's data after the last failed attempt when wipeout is enabled
                        if (userData.shouldErase) {
                            // Records are deleted by the SharedPrefs user id before the alert
                            // appears, so the deletion does not wait on the user's response.
                            NCDBOperations.getInstance(getActivity()).deleteAllRecords(SharedPrefs.getInstance(getContext()).getCurrentLoggedInUserId());

                            try {

                                Utils.showAlert(getActivity(), getString(R.string.data_erased), getString(R.string.fail_attempts),
                                        getString(R.string.ok), "", "", new BaseActivity.AlertDialogClickListener() {
                                            @Override
                                            public void onDialogButtonClick(String button) {
                                                // Outside settings, preferences are cleared and
                                                // SplashActivity starts in a new task with the old
                                                // task cleared; inside settings the user is logged
                                                // out and MainActivity is started.
                                                if (!(activity instanceof SettingsActivity)) {
                                                    Utils.clearPreferences(activity);
                                                    activity.startActivity(new Intent(activity, SplashActivity.class)
                                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                    return;
                                                }
                                                ((SettingsActivity) activity).logOutUser();

                                                Intent actMain = new Intent(activity, MainActivity.class);
                                                activity.startActivity(actMain);

                                            }
                                        });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * MainActivity is switched out of offline mode and TimerPasscodeLockActivity gets
         * closeAppIfCancelled. Then the screen is dismissed and a NetworkLostDialogActivity host
         * is finished.
         */
        @Override
        public void onPINCancelled(@NonNull final CUIPINScreenFragment pinFragment) {
            try {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).offline(false);
                }
                if (activity instanceof TimerPasscodeLockActivity) {
                    ((TimerPasscodeLockActivity) activity).closeAppIfCancelled();
                }
                pinFragment.dismiss();

                if (activity instanceof NetworkLostDialogActivity) {
                    activity.finish();

                }
                Utils.trackLogThread("On Pin Cancelled");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only dismisses the screen; the data wipe itself happens in onPINWrong on the tenth
         * attempt.
         */
        @Override
        public void eraseAppDataAfterReachingMaxNumberOfAttempts(
                @NonNull final CUIPINScreenFragment pinFragment) {
            try {
                pinFragment.dismiss();
                Utils.trackLogThread("Erase app data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Compares the entered PIN with the current user's userPin using equalsIgnoreCase; a null
         * stored PIN gives false, and a missing user throws inside the try, which also gives
         * false.
         */
        @Override
        public boolean isPINCorrect(@NonNull CUIPINScreenFragment pinFragment, @NonNull final char[] pin) {

            try {
                UserData currentLoggedInUser = XMLParser.getInstance(PinScreenFragment.this.getActivity()).getCurrentLoggedInUser();
                if (PasscodeHelper.getStringFromPin(pin).equalsIgnoreCase(currentLoggedInUser.userPin)) {

                    Utils.trackLogThread("Pin Correct True");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utils.trackLogThread("Pin Correct False");
            return false;
        }
    }

    /**
     * Builds the settings configuration from the current user through PasscodeHelper. It then
     * shows PinSettingsFragment, carrying the same origin, as a nested fragment of the container
     * dialog under the tag "CUIPINSettingsFragment". Any failure leaves the PIN screen as it is.
     */
    private void goToPINSettings() {

        try {
            final CUIPINSettingsConfiguration settingsConfiguration = PasscodeHelper.getSettingsConfiguration(XMLParser.getInstance(getActivity()).getCurrentLoggedInUser());

            mContainerDialogFragment.showNestedFragment(CUIPINSettingsFragment.setUpFragment(
                    new PinSettingsFragment(from),
                    settingsConfiguration,
                    R.mipmap.app_launcher_icon),
                    "CUIPINSettingsFragment",
                    true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
