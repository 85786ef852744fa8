/*
 * Drives two CUIButtonWithProgressBar views from the first two elements of the bound
 * CUIFrameBottomButtonData array. Each element supplies a listener plus enabled, text and
 * visibility as LiveData, and every LiveData is registered under its own local field id from 0 to
 * 5. A new value therefore lands in onFieldChange, which sets one dirty bit and triggers a rebind.
 * Replacing the array sets bit 0x40 and invalidateAll sets 0x80; both fall inside every mask, so
 * all eight view properties are reread. executeBindings snapshots and clears the bits under the
 * lock, reads only what the set bits require, renews the LiveData registrations, and applies
 * defaults where data is absent.
 */
package com.branerix.android.commonui.frames.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.branerix.android.commonui.frames.BR;
import com.branerix.android.commonui.frames.model.CUIFrameBottomButtonData;

public class CuiFramesBottomButtonsBindingImpl extends CuiFramesBottomButtonsBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Button fed by element 0 of the array.
     */
    @NonNull
    private final com.branerix.android.commonui.progressbars.CUIButtonWithProgressBar mboundView0;
    /**
     * Button fed by element 1 of the array.
     */
    @NonNull
    private final com.branerix.android.commonui.progressbars.CUIButtonWithProgressBar mboundView1;

    public CuiFramesBottomButtonsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Two view slots are mapped; with neither includes nor id-only views, they hold just the
        // two buttons.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 2, sIncludes, sViewsWithIds));
    }
    private CuiFramesBottomButtonsBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Six local fields, one per observed LiveData; these ids match the cases in onFieldChange
        // and the first argument of each updateLiveDataRegistration call.
        super(bindingComponent, roots[0], 6
            );
        this.mboundView0 = (com.branerix.android.commonui.progressbars.CUIButtonWithProgressBar) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.branerix.android.commonui.progressbars.CUIButtonWithProgressBar) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(roots);
        // Leaves only 0x80 set, and every mask below contains it, so the first pass reads and
        // applies everything.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x80 replaces any pending bits rather than adding to them; nothing is
                // lost, because each check includes 0x80.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the array's id is recognised; any other id returns false, so the caller can tell
        // the variable was not handled.
        if (BR.bottomButtonDataArray == variableId) {
            setBottomButtonDataArray((CUIFrameBottomButtonData[]) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x40, which every mask contains, so both elements and all their properties are
     * reread; the LiveData registrations of the old array are swapped during that pass, not here.
     */
    public void setBottomButtonDataArray(@Nullable CUIFrameBottomButtonData[] BottomButtonDataArray) {
        this.mBottomButtonDataArray = BottomButtonDataArray;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        // Notifies observers of this binding's property first, then schedules the pass.
        notifyPropertyChanged(BR.bottomButtonDataArray);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case turns one local field id into one dirty bit: 0 to 0x1, 1 to 0x2, 2 to 0x4, 3
        // to 0x8, 4 to 0x10, 5 to 0x20. An unknown id returns false and triggers nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeBottomButtonDataArray1Visibility((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeBottomButtonDataArray0Enabled((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeBottomButtonDataArray1Text((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeBottomButtonDataArray0Text((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeBottomButtonDataArray0Visibility((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 5 :
                return onChangeBottomButtonDataArray1Enabled((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBottomButtonDataArray1Visibility(androidx.lifecycle.LiveData<java.lang.Integer> BottomButtonDataArray1Visibility, int fieldId) {
        // Only a whole-object change (BR._all) dirties the bit; returning true is what makes the
        // caller schedule a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBottomButtonDataArray0Enabled(androidx.lifecycle.LiveData<java.lang.Boolean> BottomButtonDataArray0Enabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBottomButtonDataArray1Text(androidx.lifecycle.LiveData<java.lang.String> BottomButtonDataArray1Text, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBottomButtonDataArray0Text(androidx.lifecycle.LiveData<java.lang.String> BottomButtonDataArray0Text, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBottomButtonDataArray0Visibility(androidx.lifecycle.LiveData<java.lang.Integer> BottomButtonDataArray0Visibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBottomButtonDataArray1Enabled(androidx.lifecycle.LiveData<java.lang.Boolean> BottomButtonDataArray1Enabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing under the lock means a LiveData change that arrives during this
        // pass sets fresh bits in mDirtyFlags and causes another pass, instead of being wiped out.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The whole pass works on this single reference, even if the setter runs meanwhile.
        com.branerix.android.commonui.frames.model.CUIFrameBottomButtonData[] bottomButtonDataArray = mBottomButtonDataArray;
        com.branerix.android.commonui.frames.model.CUIFrameBottomButtonData bottomButtonDataArray0 = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> bottomButtonDataArray0Enabled = null;
        java.lang.Boolean bottomButtonDataArray0EnabledGetValue = null;
        boolean bottomButtonDataArray0EnabledGetValueJavaLangObjectNull = false;
        android.view.View.OnClickListener bottomButtonDataArray0Listener = null;
        androidx.lifecycle.LiveData<java.lang.String> bottomButtonDataArray0Text = null;
        java.lang.String bottomButtonDataArray0TextGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Integer> bottomButtonDataArray0Visibility = null;
        java.lang.Integer bottomButtonDataArray0VisibilityGetValue = null;
        boolean bottomButtonDataArray0VisibilityGetValueJavaLangObjectNull = false;
        com.branerix.android.commonui.frames.model.CUIFrameBottomButtonData bottomButtonDataArray1 = null;
        androidx.lifecycle.LiveData<java.lang.Integer> bottomButtonDataArray1Visibility = null;
        java.lang.Integer bottomButtonDataArray1VisibilityGetValue = null;
        boolean bottomButtonDataArray1VisibilityGetValueJavaLangObjectNull = false;
        androidx.lifecycle.LiveData<java.lang.String> bottomButtonDataArray1Text = null;
        java.lang.String bottomButtonDataArray1TextGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> bottomButtonDataArray1Enabled = null;
        java.lang.Boolean bottomButtonDataArray1EnabledGetValue = null;
        boolean bottomButtonDataArray1EnabledGetValueJavaLangObjectNull = false;
        android.view.View.OnClickListener bottomButtonDataArray1Listener = null;

        // 0xff covers the eight property bits; the higher bits are only written further down.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0xda is 0x80, 0x40, 0x10, 0x08 and 0x02 together: a full refresh, a new array, or
            // element 0's visibility, text or enabled. For example, when only element 1's text
            // changes (0x04), 0x04 & 0xda is 0, so element 0 is not read at all.
            if ((dirtyFlags & 0xdaL) != 0) {
                    // A null array leaves element 0 null, so every property below falls back to
                    // its default.
                    if (bottomButtonDataArray != null) {
                        // read bottomButtonDataArray[0]
                        bottomButtonDataArray0 = getFromArray(bottomButtonDataArray, 0);
                    }


                    // 0xc2 means a refresh, a new array, or element 0's enabled LiveData (local
                    // field 1).
                    if ((dirtyFlags & 0xc2L) != 0) {

                            if (bottomButtonDataArray0 != null) {
                                // read bottomButtonDataArray[0].enabled
                                bottomButtonDataArray0Enabled = bottomButtonDataArray0.getEnabled();
                            }
                        // Re-registers field 1 on every pass that reads it, so a LiveData taken
                        // from a new array replaces the old observer and a null one drops it.
                        updateLiveDataRegistration(1, bottomButtonDataArray0Enabled);


                            if (bottomButtonDataArray0Enabled != null) {
                                // read bottomButtonDataArray[0].enabled.getValue()
                                bottomButtonDataArray0EnabledGetValue = bottomButtonDataArray0Enabled.getValue();
                            }


                            // read bottomButtonDataArray[0].enabled.getValue() == null
                        bottomButtonDataArray0EnabledGetValueJavaLangObjectNull = (bottomButtonDataArray0EnabledGetValue == null);
                        // Records the null or non-null branch in the local copy of the flags; the
                        // value actually applied is chosen from the boolean further down.
                        if((dirtyFlags & 0xc2L) != 0) {
                            if(bottomButtonDataArray0EnabledGetValueJavaLangObjectNull) {
                                    dirtyFlags |= 0x2000L;
                            }
                            else {
                                    dirtyFlags |= 0x1000L;
                            }
                        }
                    }


                    // Listeners are plain values, not LiveData, so they are reread only when the
                    // array is replaced or everything is invalidated.
                    if ((dirtyFlags & 0xc0L) != 0) {

                            if (bottomButtonDataArray0 != null) {
                                // read bottomButtonDataArray[0].listener
                                bottomButtonDataArray0Listener = bottomButtonDataArray0.getListener();
                            }
                    }
                    // 0xc8 means element 0's text (local field 3); a null LiveData or a null value
                    // leaves the text null.
                    if ((dirtyFlags & 0xc8L) != 0) {

                            if (bottomButtonDataArray0 != null) {
                                // read bottomButtonDataArray[0].text
                                bottomButtonDataArray0Text = bottomButtonDataArray0.getText();
                            }
                        updateLiveDataRegistration(3, bottomButtonDataArray0Text);


                            if (bottomButtonDataArray0Text != null) {
                                // read bottomButtonDataArray[0].text.getValue()
                                bottomButtonDataArray0TextGetValue = bottomButtonDataArray0Text.getValue();
                            }
                    }
                    // 0xd0 means element 0's visibility (local field 4).
                    if ((dirtyFlags & 0xd0L) != 0) {

                            if (bottomButtonDataArray0 != null) {
                                // read bottomButtonDataArray[0].visibility
                                bottomButtonDataArray0Visibility = bottomButtonDataArray0.getVisibility();
                            }
                        updateLiveDataRegistration(4, bottomButtonDataArray0Visibility);


                            if (bottomButtonDataArray0Visibility != null) {
                                // read bottomButtonDataArray[0].visibility.getValue()
                                bottomButtonDataArray0VisibilityGetValue = bottomButtonDataArray0Visibility.getValue();
                            }


                            // read bottomButtonDataArray[0].visibility.getValue() == null
                        bottomButtonDataArray0VisibilityGetValueJavaLangObjectNull = (bottomButtonDataArray0VisibilityGetValue == null);
                        if((dirtyFlags & 0xd0L) != 0) {
                            if(bottomButtonDataArray0VisibilityGetValueJavaLangObjectNull) {
                                    dirtyFlags |= 0x8000L;
                            }
                            else {
                                    dirtyFlags |= 0x4000L;
                            }
                        }
                    }
            }
            // 0xe5 is 0x80, 0x40, 0x20, 0x04 and 0x01 together: a refresh, a new array, or element
            // 1's enabled, text or visibility. For example, when only element 0's enabled changes
            // (0x02), 0x02 & 0xe5 is 0, so element 1 is skipped.
            if ((dirtyFlags & 0xe5L) != 0) {

                    // getFromArray yields null for an index past the end, so a one-element array
                    // leaves button 1 on its defaults: visible, enabled, null text and no
                    // listener.
                    if (bottomButtonDataArray != null) {
                        // read bottomButtonDataArray[1]
                        bottomButtonDataArray1 = getFromArray(bottomButtonDataArray, 1);
                    }


                    // 0xc1 means element 1's visibility (local field 0).
                    if ((dirtyFlags & 0xc1L) != 0) {

                            if (bottomButtonDataArray1 != null) {
                                // read bottomButtonDataArray[1].visibility
                                bottomButtonDataArray1Visibility = bottomButtonDataArray1.getVisibility();
                            }
                        // Registering null here, when element 1 or its LiveData is absent, drops
                        // any observer left from an earlier array.
                        updateLiveDataRegistration(0, bottomButtonDataArray1Visibility);


                            if (bottomButtonDataArray1Visibility != null) {
                                // read bottomButtonDataArray[1].visibility.getValue()
                                bottomButtonDataArray1VisibilityGetValue = bottomButtonDataArray1Visibility.getValue();
                            }


                            // read bottomButtonDataArray[1].visibility.getValue() == null
                        bottomButtonDataArray1VisibilityGetValueJavaLangObjectNull = (bottomButtonDataArray1VisibilityGetValue == null);
                        if((dirtyFlags & 0xc1L) != 0) {
                            if(bottomButtonDataArray1VisibilityGetValueJavaLangObjectNull) {
                                    dirtyFlags |= 0x200L;
                            }
                            else {
                                    dirtyFlags |= 0x100L;
                            }
                        }
                    }


                    // 0xc4 means element 1's text (local field 2).
                    if ((dirtyFlags & 0xc4L) != 0) {

                            if (bottomButtonDataArray1 != null) {
                                // read bottomButtonDataArray[1].text
                                bottomButtonDataArray1Text = bottomButtonDataArray1.getText();
                            }
                        updateLiveDataRegistration(2, bottomButtonDataArray1Text);


                            if (bottomButtonDataArray1Text != null) {
                                // read bottomButtonDataArray[1].text.getValue()
                                bottomButtonDataArray1TextGetValue = bottomButtonDataArray1Text.getValue();
                            }
                    }
                    // 0xe0 means element 1's enabled (local field 5).
                    if ((dirtyFlags & 0xe0L) != 0) {

                            if (bottomButtonDataArray1 != null) {
                                // read bottomButtonDataArray[1].enabled
                                bottomButtonDataArray1Enabled = bottomButtonDataArray1.getEnabled();
                            }
                        updateLiveDataRegistration(5, bottomButtonDataArray1Enabled);


                            if (bottomButtonDataArray1Enabled != null) {
                                // read bottomButtonDataArray[1].enabled.getValue()
                                bottomButtonDataArray1EnabledGetValue = bottomButtonDataArray1Enabled.getValue();
                            }


                            // read bottomButtonDataArray[1].enabled.getValue() == null
                        bottomButtonDataArray1EnabledGetValueJavaLangObjectNull = (bottomButtonDataArray1EnabledGetValue == null);
                        if((dirtyFlags & 0xe0L) != 0) {
                            if(bottomButtonDataArray1EnabledGetValueJavaLangObjectNull) {
                                    dirtyFlags |= 0x800L;
                            }
                            else {
                                    dirtyFlags |= 0x400L;
                            }
                        }
                    }


                    if ((dirtyFlags & 0xc0L) != 0) {

                            if (bottomButtonDataArray1 != null) {
                                // read bottomButtonDataArray[1].listener
                                bottomButtonDataArray1Listener = bottomButtonDataArray1.getListener();
                            }
                    }
            }
        }
        // These defaults are applied only under the same masks that compute them, so a property
        // that was skipped keeps its current state on the view.
        int bottomButtonDataArray0VisibilityValue = 0;
        boolean bottomButtonDataArray0EnabledValue = false;
        int bottomButtonDataArray1VisibilityValue = 0;
        boolean bottomButtonDataArray1EnabledValue = false;
        if ((dirtyFlags & 0xc1L) != 0) {

            // A null LiveData or a null value yields 0, which is View.VISIBLE; otherwise the
            // Integer goes to setVisibility unchanged.
            bottomButtonDataArray1VisibilityValue = ((bottomButtonDataArray1VisibilityGetValueJavaLangObjectNull) ? (0) : (bottomButtonDataArray1VisibilityGetValue.intValue()));
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            // Missing enabled data means enabled (true), not disabled; button 0 below follows the
            // same rule.
            bottomButtonDataArray1EnabledValue = ((bottomButtonDataArray1EnabledGetValueJavaLangObjectNull) ? (true) : (bottomButtonDataArray1EnabledGetValue.booleanValue()));
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            bottomButtonDataArray0EnabledValue = ((bottomButtonDataArray0EnabledGetValueJavaLangObjectNull) ? (true) : (bottomButtonDataArray0EnabledGetValue.booleanValue()));
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            bottomButtonDataArray0VisibilityValue = ((bottomButtonDataArray0VisibilityGetValueJavaLangObjectNull) ? (0) : (bottomButtonDataArray0VisibilityGetValue.intValue()));
        }
        // Both listeners are set together, and a null listener clears the one set before.
        if ((dirtyFlags & 0xc0L) != 0) {

            this.mboundView0.setOnClickListener(bottomButtonDataArray0Listener);
            this.mboundView1.setOnClickListener(bottomButtonDataArray1Listener);
        }
        // Each view setter runs only under the mask that computed its value. For example, when
        // element 0's text LiveData emits (0x08), only the 0xc8 check below matches, so the pass
        // ends with a single setText on button 0.
        if ((dirtyFlags & 0xd0L) != 0) {

            this.mboundView0.setVisibility(bottomButtonDataArray0VisibilityValue);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            this.mboundView0.setEnabled(bottomButtonDataArray0EnabledValue);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            this.mboundView0.setText(bottomButtonDataArray0TextGetValue);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            this.mboundView1.setVisibility(bottomButtonDataArray1VisibilityValue);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            this.mboundView1.setEnabled(bottomButtonDataArray1EnabledValue);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            this.mboundView1.setText(bottomButtonDataArray1TextGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): bottomButtonDataArray[1].visibility
        flag 1 (0x2L): bottomButtonDataArray[0].enabled
        flag 2 (0x4L): bottomButtonDataArray[1].text
        flag 3 (0x8L): bottomButtonDataArray[0].text
        flag 4 (0x10L): bottomButtonDataArray[0].visibility
        flag 5 (0x20L): bottomButtonDataArray[1].enabled
        flag 6 (0x40L): bottomButtonDataArray
        flag 7 (0x80L): null
        flags 8-15 (0x100L-0x8000L): null / non-null branches of the LiveData values
    flag mapping end*/
}
