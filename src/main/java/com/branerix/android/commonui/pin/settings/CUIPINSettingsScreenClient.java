/*
 * Wraps the dialog's own PIN screen client and forwards every callback to it unchanged. Only a
 * successful verification also tells the dialog to show the settings fragment. The delegate is
 * fetched once at construction and kept in a final field, so anything the dialog provides later is
 * not seen.
 */
package com.branerix.android.commonui.pin.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branerix.android.commonui.pin.screen.CUIIPINScreenClient;
import com.branerix.android.commonui.pin.screen.CUIPINScreenFragment;

/**
 * Provides special management for the authentication fragment.
 */
class CUIPINSettingsScreenClient implements CUIIPINScreenClient {

    private final CUIIPINScreenClient mDelegateClient;
    private final CUIPINSettingsDialog mDialog;

    public CUIPINSettingsScreenClient(@NonNull CUIPINSettingsDialog dialog) {
        mDelegateClient = dialog.providePINScreenClient();
        mDialog = dialog;
    }

    @Override
    public void onPINVerificationSucceeded(CUIPINScreenFragment pinScreen) {
        mDelegateClient.onPINVerificationSucceeded(pinScreen);
        // This runs after the delegate, so the client application handles the success before
        // authenticationSucceeded shows the settings fragment.
        mDialog.authenticationSucceeded();
    }

    @Override
    public void onNewPINSet(CUIPINScreenFragment pinScreen, char[] newPIN) {
        mDelegateClient.onNewPINSet(pinScreen, newPIN);
    }

    @Override
    public void onPINTurnedOff(CUIPINScreenFragment pinScreen) {
        mDelegateClient.onPINTurnedOff(pinScreen);
    }

    @Override
    public void onPINWrong(CUIPINScreenFragment pinScreen, @Nullable Integer remainingAttempts) {
        mDelegateClient.onPINWrong(pinScreen, remainingAttempts);
    }

    @Override
    public void onPINCancelled(CUIPINScreenFragment pinScreen) {
        mDelegateClient.onPINCancelled(pinScreen);
    }

    @Override
    public void eraseAppDataAfterReachingMaxNumberOfAttempts(CUIPINScreenFragment pinScreen) {
        mDelegateClient.eraseAppDataAfterReachingMaxNumberOfAttempts(pinScreen);
    }

    @Override
    public boolean isPINCorrect(CUIPINScreenFragment pinScreen, char[] pinToCompare) {
        // The answer comes only from the delegate; this wrapper adds no check of its own.
        return mDelegateClient.isPINCorrect(pinScreen, pinToCompare);
    }
}
