/*
 * Binds a tablet avatar layout whose root FrameLayout wraps an included avatar layout. The
 * userData and scaleAndOffset variables are forwarded to that included binding, and its bindings
 * are then run in the same pass. mDirtyFlags records what changed: 0x1 for scaleAndOffset, 0x2 for
 * userData, and 0x4 for a full invalidation. The scaleAndOffset LiveData is observed as local
 * field 0, so each emission sets 0x1 and asks the base class to rebind. Setters and observers only
 * set bits and request a rebind; executeBindings later reads and clears them.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.branerix.android.commonui.serversettings.BR;

public class CuiServerSettingsAvatarLayoutTabletBindingImpl extends CuiServerSettingsAvatarLayoutTabletBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Two binding slots. Slot 0, the root frame, holds the include, and the included layout's
        // binding goes into slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0, 
            new String[] {"cui_server_settings_avatar_layout_without_frame"},
            new int[] {1},
            new int[] {com.branerix.android.commonui.serversettings.R.layout.cui_server_settings_avatar_layout_without_frame});
        // No views with ids are mapped apart from the binding slots.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAvatarLayoutWithoutFrameBinding mboundView1;
    /**
     * All bits start set, and the constructor's invalidateAll replaces them with 0x4 before any
     * pass can run.
     */
    private long mDirtyFlags = -1L;
    public CuiServerSettingsAvatarLayoutTabletBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // mapBindings walks the root views and fills a two-element array: the FrameLayout at index
        // 0 and the included binding at index 1.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 2, sIncludes, sViewsWithIds));
    }
    private CuiServerSettingsAvatarLayoutTabletBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // One local observable field is reserved, which is slot 0, used for the scaleAndOffset
        // LiveData.
        super(bindingComponent, roots[0], 1
            , (android.widget.FrameLayout) bindings[0]
            , null
            );
        // Clears the binding tag that mapBindings used to find the frame.
        this.frameContainer.setTag(null);
        this.mboundView1 = (com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAvatarLayoutWithoutFrameBinding) bindings[1];
        // Registers the included binding as a child of this one, so it is tied to this binding.
        setContainedBinding(this.mboundView1);
        // Tags the root views with this binding so it can be looked up from them later.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is included in both masks that executeBindings tests, 0x5 and 0x6. So after
                // a full invalidation, 0x4 & 0x5 and 0x4 & 0x6 are both non-zero, and both
                // variables are pushed to the child.
                mDirtyFlags = 0x4L;
        }
        // The child is invalidated too, so its own views are rebound even if neither variable
        // changed.
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work still waiting in the included binding counts as pending here as well.
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.userData == variableId) {
            setUserData((com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel) variable);
        }
        else if (BR.scaleAndOffset == variableId) {
            setScaleAndOffset((androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset>) variable);
        }
        else {
            // Unknown variable ids are reported as not handled rather than ignored silently.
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
        // Observing starts before the field is stored, replacing any earlier LiveData in slot 0.
        // Later emissions then reach onFieldChange with local id 0.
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
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists, so any other id produces no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeScaleAndOffset((androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeScaleAndOffset(androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset> ScaleAndOffset, int fieldId) {
        // LiveData emissions arrive as BR._all. Returning true tells the base class that a rebind
        // is needed.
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
        synchronized(this) {
            // The flags are read and cleared under the lock. A setter that runs during this pass
            // then sets fresh bits for the next pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel userData = mUserData;
        androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset> scaleAndOffset = mScaleAndOffset;

        if ((dirtyFlags & 0x5L) != 0) {
            if (scaleAndOffset != null) {
                scaleAndOffset.getValue();
            }
        }
        // If only userData changed, flags are 0x2, and 0x2 & 0x5 = 0, so the LiveData is not
        // forwarded again.
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView1.setScaleAndOffset(scaleAndOffset);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView1.setUserData(userData);
        }
        // Runs the child's pending bindings now, so the included avatar updates in this same pass.
        executeBindingsOn(mboundView1);
    }
    /* flag mapping
        flag 0 (0x1L): scaleAndOffset
        flag 1 (0x2L): userData
        flag 2 (0x4L): null
    flag mapping end*/
}
