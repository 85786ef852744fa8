package com.branerix.android.commonui.pin.screen;

/**
 * PIN request result codes that activity returns.
 */
public enum CUIPINScreenResult {
    SUCCESS(10), // Correct PIN was entered. Used in the verification flow.
    WRONG(11), // Wrong PIN was entered. Used in the verification flow.
    CANCELLED(12), // PIN request was cancelled.
    NEW_PIN_SET(13), // New PIN was set. Used in setting new PIN flow.
    PIN_REMOVED(14); // PIN was removed. Used in removing the PIN flow.

    public int code;

    CUIPINScreenResult(int code) {
        this.code = code;
    }

    /**
     * Maps an activity result code back to its constant. Returns null for any unknown code, such
     * as the platform's own result codes.
     */
    public static CUIPINScreenResult forCode(int code) {
        for (CUIPINScreenResult r : values()) {
            if (r.code == code) {
                return r;
            }
        }
        return null;
    }
}
