/*
 * Settings dialog for the user's passcode, built on the library's CUIPINSettingsDialog.
 * providePINState derives the screen's state from the current user. PinSettingsClient saves
 * changed delay, biometric and wipeout options and may start the lock timer. PinScreenClient
 * handles PIN entry made from within the settings, storing or clearing the PIN in SharedPrefs, the
 * database and the current user object. The current user read from XMLParser is the shared state:
 * each client both reads it and writes back to it.
 */
package com.branerix.ln.nonconformancereporting.settings.passcode;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branerix.android.commonui.pin.screen.CUIIPINScreenClient;
import com.branerix.android.commonui.pin.screen.CUIPINScreenFragment;
import com.branerix.android.commonui.pin.screen.CUIPINState;
import com.branerix.android.commonui.pin.settings.CUIIPINSettingsClient;
import com.branerix.android.commonui.pin.settings.CUIPINDelay;
import com.branerix.android.commonui.pin.settings.CUIPINSettingsConfiguration;
import com.branerix.android.commonui.pin.settings.CUIPINSettingsDialog;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.offline.NCApplication;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.settings.SettingsActivity;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

public class PinSettingsDialog extends CUIPINSettingsDialog {


    /**
     * Rebuilt from the current user whenever the library asks, so it reflects the latest PIN,
     * wipeout and biometric values written by the clients below.
     */
    @Override
    protected CUIPINState providePINState() {


        final CUIPINState.Builder pinStateBuilder = new CUIPINState.Builder();

        // PIN enabled reflects whether a stored userPin exists; on any exception, such as a null
        // user, the builder keeps only the values set before the failure.
        try {

            UserData currentLoggedInUser = XMLParser.getInstance(getContext()).getCurrentLoggedInUser();

            if (!TextUtils.isEmpty(currentLoggedInUser.userPin)) {
                pinStateBuilder.setPINEnabled(true);
            } else {
                pinStateBuilder.setPINEnabled(false);
            }

            if (currentLoggedInUser.shouldErase) {
                // Ten-attempt limit only with wipeout on, matching the count
                // PinScreenClient.onPINWrong acts on.
                pinStateBuilder.setMaxNumberOfUnsuccessfulAttempts(10);

            }

            pinStateBuilder.setEnableBiometricAuthenticationNoAPICheck(currentLoggedInUser.hasFingerPrint);


        } catch (Exception e) {
            e.printStackTrace();
        }


        return pinStateBuilder.build();
    }

    @Override
    protected CUIIPINScreenClient providePINScreenClient() {
        // Each call creates a fresh client with no state of its own; both clients read everything
        // through the enclosing dialog.
        return new PinScreenClient();
    }

    @Override
    protected CUIIPINSettingsClient providePINSettingsClient() {

        return new PinSettingsClient();
    }

    @Override
    protected int getIconDrawableId() {
        return R.mipmap.app_launcher_icon;
    }

    private class PinSettingsClient implements CUIIPINSettingsClient {

        private final String CLIENT_TAG = PinSettingsClient.class.getSimpleName();

        @Override
        public void onPINConfigurationUpdated(@NonNull final CUIPINSettingsConfiguration newPINSettingsConfiguration, @NonNull final CUIPINSettingsConfiguration oldPINSettingsConfiguration) {

            try {
                Utils.trackLogThread("onPINConfigurationUpdated " + newPINSettingsConfiguration.toString());

                NCDBOperations dbOperations = NCDBOperations.getInstance(getActivity());
                // The new values are gathered on a scratch UserData, then copied onto the current
                // user, which is the object actually written to the database.
                UserData userData = new UserData();
                userData.id = SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId();
                // Stored as the minute count in text, e.g. 5 becomes "5", which
                // PasscodeHelper.getSettingsConfiguration parses back with Integer.parseInt.
                userData.lockTime = newPINSettingsConfiguration.getPinDelay().getDelayMinutes() + "";
                userData.hasFingerPrint = newPINSettingsConfiguration.isBiometricEnabled();
                // Biometric and wipeout flags come straight from the new configuration; the old
                // configuration is not consulted.
                userData.shouldErase = newPINSettingsConfiguration.isPINWipeoutEnabled();
                UserData currentLoggedInUser = XMLParser.getInstance(PinSettingsDialog.this.getContext())
                        .getCurrentLoggedInUser();

                if (currentLoggedInUser != null) {
                    currentLoggedInUser.lockTime = userData.lockTime;
                    currentLoggedInUser.hasFingerPrint = userData.hasFingerPrint;
                    currentLoggedInUser.shouldErase = userData.shouldErase;
                }

                dbOperations.updateUserPasscodeSettings(currentLoggedInUser);

                // The timer starts only when the new delay's minutes differ from
                // CUIPINDelay.ZERO's ordinal and the current user is offline; it receives the
                // lockTime string.
                if (!(newPINSettingsConfiguration.getPinDelay().getDelayMinutes() == CUIPINDelay.ZERO.ordinal())) {
                    NCApplication ncApplication = (NCApplication) PinSettingsDialog.this.getActivity().getApplication();
                    if (currentLoggedInUser != null && currentLoggedInUser.isOffline) {
                        ncApplication.startTimer(userData.lockTime);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


    private class PinScreenClient implements CUIIPINScreenClient {

        private final String CLIENT_TAG = PinScreenClient.class.getSimpleName();

        /**
         * Only logs; nothing is stored or dismissed on a successful verification here.
         */
        @Override
        public void onPINVerificationSucceeded(@NonNull final CUIPINScreenFragment pinFragment) {

            Utils.trackLogThread("onPINVerificationSucceeded");

        }

        @Override
        public void onNewPINSet(@NonNull final CUIPINScreenFragment pinFragment, final char[] pin) {

            try {
                Utils.trackLogThread("onNewPINSet");
                // Same storage path as PinScreenFragment's onNewPINSet. In addition, the new PIN
                // is copied onto the object XMLParser returns next and the user is marked as
                // asked, both only when that object is non-null.
                SharedPrefs.getInstance(getActivity()).setPin(pin);
                NCDBOperations dbOperations = NCDBOperations.getInstance(getActivity().getApplicationContext());
                UserData userData = XMLParser.getInstance(getActivity()).getCurrentLoggedInUser();
                userData.id = SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId();
                userData.userPin = PasscodeHelper.getStringFromPin(pin);

                dbOperations.updateUserPasscodeSettings(userData);
                UserData currentLoggedInUser = XMLParser.getInstance(PinSettingsDialog.this.getContext())
                        .getCurrentLoggedInUser();
                if (currentLoggedInUser != null) {
                    currentLoggedInUser.userPin = userData.userPin;
                    SharedPrefs.getInstance(PinSettingsDialog.this.getActivity())
                            .setPasscodeAskedForUser(currentLoggedInUser.id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onPINTurnedOff(@NonNull final CUIPINScreenFragment pinFragment) {

            try {
                Utils.trackLogThread("onPINTurnedOff");
                // Clears the PIN in preferences, in the database row keyed by the SharedPrefs id,
                // and on the current user object; the screen is not dismissed here.
                SharedPrefs.getInstance(getActivity()).setPin(null);
                NCDBOperations dbOperations = NCDBOperations.getInstance(getActivity().getApplicationContext());
                UserData userData = XMLParser.getInstance(getActivity()).getCurrentLoggedInUser();
                userData.id = SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId();
                userData.userPin = null;
                dbOperations.updateUserPasscodeSettings(userData);
                UserData currentLoggedInUser = XMLParser.getInstance(PinSettingsDialog.this.getContext())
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
            Utils.trackLogThread("onPINWrong ");

            // Acts only on the tenth attempt and only with wipeout on; the user's records are
            // deleted before the alert appears.
            if (attemptNumber != null) {

                if (attemptNumber == 10) {
                    UserData userData = XMLParser.getInstance(PinSettingsDialog.this.getContext()).getCurrentLoggedInUser();

                    // wipe the user's data after the last failed attempt when wipeout is enabled
                    if (userData.shouldErase) {
                        NCDBOperations.getInstance(getActivity()).deleteAllRecords(SharedPrefs.getInstance(getContext()).getCurrentLoggedInUserId());

                        try {
                            // The alert's single OK button drives the logout that follows the
                            // wipe.
                            Utils.showAlert(getActivity(), getString(R.string.data_erased), getString(R.string.fail_attempts),
                                    getString(R.string.ok), "", "", new BaseActivity.AlertDialogClickListener() {
                                        @Override
                                        public void onDialogButtonClick(String button) {
                                            // Assumes a SettingsActivity host; with another host
                                            // the cast throws, the catch absorbs it and dismiss is
                                            // not reached.
                                            try {
                                                ((SettingsActivity) getActivity()).logOutUser();

                                                pinFragment.dismiss();

                                            } catch (Exception e) {

                                                e.printStackTrace();
                                            }


                                        }
                                    });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }


        }

        @Override
        public void onPINCancelled(@NonNull final CUIPINScreenFragment pinFragment) {

            Utils.trackLogThread("onPINCancelled");
            // Cancelling only dismisses; unlike PinScreenFragment, no host activity is changed.
            pinFragment.dismiss();

        }

        @Override
        public void eraseAppDataAfterReachingMaxNumberOfAttempts(
                @NonNull final CUIPINScreenFragment pinFragment) {

            // Only logs; the wipe is done in onPINWrong on the tenth attempt.
            Utils.trackLogThread("eraseAppDataAfterReachingMaxNumberOfAttempts");

        }

        /**
         * Same check as PinScreenFragment: equalsIgnoreCase against the current user's userPin,
         * giving false on a null stored PIN or on any exception.
         */
        @Override
        public boolean isPINCorrect(@NonNull CUIPINScreenFragment pinFragment, @NonNull final char[] pin) {


            try {
                UserData currentLoggedInUser = XMLParser.getInstance(PinSettingsDialog.this.getActivity())
                        .getCurrentLoggedInUser();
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


}
