package com.branerix.android.commonui.pin.screen;

/**
 * Interface that defines the requirements for PIN request clients to
 * be able to handle different results of the PIN request.
 */
public interface CUIIPINScreenClient {
    /**
     * Called when PIN verification succeeded.
     * @param fragment fragment
     */
    void onPINVerificationSucceeded(CUIPINScreenFragment fragment);

    /**
     * Called when new PIN is set.
     * @param fragment fragment
     * @param PIN new PIN
     */
    void onNewPINSet(CUIPINScreenFragment fragment, char[] PIN);

    /**
     * Called when the PIN is turned off.
     * @param fragment fragment
     */
    void onPINTurnedOff(CUIPINScreenFragment fragment);

    /**
     * Called when max number of wrong attempts is reached.
     * Client should erase app data after this call.
     * This function is called only if max number of attempts is set
     * (max number of attempt value is not null).
     * @param fragment fragment
     */
    void eraseAppDataAfterReachingMaxNumberOfAttempts(CUIPINScreenFragment fragment);

    /**
     * Checks if the enter PIN is correct.
     * This function is called only if the request is verification
     * of the current PIN and if fingerprint can't be used or if
     * user clicked on 'Use PIN' button.
     * Client should verify if PIN match here.
     * @param fragment fragment
     * @param PIN PIN
     * @return true if correct, otherwise, false
     */
    boolean isPINCorrect(CUIPINScreenFragment fragment, char[] PIN);

    /**
     * Called when entered PIN is wrong.
     * This method will always be called before method
     * eraseAppDataAfterReachingMaxNumberOfAttempts (in case it needs to be called).
     * @param fragment fragment
     * @param numAttempts number of wrong attempts
     */
    void onPINWrong(CUIPINScreenFragment fragment, Integer numAttempts);

    /**
     * Called when PIN request is cancelled.
     * @param fragment fragment
     */
    void onPINCancelled(CUIPINScreenFragment fragment);
}
