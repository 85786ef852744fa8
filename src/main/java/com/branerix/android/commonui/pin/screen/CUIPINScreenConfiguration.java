package com.branerix.android.commonui.pin.screen;

import com.branerix.android.commonui.pin.R;

import java.io.Serializable;

/**
 * Configuration for CUIPINScreenFragment.
 */
public class CUIPINScreenConfiguration implements Serializable {
    /**
     * Must be true whenever mShowCancelButton is true, which build() enforces.
     */
    boolean mCancelable;
    boolean mShowCancelButton;
    // PIN request type
    RequestType mRequestType;
    // PIN title.
    Integer mTitleId = R.string.cui_pin_title;
    // If true, activity will close on successful verification
    boolean mAutoCloseAfterSuccessfulVerification;
    // If defined, shown instead of entered PIN digits.
    Integer mIconDrawable;
    // PIN data.
    CUIPINState mPINState;
    // PIN request id.
    int mRequestId;

    /**
     * Private so instances come only from Builder, where build() checks the rules. Requests
     * default to verification.
     */
    private CUIPINScreenConfiguration() {
        mRequestType = RequestType.VERIFICATION;
    }

    /**
     * PIN data
     *
     * @return PIN data
     */
    public CUIPINState getPINState() {
        return mPINState;
    }

    /**
     * Is the request cancellable?
     *
     * @return true or false
     */
    public boolean isCancelable() {
        return mCancelable;
    }

    /**
     * If true, cancel button will be shown.
     * Otherwise, it won't be visible.
     *
     * @return true or false
     */
    public boolean isShowCancelButton() {
        return mShowCancelButton;
    }

    /**
     * Returns true if request type is setting new PIN, false otherwise.
     *
     * @return true or false
     */
    public boolean isSettingNew() {
        return mRequestType == RequestType.SETTING_NEW;
    }

    /**
     * Request type
     *
     * @return request type
     */
    public RequestType getRequestType() {
        return mRequestType;
    }

    /**
     * Title id.
     *
     * @return title id
     */
    public Integer getTitleId() {
        return mTitleId;
    }

    /**
     * If true, activity will be closed after the successful verification.
     *
     * @return true or false
     */
    public boolean isAutoCloseAfterSuccessfulVerification() {
        return mAutoCloseAfterSuccessfulVerification;
    }

    /**
     * Icon drawable id.
     * If set, it's shown instead of entered PIN digits.
     * If it's not set, PIN digits will be shown.
     * By default it's not set and PIN digits are shown.
     *
     * @return icon id
     */
    public Integer getIconDrawable() {
        return mIconDrawable;
    }

    /**
     * Sets request id.
     *
     * @param requestId request id
     */
    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    /**
     * Sets title id.
     *
     * @param titleId title id
     */
    public void setTitleId(Integer titleId) {
        // The setters skip build() validation, so an instance changed after building can break the
        // rules build() checks.
        this.mTitleId = titleId;
    }

    /**
     * If true, activity will be closed after the successful verification.
     *
     * @param autoCloseAfterSuccessfulVerification true = close the activity
     */
    public void setAutoCloseAfterSuccessfulVerification(boolean autoCloseAfterSuccessfulVerification) {
        this.mAutoCloseAfterSuccessfulVerification = autoCloseAfterSuccessfulVerification;
    }

    /**
     * Sets cancellation.
     *
     * @param cancelable true if cancellable
     */
    public void setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
    }

    /**
     * If true, cancel button will be shown.
     *
     * @param showCancelButton true if it should be shown
     */
    public void setShowCancelButton(boolean showCancelButton) {
        this.mShowCancelButton = showCancelButton;
    }

    /**
     * Sets request type.
     *
     * @param requestType request type
     */
    public void setRequestType(RequestType requestType) {
        this.mRequestType = requestType;
    }

    /**
     * Sets icon drawable.
     *
     * @param iconDrawable icon drawable id
     */
    public void setIconDrawable(Integer iconDrawable) {
        this.mIconDrawable = iconDrawable;
    }

    /**
     * Gets request id.
     *
     * @return request id
     */
    public int getRequestId() {
        return mRequestId;
    }

    /**
     * Builder for CUIPINScreenConfiguration.
     */
    public static class Builder {
        private CUIPINScreenConfiguration mSettings;

        /**
         * Constructor.
         */
        public Builder() {
            mSettings = new CUIPINScreenConfiguration();
        }

        /**
         * Builds CUIPINScreenConfiguration.
         *
         * @return CUIPINScreenConfiguration
         */
        public CUIPINScreenConfiguration build() {
            // A configuration always carries a PIN state, so readers of getPINState() after
            // build() never see null.
            if (mSettings.mPINState == null) {
                throw new IllegalStateException("CUIPINState must be set.");
            }

            // Verifying or removing a PIN needs an existing PIN. Only SETTING_NEW is allowed while
            // the PIN is disabled.
            if (!mSettings.mPINState.isPINEnabled()) {
                // Don't allow for verification requests
                if (mSettings.getRequestType() == RequestType.VERIFICATION) {
                    throw new IllegalStateException("CUIPINState.isPINEnabled() must return true when verifying the PIN.");
                }
                // Don't allow for PIN removal requests
                if (mSettings.getRequestType() == RequestType.REMOVING_PIN) {
                    throw new IllegalStateException("CUIPINState.isPINEnabled() must return true when removing the PIN.");
                }
            }

            // Cancellable must be true if show cancel button is enabled
            if (mSettings.mShowCancelButton && !mSettings.mCancelable) {
                // A cancel button on a screen that can't be cancelled would be contradictory, so
                // this pairing is rejected.
                throw new IllegalStateException("Cancellable must be true if show cancel button is enabled.");
            }

            // Returns the builder's own instance rather than a copy, so calling builder setters
            // afterwards still changes the built configuration.
            return mSettings;
        }

        /**
         * Sets PIN state.
         *
         * @param PINState PIN state
         * @return builder
         */
        public Builder setPINState(CUIPINState PINState) {
            mSettings.mPINState = PINState;
            return this;
        }

        /**
         * Sets cancellation.
         *
         * @param cancelable true if it's cancellable
         * @return builder
         */
        public Builder setCancelable(boolean cancelable) {
            mSettings.mCancelable = cancelable;
            return this;
        }

        /**
         * If true, cancel button will be shown.
         *
         * @param showCancelButton show cancel button if true
         * @return builder
         */
        public Builder setShowCancelButton(boolean showCancelButton) {
            mSettings.mShowCancelButton = showCancelButton;
            return this;
        }

        /**
         * Sets request type.
         *
         * @param requestType request type
         * @return builder
         */
        public Builder setRequestType(RequestType requestType) {
            mSettings.mRequestType = requestType;
            return this;
        }

        /**
         * Sets title id.
         *
         * @param titleId title id
         * @return builder
         */
        public Builder setTitleId(int titleId) {
            // Takes a primitive int, so unlike the instance setter it can't set the title id back
            // to null.
            mSettings.mTitleId = titleId;
            return this;
        }

        /**
         * If true, activity will be closed after the successful verification.
         *
         * @param autoCloseAfterSuccessfulVerification true if it should be closed
         * @return builder
         */
        public Builder setAutoCloseAfterSuccessfulVerification(boolean autoCloseAfterSuccessfulVerification) {
            mSettings.mAutoCloseAfterSuccessfulVerification = autoCloseAfterSuccessfulVerification;
            return this;
        }

        /**
         * Sets icon drawable.
         *
         * @param iconId icon id
         * @return builder
         */
        public Builder setIconDrawable(Integer iconId) {
            mSettings.mIconDrawable = iconId;
            return this;
        }

        /**
         * Sets request id.
         *
         * @param requestId request id
         * @return builder
         */
        public Builder setRequestId(int requestId) {
            mSettings.mRequestId = requestId;
            return this;
        }
    }

    /**
     * Defines PIN request type.
     */
    public enum RequestType {
        VERIFICATION,
        SETTING_NEW,
        REMOVING_PIN
    }
}
