/*
 * Builds the CommonUI PIN configurations used by the passcode screens, and turns entered PIN
 * characters into strings. getNewPinConfiguration serves the set-new-PIN flow and
 * getCurrentPinConfiguration the verification flow. The public getSettingsConfiguration maps a
 * stored UserData onto the settings screen, and falls back to the private fixed defaults when the
 * user's values cannot be read. getStringFromPin is what the clients use both to store a new PIN
 * and to compare an entered one against the stored one.
 */
package com.branerix.ln.nonconformancereporting.settings.passcode;

import android.text.TextUtils;

import com.branerix.android.commonui.pin.screen.CUIPINScreenConfiguration;
import com.branerix.android.commonui.pin.screen.CUIPINState;
import com.branerix.android.commonui.pin.settings.CUIPINDelay;
import com.branerix.android.commonui.pin.settings.CUIPINSettingsConfiguration;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.reports.UserData;

public class PasscodeHelper {

    public static final String PASSCODE_LOCK_TIME = "passcode_lock_time";
    /**
     * Origin tags passed as `from` to PinScreenDialog and PinScreenFragment; the fragment compares
     * them with equalsIgnoreCase to decide what happens after a new PIN is set.
     */
    public static final String OPENED_FROM_APP_BACKGROUND = "opened_from_background";
    public static final String OPENED_FROM_NETWORK_LOST = "network_lost";
    public static final String OPENED_FROM_PASSCODE_SETTINGS = "passcode_settings";
    public static final String OPENED_FROM_OFFLINE_SWITCH = "offline_switch";


    /**
     * Setting-new request: the state starts with the PIN disabled, biometrics on and a ten-attempt
     * limit, the screen can be cancelled, and it closes itself after a successful entry.
     */
    public static CUIPINScreenConfiguration getNewPinConfiguration() {

        CUIPINScreenConfiguration.Builder pinScreenConfigurationBuilder = new CUIPINScreenConfiguration.Builder();
        final CUIPINState.Builder pinStateBuilder = new CUIPINState.Builder();

        pinScreenConfigurationBuilder.setIconDrawable(R.mipmap.app_launcher_icon);
        pinStateBuilder.setEnableBiometricAuthentication(true);
        pinStateBuilder.setMaxNumberOfUnsuccessfulAttempts(10);
        pinStateBuilder.setPINEnabled(false);

        pinScreenConfigurationBuilder.setPINState(pinStateBuilder.build());
        pinScreenConfigurationBuilder.setCancelable(true);
        Utils.trackLogThread("new Configuration data");

        Utils.trackLogThread("New PIN Configuration");
        pinScreenConfigurationBuilder.setRequestType(CUIPINScreenConfiguration.RequestType.SETTING_NEW);
        pinScreenConfigurationBuilder.setAutoCloseAfterSuccessfulVerification(true);
        return pinScreenConfigurationBuilder.build();
    }

    /**
     * Verification request that cannot be cancelled; biometrics follow the user's hasFingerPrint
     * flag, set without an API check.
     */
    public static CUIPINScreenConfiguration getCurrentPinConfiguration(UserData userData) {

        CUIPINScreenConfiguration.Builder pinScreenConfigurationBuilder1 = new CUIPINScreenConfiguration.Builder();
        final CUIPINState.Builder pinStateBuilder = new CUIPINState.Builder();
        pinScreenConfigurationBuilder1.setIconDrawable(R.mipmap.app_launcher_icon);
        pinStateBuilder.setEnableBiometricAuthenticationNoAPICheck(userData.hasFingerPrint);

        // The ten-attempt limit is set only when wipeout is on, matching the attempt count at
        // which the clients' onPINWrong erases data; otherwise the builder's own default applies.
        if (userData.shouldErase) {
            pinStateBuilder.setMaxNumberOfUnsuccessfulAttempts(10);
        }

        pinScreenConfigurationBuilder1.setPINState(pinStateBuilder.build());
        pinScreenConfigurationBuilder1.setCancelable(false);

        pinScreenConfigurationBuilder1.setRequestType(CUIPINScreenConfiguration.RequestType.VERIFICATION);
        Utils.trackLogThread("Current pinConfiguration data");
        return pinScreenConfigurationBuilder1.build();
    }

    /**
     * Fixed fallback with zero delay and wipeout and fingerprint off, reached only from the catch
     * in the overload below.
     */
    private static final CUIPINSettingsConfiguration getSettingsConfiguration() {

        final CUIPINSettingsConfiguration.Builder settingsConfigurationBuilder = new CUIPINSettingsConfiguration.Builder();
        settingsConfigurationBuilder.setPINDelay(CUIPINDelay.ZERO);
        settingsConfigurationBuilder.setPINWipeoutEnabled(false);
        settingsConfigurationBuilder.setFingerprintEnabled(false);

        return settingsConfigurationBuilder.build();
    }

    public static final CUIPINSettingsConfiguration getSettingsConfiguration(UserData currentUser) {
        final CUIPINSettingsConfiguration.Builder settingsConfigurationBuilder = new CUIPINSettingsConfiguration.Builder();
        // A null currentUser or an unparseable lockTime throws inside this try, so the caller gets
        // the fixed fallback instead.
        try {
            // Without a stored PIN none of the user's options are applied and a fresh, unmodified
            // builder's configuration is returned.
            if (!TextUtils.isEmpty(currentUser.userPin)) {
                settingsConfigurationBuilder.setPINWipeoutEnabled(currentUser.shouldErase);
                settingsConfigurationBuilder.setBiometricEnabledNoAPICheck(currentUser.hasFingerPrint);
                // lockTime holds the minute count written by PinSettingsDialog, e.g. "5" becomes
                // findDelayForMinutes(5); a null or non-numeric value throws NumberFormatException
                // and lands in the catch.
                settingsConfigurationBuilder.setPINDelay(CUIPINDelay.findDelayForMinutes(Integer.parseInt(currentUser.lockTime)));

            } else {

                return new CUIPINSettingsConfiguration.Builder().build();
            }

        } catch (Exception e) {
            e.printStackTrace();

            // if the lock time can't be read, fall back to the default settings configuration

            return getSettingsConfiguration();
        }

        return settingsConfigurationBuilder.build();
    }

    /**
     * Copies the characters in order, e.g. {'1','2','3','4'} gives "1234"; a null array throws
     * NullPointerException from the loop.
     */
    public static String getStringFromPin(char[] pin) {
        final StringBuilder conversionBuilder = new StringBuilder();
        for (final char c : pin) {
            conversionBuilder.append(c);
        }
        return conversionBuilder.toString();
    }


}
