package com.branerix.android.commonui.pin.screen;

import com.branerix.android.commonui.pin.R;

/**
 * Defines labels and icons for different codes.
 */
public enum CUIPINScreenCodes {
    /**
     * Order matters: values() is laid out as a 4x3 keypad, with the blank cell and Back around
     * Zero in the bottom row.
     */
    One('1', null, ""),
    Two('2', null, "ABC"),
    Three('3', null, "DEF"),
    Four('4', null, "GHI"),
    Five('5', null, "JKL"),
    Six('6', null, "MNO"),
    Seven('7', null, "PQRS"),
    Eight('8', null, "TUV"),
    Nine('9', null, "WXYZ"),
    /**
     * Blank filler cell with neither label nor icon, so the grid adapter hides all of its views.
     */
    Empty(null, null, null),
    Zero('0', null, "+"),
    Back(null, R.drawable.cui_navigation__motion_back,null);

    public Character mLabel;
    public Integer mIcon;
    public String mLetters;

    CUIPINScreenCodes(Character label, Integer icon, String letters) {
        mLabel = label;
        mIcon = icon;
        mLetters = letters;
    }

    /**
     * Returns codes. Used by grid adapter to show circles for each number.
     * @param showBackButton true if back button should be shown
     * @return codes
     */
    public static CUIPINScreenCodes[] getCodes(boolean showBackButton) {
        if (showBackButton) {
            // Returns all 12 cells in keypad order, including the Empty placeholder and Back.
            return values();
        } else {
            CUIPINScreenCodes[] codesArray = new CUIPINScreenCodes[10];

            // Copies One to Nine, which are the first nine constants, and leaves out Empty and
            // Back for a 10-cell grid.
            System.arraycopy(values(), 0, codesArray, 0, 9);
            // Zero follows the first nine digits
            codesArray[9] = Zero;

            return codesArray;
        }
    }
}
