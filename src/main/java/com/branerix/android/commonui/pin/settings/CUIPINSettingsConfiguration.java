package com.branerix.android.commonui.pin.settings;

import java.io.Serializable;

/**
 * Class holding the PIN configuration used in the {@link CUIPINSettingsFragment}.
 * <p/>
 * To construct the configuration, use the inner {@link Builder} class. If you want to modify existing configuration of
 * some other instance, you can use the {@link CUIPINSettingsConfiguration.Builder} constructor with prefilled values.
 */
public class CUIPINSettingsConfiguration implements Serializable{

    /**
     * Defaults used by the no-argument Builder: one-minute delay, biometric on, wipeout off, PIN
     * not forced.
     */
    CUIPINDelay mPINDelay = CUIPINDelay.ONE;

    boolean mBiometricEnabled = true;

    boolean mPINWipeoutEnabled = false;

    boolean mPINForced = false;

    /**
     * Private so instances come only from the Builder or the copy constructor.
     */
    private CUIPINSettingsConfiguration() {
    }

    /**
     * Auxiliary constructor. Creates a new copy of the PIN configuration with specified settings.
     *
     * @param configuration Configuration to copy settings from.
     */
    public CUIPINSettingsConfiguration(CUIPINSettingsConfiguration configuration) {
        // Copies every field; a new field must be added here too, otherwise the "old
        // configuration" snapshots passed to the settings client would silently lose it.
        mPINDelay = configuration.mPINDelay;
        mPINWipeoutEnabled = configuration.mPINWipeoutEnabled;
        mBiometricEnabled = configuration.mBiometricEnabled;
        mPINForced = configuration.mPINForced;
    }

    /**
     * Determines if PIN is forced to be used from the point of view of UI. Client may use this parameter to configure
     * the UI and its behavior corresponding to application's customization.
     *
     * @return {@code True} if client application wants to force PIN from the scope of UI, {@code false} otherwise.
     */
    public boolean isPINForced() {
        return mPINForced;
    }

    /**
     * Gets the PIN authentication delay.
     *
     * @return PIN delay used in this configuration
     */
    public CUIPINDelay getPinDelay() {
        return mPINDelay;
    }

    /**
     * Obtains if the PIN wipeout is enabled. If so, all application's data are erased after reaching the maximal number of failed authentication attempts.
     *
     * @return Whether the PIN wipeout is enabled
     */
    public boolean isPINWipeoutEnabled() {
        return mPINWipeoutEnabled;
    }

    /**
     * Obtains whether biometric authentication should be used on this device.
     *
     * @return Whether the biometric authentication should be used on this device.
     */
    public boolean isBiometricEnabled() {
        return mBiometricEnabled;
    }

    /**
     * Builder class for CUIPINSettings configuration.
     */
    public static class Builder {

        /**
         * The Builder writes directly into this one instance, and build() returns it rather than a
         * copy.
         */
        private final CUIPINSettingsConfiguration mPINConfiguration;

        /**
         * Constructs a Builder with default PIN configuration values.
         */
        public Builder() {
            mPINConfiguration = new CUIPINSettingsConfiguration();
        }

        /**
         * Constructs a Builder with specified PIN configuration values.
         *
         * @param pinConfiguration PIN configuration with values to be intialized to
         */
        public Builder(CUIPINSettingsConfiguration pinConfiguration) {
            mPINConfiguration = new CUIPINSettingsConfiguration(pinConfiguration);
        }

        /**
         * Builds the configuration with the settings provided to this Builder.
         *
         * @return CUIPINSettingsConfiguration object with given settings.
         */
        public CUIPINSettingsConfiguration build() {
            // Calling a setter after build() changes the configuration already returned, and a
            // second build() returns the same object.
            return mPINConfiguration;
        }

        /**
         * Set if the PIN should be forced from the point of view of UI.
         * <p/>
         * Client application may use this flag to configure its UI and behavior, different than the ones in the common package.
         *
         * @return Returns instance of this builder for easy chaining
         */
        public Builder setPINForced(boolean forced) {
            mPINConfiguration.mPINForced = forced;

            return this;
        }

        /**
         * Sets the PIN authentication delay.
         *
         * @param delay PIN delay to be set
         * @return Instance of this builder (for easy chaining of further calls)
         */
        public Builder setPINDelay(CUIPINDelay delay) {
            // No null check; a null delay is stored and would fail later when its description is
            // read.
            mPINConfiguration.mPINDelay = delay;

            return this;
        }

        /**
         * Sets if the PIN wipeout is enabled - whether the wipeout is enabled (the whole app context is erased) after reaching the maximal number of authentication attempts or not.
         *
         * @param enabled Whether the wipeout should be enabled or not.
         * @return Instance of this builder for easy chaining
         */
        public Builder setPINWipeoutEnabled(boolean enabled) {
            mPINConfiguration.mPINWipeoutEnabled = enabled;

            return this;
        }

        /**
         * Sets if the biometric authentication (Fingerprint on older Android versions) should be enabled.
         *
         * @param enabled Whether the fingerprint authentication should be enabled or not
         * @return Instance of this builder for easy chaining
         */
        @Deprecated
        public Builder setFingerprintEnabled(boolean enabled) {
            // Same effect as setBiometricEnabled; kept only as an alias.
            return setBiometricEnabledNoAPICheck(enabled);
        }

        /**
         * Sets if the biometric authentication (Fingerprint on older Android versions) should be enabled.
         *
         * @param enabled Whether the biometric authentication should be enabled or not
         * @return Instance of this builder for easy chaining
         */
        public Builder setBiometricEnabled(boolean enabled) {
            return setBiometricEnabledNoAPICheck(enabled);
        }

        /**
         * Sets if the biometric authentication (Fingerprint on older Android versions) should be enabled. No check of correct Android version is done
         * in this method.
         *
         * @param enabled Whether the biometric authentication should be enabled or not
         * @return Instance of this builder for easy chaining
         */
        public Builder setBiometricEnabledNoAPICheck(boolean enabled) {
            // Only stores the flag; it does not look at the device or Android version.
            mPINConfiguration.mBiometricEnabled = enabled;
            return this;
        }
    }
}
