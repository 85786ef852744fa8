/*
 * Passcode settings screen that connects app user data to the shared PIN settings UI through the
 * three provider methods. The initial state comes from the current user returned by XMLParser.
 * After each configuration change, the client copies the delay, biometric and wipeout choices onto
 * that same user and stores them through NCDBOperations. For an offline user, it also restarts the
 * application's lock timer unless the delay equals the ZERO constant's ordinal. The constructor's
 * from value is used only to build the PIN screen.
 */
package com.branerix.ln.nonconformancereporting.settings.passcode;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.branerix.android.commonui.pin.screen.CUIPINScreenFragment;
import com.branerix.android.commonui.pin.screen.CUIPINState;
import com.branerix.android.commonui.pin.settings.CUIIPINSettingsClient;
import com.branerix.android.commonui.pin.settings.CUIPINDelay;
import com.branerix.android.commonui.pin.settings.CUIPINSettingsConfiguration;
import com.branerix.android.commonui.pin.settings.CUIPINSettingsFragment;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.XMLParser;
import com.branerix.ln.nonconformancereporting.offline.NCApplication;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.reports.UserData;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

public class PinSettingsFragment extends CUIPINSettingsFragment {

    private String from;

    public PinSettingsFragment(String from) {
        super();
        this.from=from;
    }


    @NonNull
    @Override
    protected CUIIPINSettingsClient providePINSettingsClient() {


        // Any exception in the callback, including one from a missing activity or user, is caught
        // and only printed, so the change is then not saved.
        return new CUIIPINSettingsClient() {
            @Override
            public void onPINConfigurationUpdated(@NonNull CUIPINSettingsConfiguration newConfiguration, CUIPINSettingsConfiguration oldConfiguration) {

                try {
                    Utils.trackLogThread("onPINConfUpdated "+newConfiguration.toString());
                    NCDBOperations ncdbOperations = NCDBOperations.getInstance(getActivity());

                    UserData userData = new UserData();
                    userData.id=SharedPrefs.getInstance(getActivity()).getCurrentLoggedInUserId();
                    // The delay is stored as text, e.g. a 5-minute delay becomes "5", and this
                    // same string is later passed to startTimer.
                    userData.lockTime = String.valueOf(newConfiguration.getPinDelay().getDelayMinutes());
                    userData.hasFingerPrint = newConfiguration.isBiometricEnabled();
                    userData.shouldErase = newConfiguration.isPINWipeoutEnabled();

                    // The new values are applied to this freshly read user, not to userData, which
                    // only stages them; when no user is found only the copy is skipped.
                    UserData user = XMLParser.getInstance(getContext()).getCurrentLoggedInUser();

                    if(user!=null)
                    {
                        user.lockTime = userData.lockTime;
                        user.hasFingerPrint = userData.hasFingerPrint;
                        user.shouldErase = userData.shouldErase;
                    }

                    ncdbOperations.updateUserPasscodeSettings(user);



                    // No timer is started when the delay equals CUIPINDelay.ZERO's ordinal, and
                    // even then only a user flagged offline gets one.
                    if(newConfiguration.getPinDelay().getDelayMinutes()!=CUIPINDelay.ZERO.ordinal())
                    {
                        NCApplication ncApplication = (NCApplication)getActivity().getApplication();

                        if((user!=null) && (user.isOffline))
                        {
                            ncApplication.startTimer(userData.lockTime);
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

    }

    @NonNull
    @Override
    protected CUIPINScreenFragment providePINScreenFragment() {
        return new PinScreenFragment(from);
    }


    @NonNull
    @Override
    protected CUIPINState providePINState() {
        return getPinState();
    }

    /**
     * The PIN counts as enabled only for a non-empty userPin, so both null and "" give disabled.
     * At most 10 failed attempts are allowed. If reading the user throws, the catch still lets
     * build() run with whatever was set before the failure.
     */
    private CUIPINState getPinState() {
        CUIPINState.Builder builder = new CUIPINState.Builder();

        try {
            UserData user = XMLParser.getInstance(getContext()).getCurrentLoggedInUser();

            if(!TextUtils.isEmpty(user.userPin))
            {
                builder.setPINEnabled(true);
            }
            else {

                builder.setPINEnabled(false);
            }


            builder.setMaxNumberOfUnsuccessfulAttempts(10);
            builder.setEnableFingerprintAuthentication(user.hasFingerPrint);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return builder.build();
    }
}
