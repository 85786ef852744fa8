/*
 * Binds a CUIServerSettingsUserData object to a layout made of a sliding linear layout root, an
 * app bar, bottom buttons, an avatar frame and a header inflated from a view stub. Setters and
 * LiveData callbacks only set bits in mDirtyFlags and ask for a rebind. executeBindings then
 * snapshots and clears those bits under the instance lock, re-reads only the data paths whose bits
 * are set, and pushes the results into the included bindings and the header. The included bindings
 * share this binding's lifecycle owner, invalidation and pending-work checks, and they are
 * executed after their inputs are set.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branerix.android.commonui.frames.R;
import com.branerix.android.commonui.serversettings.BR;

public class CuiServerSettingsUserFragmentBindingImpl extends CuiServerSettingsUserFragmentBinding {

    /**
     * For the views at slots 0, 1 and 2 of the bindings array, records which layout is included
     * inside each and the slot where that included binding is stored.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps ids of views that mapBindings must find by id to their slots: the header stub goes to 3
     * and the description text goes to 7.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The size is 8 because mapBindings fills eight slots: 0 root, 1 inner constraint layout,
        // 2 frame container, 3 header stub, 4 app bar, 5 bottom buttons, 6 avatar frame, 7
        // description text.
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
            new String[] {"cui_server_settings_avatar_layout"},
            new int[] {6},
            new int[] {com.branerix.android.commonui.serversettings.R.layout.cui_server_settings_avatar_layout});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.branerix.android.commonui.serversettings.R.id.cui_get_started_header_view, 3);
        sViewsWithIds.put(com.branerix.android.commonui.serversettings.R.id.description_message, 7);
    }
    /**
     * Slot 1 holds the bottom-buttons include; in this class the view is used only to clear its
     * tag.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    /**
     * Bottom-buttons binding from slot 5. The superclass does not receive it, so this class
     * registers, invalidates, lifecycle-binds and executes it itself.
     */
    @Nullable
    private final com.branerix.android.commonui.frames.databinding.CuiFramesBottomButtonsBinding mboundView11;

    public CuiServerSettingsUserFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree once, guided by sIncludes and sViewsWithIds, and
        // returns the array that the private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CuiServerSettingsUserFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of local field ids, 0 to 3, that onFieldChange handles: avatar
        // frame, app bar, scale-and-offset LiveData and user-data LiveData.
        super(bindingComponent, root, 4
            , (com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBinding) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[3])
            , (android.widget.TextView) bindings[7]
            , (com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAvatarLayoutBinding) bindings[6]
            , (com.branerix.android.commonui.core.uicomponents.CUISlidingLinearLayout) bindings[0]
            );
        this.cuiFrameInnerContainer.setTag(null);
        this.cuiGetStartedHeaderView.setContainingBinding(this);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (com.branerix.android.commonui.frames.databinding.CuiFramesBottomButtonsBinding) bindings[5];
        // Attaches the bottom-buttons binding as a child of this one, as the superclass does for
        // the app bar and the avatar frame.
        setContainedBinding(this.mboundView11);
        this.wrapper.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value of mDirtyFlags with 0x20, so the first pass runs every
        // branch of executeBindings.
        invalidateAll();
    }

    /**
     * Sets only bit 0x20, which every mask in executeBindings contains (for example 0x20 & 0x34 =
     * 0x20). The next pass therefore recomputes every value and reapplies the header colour; each
     * included binding is invalidated as well.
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
     * Reports true if this binding has any dirty bit, or if the app bar, bottom buttons or avatar
     * frame binding still has work pending.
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
     * Only BR.data is accepted. Any other id changes nothing and returns false, so the caller can
     * tell the variable does not belong to this layout.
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
                return onChangeFrameLayout((com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAvatarLayoutBinding) object, fieldId);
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
     * Only a whole-object change (BR._all) sets bit 0x1. No mask in executeBindings contains 0x1
     * or 0x2, so the pass that follows re-executes the included bindings without recomputing any
     * value set here.
     */
    private boolean onChangeFrameLayout(com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAvatarLayoutBinding FrameLayout, int fieldId) {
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
     * Sets bit 0x4. Among the inner masks only 0x34 matches, so only frameLayout.setScaleAndOffset
     * runs again.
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
     * Sets bit 0x8, which only masks 0x3c and 0x38 contain. The pass re-reads
     * data.viewModel.userData.value and hands it to frameLayout.setUserData; the name, buttons and
     * scale are left as they were.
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
        // The bits are copied and cleared under the lock, so bits set while this pass runs stay in
        // place for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Every local starts as null, so a null data object, view model or LiveData passes null
        // into the setters below.
        androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset> dataScaleAndOffset = null;
        com.branerix.android.commonui.core.model.CUIAppName dataApplicationName = null;
        com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel dataViewModelUserDataValue = null;
        com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsUserData data = mData;
        com.branerix.android.commonui.frames.model.CUIFrameBottomButtonData[] dataBottomButtonData = null;
        androidx.lifecycle.LiveData<com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel> dataViewModelUserData = null;
        com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsUserViewModel dataViewModel = null;

        // 0x3c is the union of every data-dependent bit (0x4, 0x8, 0x10 and 0x20); the inner masks
        // choose which paths to re-read.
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
                // Replaces whatever LiveData slot 3 watched with the current one, or with none if
                // a link in the chain is null. Its later emissions reach
                // onChangeDataViewModelUserData.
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
                // Slot 2 gets the same registration. frameLayout receives the LiveData itself, not
                // its value.
                updateLiveDataRegistration(2, dataScaleAndOffset);

                // read data.scaleAndOffset.value
                if (dataScaleAndOffset != null) {
                    com.branerix.android.commonui.core.model.CUIScaleAndOffset dataScaleAndOffsetValue = dataScaleAndOffset.getValue();
                }
            }
        }
        // Bit 0x20 comes only from invalidateAll, so the theme's textColorPrimary is resolved
        // again only on full invalidation.
        if ((dirtyFlags & 0x20L) != 0) {

            // Values go to the header only if the stub is already inflated; a stub inflated later
            // gets them on the next pass whose bits match.
            if (cuiGetStartedHeaderView.isInflated()) {
                cuiGetStartedHeaderView.getBinding().setVariable(BR.appNameColor, com.branerix.android.commonui.core.utilities.CUIUtils.INSTANCE.getColorFromTheme(getRoot().getContext(), android.R.attr.textColorPrimary));
            }
        }
        if ((dirtyFlags & 0x30L) != 0) {

            if (cuiGetStartedHeaderView.isInflated()) {
                cuiGetStartedHeaderView.getBinding().setVariable(BR.applicationName, dataApplicationName);
            }
            // If data is null, the bottom buttons receive a null array.
            this.mboundView11.setBottomButtonDataArray(dataBottomButtonData);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            this.frameLayout.setScaleAndOffset(dataScaleAndOffset);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            this.frameLayout.setUserData(dataViewModelUserDataValue);
        }
        // The included bindings run after their inputs are set above, so they show the new values
        // in this same pass. The header binding exists only once the stub has inflated.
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
