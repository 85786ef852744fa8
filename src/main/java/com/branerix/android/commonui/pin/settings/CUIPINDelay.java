package com.branerix.android.commonui.pin.settings;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.branerix.android.commonui.pin.R;

/**
 * Contains all possible delays for the PIN protected app
 */
public enum CUIPINDelay {
    /**
     * PIN will be required immediately when the app comes to the foreground
     */
    ZERO(0, R.string.cui_pin_delay_immediately, R.string.cui_pin_delay_long_immediately),
    /**
     * PIN will be required when the app comes to the foreground and is closed for 1 minute or longer
     */
    ONE(1, R.string.cui_pin_delay_1min, R.string.cui_pin_delay_long_1min),
    /**
     * PIN will be required when the app comes to the foreground and is closed for 5 minutes or longer
     */
    FIVE(5, R.string.cui_pin_delay_5min, R.string.cui_pin_delay_long_5min),
    /**
     * PIN will be required when the app comes to the foreground and is closed for 15 minutes or longer
     */
    FIFTEEN(15, R.string.cui_pin_delay_15min, R.string.cui_pin_delay_long_15min);

    /**
     * Delay values in declaration order, so index i matches CUIPINDelay.values()[i]; with the
     * current constants this is {0, 1, 5, 15}.
     */
    static final int[] PIN_DELAY_VALUES;

    static {
        // values() returns a fresh array on each call, so the loop clones the array once per
        // element; fine for four constants.
        PIN_DELAY_VALUES = new int [CUIPINDelay.values().length];
        for (int i = 0; i < PIN_DELAY_VALUES.length; i++) {
            PIN_DELAY_VALUES[i] = CUIPINDelay.values()[i].mDelayMinutes;
        }
    }

    /**
     * Fields are set once in the constructor and never reassigned, so each constant's minutes and
     * string ids are fixed.
     */
    private int mDelayMinutes;
    private int mDescriptionString;
    private int mLongDescriptionString;

    CUIPINDelay(int delayMinutes, int descriptionStringResId, int longDescriptionStringResId) {
        mDelayMinutes = delayMinutes;
        mDescriptionString = descriptionStringResId;
        mLongDescriptionString = longDescriptionStringResId;
    }

    /**
     * Obtains delays in minutes. The minimum shortest delay is 0 minutes (immediately) and the longest one is 15 minutes.
     *
     * @return Integer representation of given delay
     */
    public int getDelayMinutes() {
        return mDelayMinutes;
    }

    /**
     * Gets a short description of given delay.
     *
     * @return String resource id for a short description of the delay.
     */
    @StringRes
    public int getDescriptionString() {
        return mDescriptionString;
    }

    /**
     * Gets a longer, narrative description of given delay.
     *
     * @return String resource id for a longer version of description of the delay, possibly used e.g. in dialogs or informational screens.
     */
    @StringRes
    public int getLongDescriptionString() {
        return mLongDescriptionString;
    }

    /**
     * Obtains a corresponding CUIPINDelay enum object for specific delay given in minutes.
     *
     * @param delayInMinutes Delay in minutes, for which we want to retrieve a CUIPINDelay enum object. Accepted values: from 0 to 15.
     * @return Returns CUIPINDelay object corresponding to given argument, or null if no enum value found for the passed argument.
     */
    @Nullable
    public static CUIPINDelay findDelayForMinutes(int delayInMinutes) {
        // Linear scan in declaration order; the first constant with the exact minute value wins,
        // and any value between steps (e.g. 3) yields null, so callers must handle null.
        for (CUIPINDelay delay : CUIPINDelay.values()) {
            if (delay.mDelayMinutes == delayInMinutes) {
                return delay;
            }
        }
        return null;
    }
}
