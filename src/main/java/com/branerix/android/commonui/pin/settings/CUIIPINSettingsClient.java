package com.branerix.android.commonui.pin.settings;

import androidx.annotation.NonNull;

/**
 * Component (implemented by the client application) responsible for persisting the PIN configuration recognizing the changes made in the PIN settings screen.
 * <p/>
 * Instances of this class receive all changed PIN configurations after user makes changes in the PIN settings screen.
 */
public interface CUIIPINSettingsClient {
    /**
     * Handles the new PIN settings configuration. The client application should persist new settings and reload the view with new configuration.
     *
     * @param newConfiguration New configuration to be set
     * @param oldConfiguration Previously used configuration
     */
    void onPINConfigurationUpdated(@NonNull CUIPINSettingsConfiguration newConfiguration, @NonNull CUIPINSettingsConfiguration oldConfiguration);
}
