/*
 * Keeps the app bar binding and its included toolbar binding in step. The static include table
 * tells mapBindings to put the toolbar's binding at index 1. Invalidation, the pending check, the
 * lifecycle owner and execution are each forwarded to that child. The binding has no variables of
 * its own, so its dirty flags only record that the child changed (0x1) or that everything was
 * invalidated (0x2).
 */
package com.branerix.android.commonui.frames.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.branerix.android.commonui.frames.BR;
import com.branerix.android.commonui.frames.R;

public class CuiFramesAppbarBindingImpl extends CuiFramesAppbarBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Two binding slots: the AppBarLayout at 0, and at 1 the binding of the cui_frames_toolbar
        // layout included under view 0.
        sIncludes = new IncludedLayouts(2);
        sIncludes.setIncludes(0, 
            new String[] {"cui_frames_toolbar"},
            new int[] {1},
            new int[] {R.layout.cui_frames_toolbar});
        sViewsWithIds = null;
    }

    public CuiFramesAppbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 2, sIncludes, sViewsWithIds));
    }
    private CuiFramesAppbarBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // One local field, id 0, is the contained toolbar binding, matching the single case
        // handled in onFieldChange.
        super(bindingComponent, roots[0], 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[0]
            , (com.branerix.android.commonui.frames.databinding.CuiFramesToolbarBinding) bindings[1]
            );
        this.appBar.setTag(null);
        setRootTag(roots);
        // Leaves both this binding and the toolbar dirty, so the first pass binds them together.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The cascade keeps the child dirty as well, so executeBindingsOn below really rebinds it
        // instead of finding nothing to do.
        toolbarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A clean parent still reports pending work while the toolbar has unapplied changes of its
        // own.
        if (toolbarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included toolbar observes with the same owner as this binding.
        toolbarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Accepts any variable id and reports it as set, while storing nothing.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolbarLayout((com.branerix.android.commonui.frames.databinding.CuiFramesToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolbarLayout(com.branerix.android.commonui.frames.databinding.CuiFramesToolbarBinding ToolbarLayout, int fieldId) {
        // Only a whole-object change of the toolbar binding (BR._all) dirties bit 0x1; returning
        // true lets the caller schedule a rebind.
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // No view of this layout reads a value, so clearing the flags is this binding's entire own
        // work; the toolbar's pending bindings then run as part of the same pass.
        executeBindingsOn(toolbarLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolbarLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
