/*
 * Binds the avatar layout variant whose content comes from an included layout. This binding owns
 * only the outer container and forwards its two variables into a nested
 * CuiServerSettingsAvatarLayoutWithoutFrameBinding. Setters and the observed LiveData set bits in
 * mDirtyFlags in the same way as the other variant. executeBindings passes each changed variable
 * to the nested binding and then runs that binding's pending work at once. invalidateAll,
 * hasPendingBindings and setLifecycleOwner are also passed on to the nested binding, so the two
 * act as one.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.branerix.android.commonui.serversettings.BR;
import com.branerix.android.commonui.serversettings.R;

public class CuiServerSettingsAvatarLayoutBindingImpl extends CuiServerSettingsAvatarLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The include sits in view 0 and its binding goes to bindings index 1, which the
        // constructor reads; this is why mapBindings is asked for 2 entries.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0, 
            new String[] {"cui_server_settings_avatar_layout_without_frame"},
            new int[] {1},
            new int[] {R.layout.cui_server_settings_avatar_layout_without_frame});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAvatarLayoutWithoutFrameBinding mboundView0;

    public CuiServerSettingsAvatarLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // 2 entries: the root container and the nested binding.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 2, sIncludes, sViewsWithIds));
    }
    private CuiServerSettingsAvatarLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // frameContentWrapper and userAvatar are passed as null in this variant; only
        // frameContainer is reached through this binding.
        super(bindingComponent, roots[0], 1
            , (android.view.View) bindings[0]
            , null
            , null
            );
        this.frameContainer.setTag(null);
        mboundView0 = (com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAvatarLayoutWithoutFrameBinding) bindings[1];
        // Links the nested binding to this one as its containing binding.
        setContainedBinding(this.mboundView0);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Set before the nested binding is invalidated, so both rebuild everything on the
                // next pass.
                mDirtyFlags = 0x4L;
        }
        // The nested binding is marked fully dirty as well, so its views are refilled even if this
        // binding's variables never change.
        mboundView0.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the nested binding counts as pending here, even when this binding's own
        // bits are clear.
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for ids other than userData and scaleAndOffset.
        if (BR.userData == variableId) {
            setUserData((com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel) variable);
        }
        else if (BR.scaleAndOffset == variableId) {
            setScaleAndOffset((androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setUserData(@Nullable com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel UserData) {
        this.mUserData = UserData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.userData);
        super.requestRebind();
    }
    public void setScaleAndOffset(@Nullable androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset> ScaleAndOffset) {
        // Observation moves to the new LiveData at local field 0, so its later values come back
        // through onFieldChange.
        updateLiveDataRegistration(0, (androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset>) ScaleAndOffset);
        this.mScaleAndOffset = ScaleAndOffset;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.scaleAndOffset);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // LiveData in a binding is observed only while a lifecycle owner is set, so the owner is
        // also given to the nested binding that receives the LiveData.
        mboundView0.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeScaleAndOffset((androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeScaleAndOffset(androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset> ScaleAndOffset, int fieldId) {
        // Only BR._all sets the scale bit and asks for a rebind; any other field id returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear under the lock, so bits set during this pass are kept for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel userData = mUserData;
        androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset> scaleAndOffset = mScaleAndOffset;

        if ((dirtyFlags & 0x5L) != 0) {



                if (scaleAndOffset != null) {
                    // read scaleAndOffset.getValue()
                    scaleAndOffset.getValue();
                }
        }
            if ((dirtyFlags & 0x5L) != 0) {

                // The LiveData object itself is passed on, not the value read above.
                mboundView0.setScaleAndOffset(scaleAndOffset);
            }
            if ((dirtyFlags & 0x6L) != 0) {

                // Example: setUserData alone leaves dirtyFlags at 0x2, which misses 0x5, so only
                // the nested setUserData is called.
                mboundView0.setUserData(userData);
            }
        // Runs the nested binding's pending bindings now, in this same pass, instead of waiting
        // for its own scheduled rebind.
        executeBindingsOn(mboundView0);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): scaleAndOffset
        flag 1 (0x2L): userData
        flag 2 (0x4L): null
    flag mapping end*/
}
