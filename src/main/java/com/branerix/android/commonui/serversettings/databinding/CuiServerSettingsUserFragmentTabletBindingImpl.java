/*
 * Connects CUIServerSettingsUserData to the tablet user-settings layout, whose sliding root holds
 * an app bar, bottom buttons, a tablet avatar frame and a header behind a view stub. Setters and
 * LiveData observers only mark bits in mDirtyFlags and request a rebind. executeBindings takes and
 * clears the bits under the lock, re-reads the data paths the bits select, and hands the results
 * to the included bindings and the header. Lifecycle owner, invalidation and pending-work checks
 * are passed on to each included binding, and those bindings execute at the end of each pass.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branerix.android.commonui.frames.R;
import com.branerix.android.commonui.serversettings.BR;

public class CuiServerSettingsUserFragmentTabletBindingImpl extends CuiServerSettingsUserFragmentTabletBinding {

    /**
     * For the views at slots 0, 1 and 2, records which layout each one includes and the slot that
     * receives that included binding.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * The header stub and the description text are found by view id and placed in slots 3 and 7.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Eight slots: 0 root, 1 inner constraint layout, 2 frame container, 3 header stub, 4 app
        // bar, 5 bottom buttons, 6 tablet avatar frame, 7 description text.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, 
            new String[] {"cui_frames_appbar"},
            new int[] {4},
            new int[] {R.layout.cui_frames_appbar});
        sIncludes.setIncludes(1, 
            new String[] {"cui_frames_bottom_buttons"},
            new int[] {5},
            new int[] {R.layout.cui_frames_bottom_buttons});
        sIncludes.setIncludes(2, 
            new String[] {"cui_server_settings_avatar_layout_tablet"},
            new int[] {6},
            new int[] {com.branerix.android.commonui.serversettings.R.layout.cui_server_settings_avatar_layout_tablet});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.branerix.android.commonui.serversettings.R.id.cui_get_started_header_view, 3);
        sViewsWithIds.put(com.branerix.android.commonui.serversettings.R.id.description_message, 7);
    }
    /**
     * The view at slot 1 hosts the bottom-buttons include; this class only clears its tag.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    /**
     * Slot 5's bottom-buttons binding is not passed to the superclass, so this class attaches,
     * invalidates, lifecycle-binds and executes it directly.
     */
    @Nullable
    private final com.branerix.android.commonui.frames.databinding.CuiFramesBottomButtonsBinding mboundView11;

    public CuiServerSettingsUserFragmentTabletBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view tree once and returns the slot array that the private
        // constructor below casts into typed fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CuiServerSettingsUserFragmentTabletBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 local field ids, 0 to 3, match the cases in onFieldChange.
        super(bindingComponent, root, 4
            , (com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBinding) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[3])
            , (android.widget.TextView) bindings[7]
            , (com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAvatarLayoutTabletBinding) bindings[6]
            , (com.branerix.android.commonui.core.uicomponents.CUISlidingLinearLayout) bindings[0]
            );
        this.cuiFrameInnerContainer.setTag(null);
        // Ties the header's binding to this one once the stub inflates.
        this.cuiGetStartedHeaderView.setContainingBinding(this);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (com.branerix.android.commonui.frames.databinding.CuiFramesBottomButtonsBinding) bindings[5];
        setContainedBinding(this.mboundView11);
        this.wrapper.setTag(null);
        setRootTag(root);
        // The all-ones initial flag value is overwritten with 0x20 here, and that bit alone makes
        // the first pass run every branch.
        invalidateAll();
    }

    /**
     * Bit 0x20 is in every mask below, for example 0x38 & 0x20 = 0x20. A full invalidation
     * therefore re-reads all data paths and re-resolves the header colour, and the included
     * bindings are invalidated too.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        appBarLayout.invalidateAll();
        mboundView11.invalidateAll();
        frameLayout.invalidateAll();
        requestRebind();
    }

    /**
     * Returns true as soon as this binding has any dirty bit or the app bar, bottom buttons or
     * avatar frame reports pending work.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (appBarLayout.hasPendingBindings()) {
            return true;
        }
        if (mboundView11.hasPendingBindings()) {
            return true;
        }
        if (frameLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Any variable id other than BR.data returns false and leaves the binding unchanged.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsUserData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsUserData Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        appBarLayout.setLifecycleOwner(lifecycleOwner);
        mboundView11.setLifecycleOwner(lifecycleOwner);
        frameLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFrameLayout((com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAvatarLayoutTabletBinding) object, fieldId);
            case 1 :
                return onChangeAppBarLayout((com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBinding) object, fieldId);
            case 2 :
                return onChangeDataScaleAndOffset((androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset>) object, fieldId);
            case 3 :
                return onChangeDataViewModelUserData((androidx.lifecycle.LiveData<com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel>) object, fieldId);
        }
        return false;
    }
    /**
     * A whole-object change marks 0x1. Because no mask below includes 0x1 or 0x2, the resulting
     * pass just re-executes the included bindings.
     */
    private boolean onChangeFrameLayout(com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAvatarLayoutTabletBinding FrameLayout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAppBarLayout(com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBinding AppBarLayout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * An emission marks 0x4, which among the inner masks only 0x34 contains, so only the avatar
     * frame's scale-and-offset is pushed again.
     */
    private boolean onChangeDataScaleAndOffset(androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset> DataScaleAndOffset, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * An emission marks 0x8, so only the 0x38 branch runs: the current user-data value is read and
     * passed to frameLayout.setUserData.
     */
    private boolean onChangeDataViewModelUserData(androidx.lifecycle.LiveData<com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel> DataViewModelUserData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are read and reset together under the lock, so a bit set during the pass is
        // kept for the next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset> dataScaleAndOffset = null;
        com.branerix.android.commonui.core.model.CUIAppName dataApplicationName = null;
        com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel dataViewModelUserDataValue = null;
        // Reads mData once into a local, so the whole pass works from a single data object even if
        // setData is called meanwhile.
        com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsUserData data = mData;
        com.branerix.android.commonui.frames.model.CUIFrameBottomButtonData[] dataBottomButtonData = null;
        androidx.lifecycle.LiveData<com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel> dataViewModelUserData = null;
        com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsUserViewModel dataViewModel = null;

        // 0x3c combines 0x4, 0x8, 0x10 and 0x20; when none of these is set, no data is read at
        // all.
        if ((dirtyFlags & 0x3cL) != 0) {

            if ((dirtyFlags & 0x38L) != 0) {

                if (data != null) {
                    // read data.viewModel
                    dataViewModel = data.getViewModel();
                }

                if (dataViewModel != null) {
                    // read data.viewModel.userData
                    dataViewModelUserData = dataViewModel.getUserData();
                }
                // Points slot 3 at the LiveData reached now; a null data object or view model
                // leaves slot 3 watching nothing.
                updateLiveDataRegistration(3, dataViewModelUserData);


                if (dataViewModelUserData != null) {
                    // read data.viewModel.userData.value
                    dataViewModelUserDataValue = dataViewModelUserData.getValue();
                }
            }
            if ((dirtyFlags & 0x30L) != 0) {

                if (data != null) {
                    // read data.applicationName
                    dataApplicationName = data.getApplicationName();
                    // read data.bottomButtonData
                    dataBottomButtonData = data.getBottomButtonData();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {

                if (data != null) {
                    // read data.scaleAndOffset
                    dataScaleAndOffset = data.getScaleAndOffset();
                }
                // Slot 2 observes the scale-and-offset LiveData, and frameLayout is given the
                // LiveData object rather than its current value.
                updateLiveDataRegistration(2, dataScaleAndOffset);

                // read data.scaleAndOffset.value
                if (dataScaleAndOffset != null) {
                    com.branerix.android.commonui.core.model.CUIScaleAndOffset dataScaleAndOffsetValue = dataScaleAndOffset.getValue();
                }
            }
        }
        // Only invalidateAll sets 0x20, so the header colour is taken from the theme's
        // textColorPrimary on full invalidation only.
        if ((dirtyFlags & 0x20L) != 0) {

            // An uninflated stub is skipped; its values arrive on a later pass with matching bits
            // after it inflates.
            if (cuiGetStartedHeaderView.isInflated()) {
                cuiGetStartedHeaderView.getBinding().setVariable(BR.appNameColor, com.branerix.android.commonui.core.utilities.CUIUtils.INSTANCE.getColorFromTheme(getRoot().getContext(), android.R.attr.textColorPrimary));
            }
        }
        if ((dirtyFlags & 0x30L) != 0) {

            if (cuiGetStartedHeaderView.isInflated()) {
                cuiGetStartedHeaderView.getBinding().setVariable(BR.applicationName, dataApplicationName);
            }
            // With a null data object, the bottom buttons receive null.
            this.mboundView11.setBottomButtonDataArray(dataBottomButtonData);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            this.frameLayout.setScaleAndOffset(dataScaleAndOffset);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            this.frameLayout.setUserData(dataViewModelUserDataValue);
        }
        // The included bindings execute after receiving their inputs, so the values set above show
        // in this pass. The header binding is run only if the stub has inflated.
        executeBindingsOn(appBarLayout);
        executeBindingsOn(mboundView11);
        executeBindingsOn(frameLayout);
        if (cuiGetStartedHeaderView.getBinding() != null) {
            executeBindingsOn(cuiGetStartedHeaderView.getBinding());
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): frameLayout
        flag 1 (0x2L): appBarLayout
        flag 2 (0x4L): data.scaleAndOffset
        flag 3 (0x8L): data.viewModel.userData
        flag 4 (0x10L): data
        flag 5 (0x20L): null
    flag mapping end*/
}
