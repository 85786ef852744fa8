package com.branerix.android.commonui.pin.settings;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.branerix.android.commonui.core.uicomponents.dialogs.CUIBasicDialogFragment;
import com.branerix.android.commonui.pin.R;
import com.branerix.android.commonui.pin.screen.CUIIPINScreenClient;
import com.branerix.android.commonui.pin.screen.CUIPINScreenConfiguration;
import com.branerix.android.commonui.pin.screen.CUIPINScreenFragment;
import com.branerix.android.commonui.pin.screen.CUIPINState;

import java.util.Objects;

/**
 * Base class for PIN protection settings fragment. The hosting dialog provides UI components and contains the settings
 * fragment like this: {@link CUIPINSettingsFragment}, or depending on whether the PIN authentication needs to be performed,
 * contains {@link CUIPINScreenFragment}.
 */
public abstract class CUIPINSettingsDialog extends CUIBasicDialogFragment {

    /**
     * Same key text as the one used in CUIPINSettingsFragment, but the two are written to separate
     * argument bundles.
     */
    public static final String KEY_PIN_CONFIGURATION = "PIN configuration";

    /**
     * This is the main method for setting up the PIN protection settings fragment
     *
     * @param fragment The fragment instance to modify
     * @param configuration {@link CUIPINSettingsConfiguration} to be applied
     * @return The same instance of the given fragment with completely set up state
     */
    public static <T extends CUIPINSettingsDialog> T setUpFragment(T fragment, CUIPINSettingsConfiguration configuration) {
        Bundle bundle = new Bundle();
        // The configuration goes in as a Serializable, so the fragment reads back an equal copy
        // after recreation, not the caller's instance.
        bundle.putSerializable(KEY_PIN_CONFIGURATION, configuration);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Provides the supplied drawable ID
     * @return The drawable resource id of the icon
     */
    @DrawableRes
    protected abstract int getIconDrawableId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on first creation; after recreation the nested fragment is already restored, and
        // adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            CUIPINState state = providePINState();
            // With a PIN set, the user must authenticate before the settings are shown; success
            // reaches authenticationSucceeded through CUIPINSettingsScreenClient.
            if (state.isPINEnabled()) {
                CUIPINScreenFragment pinScreen = CUIPINScreenFragment.setUpFragment(new CUIPINSettingsScreenAuthenticationFragment(),
                        new CUIPINScreenConfiguration.Builder()
                                .setPINState(state)
                                .setCancelable(true)
                                .setIconDrawable(getIconDrawableId())
                                .setTitleId(R.string.cui_pin_title)
                                .build());
                showNestedFragment(pinScreen, "CUIPINScreenFragment", true);
            } else {
                // Without a PIN there is nothing to verify, so the settings open at once.
                authenticationSucceeded();
            }
        }
    }

    /**
     * Authentication was successfully processed (either nothing set up so the fragment was displayed immediately,
     * or the PIN was successfully entered). Show normal settings fragment.
     */
    void authenticationSucceeded() {
        // Always starts from the configuration in the dialog arguments, not from any later edits
        // made in a previous settings fragment.
        CUIPINSettingsFragment settingsFragment = CUIPINSettingsFragment.setUpFragment(
                new CUIPINSettingsDefaultFragment(),
                providePINSettingsConfiguration(),
                getIconDrawableId());
        showNestedFragment(settingsFragment, CUIPINSettingsFragment.TAG, true);
    }

    /**
     * Overridable decision whether the biometric authentication setting is shown.
     * <p>
     * Returns null by default, in which case the settings fragment decides by itself.
     */
    @Nullable
    protected Boolean showBiometricAuthenticationSetting() {
        return null;
    }

    /**
     * Make a new {@link CUIPINScreenFragment} for authentication. By default a {@link CUIPINFragment} is returned.
     */
    CUIPINScreenFragment providePINScreenFragment() {
        return new CUIPINFragment();
    }

    protected abstract CUIIPINSettingsClient providePINSettingsClient();

    protected abstract CUIIPINScreenClient providePINScreenClient();

    protected abstract CUIPINState providePINState();

    private CUIPINSettingsConfiguration providePINSettingsConfiguration() {
        // Throws when setUpFragment was not used; returns null when the arguments lack this key.
        return (CUIPINSettingsConfiguration) Objects.requireNonNull(getArguments()).getSerializable(KEY_PIN_CONFIGURATION);
    }
}
