package com.branerix.android.commonui.pin.screen;

import java.io.Serializable;

/**
 * Fragment view model.
 */
class CUIPINScreenFragmentViewModel implements Serializable {
    /**
     * Starts at four characters. mPINLength, not the array size, tracks how many digits are
     * entered.
     */
    char[] mPIN = new char[4];
    // PIN to verify, or temp PIN to confirm
    char[] mTempCode;
    int mNumberOfUnsuccessfulAttempts;
    int mTitleId;
    int mPINLength;
    boolean mPINCorrect;
}
