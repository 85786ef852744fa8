/*
 * PIN screen that CUIPINSettingsDialog shows before its settings when a PIN is enabled; it wraps
 * the parent dialog in a CUIPINSettingsScreenClient so that successful verification opens the
 * settings.
 */
package com.branerix.android.commonui.pin.settings;

import androidx.annotation.NonNull;

import com.branerix.android.commonui.pin.screen.CUIIPINScreenClient;
import com.branerix.android.commonui.pin.screen.CUIPINScreenFragment;

import java.util.Objects;

/**
 * Provides the default implementation of the {@link CUIIPINScreenClient} for PIN settings.
 */
public class CUIPINSettingsScreenAuthenticationFragment extends CUIPINScreenFragment {

    @NonNull @Override
    public CUIIPINScreenClient provideClient() {
        CUIPINSettingsDialog parentFragment = (CUIPINSettingsDialog) getParentFragment();
        // requireNonNull fails fast with NullPointerException when the fragment has no parent.
        return new CUIPINSettingsScreenClient(Objects.requireNonNull(parentFragment));
    }
}
