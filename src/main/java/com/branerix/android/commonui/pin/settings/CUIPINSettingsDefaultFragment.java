/*
 * Forwards each provider hook of the settings fragment to the hosting CUIPINSettingsDialog, so the
 * dialog subclass supplies the settings client, the PIN screen fragment and the PIN state.
 */
package com.branerix.android.commonui.pin.settings;

import androidx.annotation.NonNull;

import com.branerix.android.commonui.pin.screen.CUIPINScreenFragment;
import com.branerix.android.commonui.pin.screen.CUIPINState;

/**
 * The default fragment used to show settings. This is used automatically by {@link CUIPINSettingsDialog}.
 */
public class CUIPINSettingsDefaultFragment extends CUIPINSettingsFragment {

    @Override
    protected CUIIPINSettingsClient providePINSettingsClient() {
        return getDialog().providePINSettingsClient();
    }

    @NonNull
    @Override
    protected CUIPINScreenFragment providePINScreenFragment() {
        return getDialog().providePINScreenFragment();
    }

    @NonNull
    @Override
    protected CUIPINState providePINState() {
        return getDialog().providePINState();
    }

    @Override
    protected boolean showBiometricAuthenticationSetting() {
        // The dialog returns null by default, and then the fragment's own hardware check decides;
        // a non-null value from the dialog wins either way.
        Boolean fromDialog = getDialog().showBiometricAuthenticationSetting();
        return fromDialog != null ? fromDialog : super.showBiometricAuthenticationSetting();
    }

    private CUIPINSettingsDialog getDialog() {
        // The cast assumes the parent is a CUIPINSettingsDialog; any other parent throws
        // ClassCastException.
        return (CUIPINSettingsDialog) getParentFragment();
    }
}
