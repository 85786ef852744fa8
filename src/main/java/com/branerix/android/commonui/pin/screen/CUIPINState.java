package com.branerix.android.commonui.pin.screen;

import java.io.Serializable;

/**
 * Defines PIN data.
 */
public class CUIPINState implements Serializable {
    boolean mEnableBiometricAuthentication;
    /**
     * Null means no limit on attempts, so the erase-app-data callback is not used.
     */
    Integer mMaxNumberOfUnsuccessfulAttempts;
    int mCurrentNumberOfUnsuccessfulAttempts;
    // If PIN is enabled set this field to true, otherwise, set it to false.
    boolean mPINEnabled;

    /**
     * Private so instances come only from Builder. The PIN is enabled unless set otherwise.
     */
    private CUIPINState() {
        mPINEnabled = true;
    }

    /**
     * Returns true if biometric authentication is enabled, false otherwise.
     *
     * @return enabled or not
     */
    public boolean isBiometricAuthenticationEnabled() {
        return mEnableBiometricAuthentication;
    }

    public Integer getMaxNumberOfUnsuccessfulAttempts() {
        return mMaxNumberOfUnsuccessfulAttempts;
    }

    public int getCurrentNumberOfUnsuccessfulAttempts() {
        return mCurrentNumberOfUnsuccessfulAttempts;
    }

    /**
     * If PIN is enabled, returns true, otherwise, false.
     *
     * @return enabled or not
     */
    public boolean isPINEnabled() {
        return mPINEnabled;
    }

    /**
     * Builder for PIN State.
     */
    public static class Builder {
        private CUIPINState mPINState;

        /**
         * Constructor.
         */
        public Builder() {
            mPINState = new CUIPINState();
        }

        /**
         * Build PIN State.
         *
         * @return CUIPINState
         */
        public CUIPINState build() {
            // Performs no validation and returns the builder's own instance, so later builder
            // calls change this state too.
            return mPINState;
        }

        /**
         * Enables/disables fingerprint authentication.
         * This method is deprecated. The newer equivalents are:
         * setEnableBiometricAuthenticationNoAPICheck()
         * @param enable enable authentication
         * @return builder
         */
        @Deprecated
        public Builder setEnableFingerprintAuthentication(boolean enable) {
            // Writes the same field as the biometric setters, so the last call wins.
            mPINState.mEnableBiometricAuthentication = enable;

            return this;
        }

        /**
         * Enables/disables biometric authentication.
         * @param enable enable authentication
         * @return builder
         */
        public Builder setEnableBiometricAuthentication(boolean enable) {
            // Delegates without any API-level check of its own, so both methods behave the same.
            return setEnableBiometricAuthenticationNoAPICheck(enable);
        }

        /**
         * Enables/disables biometric authentication without checking the API version.
         * @param enable enable authentication
         * @return builder
         */
        public Builder setEnableBiometricAuthenticationNoAPICheck(boolean enable) {
            mPINState.mEnableBiometricAuthentication = enable;

            return this;
        }

        /**
         * Sets max number of unsuccessful attempts.
         *
         * @param maxNumberOfUnsuccessfulAttempts max number of unsuccessful attempts
         * @return builder
         */
        public Builder setMaxNumberOfUnsuccessfulAttempts(Integer maxNumberOfUnsuccessfulAttempts) {
            mPINState.mMaxNumberOfUnsuccessfulAttempts = maxNumberOfUnsuccessfulAttempts;

            return this;
        }

        /**
         * Sets current number of unsuccessful attempts.
         *
         * @param currentNumberOfUnsuccessfulAttempts Current number of unsuccessful attempts
         * @return builder
         */
        public Builder setCurrentNumberOfUnsuccessfulAttempts(int currentNumberOfUnsuccessfulAttempts) {
            mPINState.mCurrentNumberOfUnsuccessfulAttempts = currentNumberOfUnsuccessfulAttempts;

            return this;
        }

        /**
         * Sets PIN enabled.
         *
         * @param PINEnabled set it to true to enable PIN, otherwise - set it to false
         * @return builder
         */
        public Builder setPINEnabled(boolean PINEnabled) {
            mPINState.mPINEnabled = PINEnabled;

            return this;
        }
    }
}
