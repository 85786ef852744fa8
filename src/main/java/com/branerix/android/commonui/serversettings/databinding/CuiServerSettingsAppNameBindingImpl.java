/*
 * Implements the app-name binding by forwarding values into the binding of a header stub that may
 * or may not be inflated yet. The layout can have several root views, so construction maps
 * bindings across the roots array and tags every root. setApplicationName sets bit 0x1, and
 * invalidateAll sets 0x2. executeBindings pushes the name on either bit and the theme's primary
 * text colour only on the full-invalidation bit. It then runs the header binding's pending work in
 * the same pass.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.branerix.android.commonui.core.model.CUIAppName;
import com.branerix.android.commonui.core.utilities.CUIUtils;
import com.branerix.android.commonui.serversettings.BR;
import com.branerix.android.commonui.serversettings.R;

public class CuiServerSettingsAppNameBindingImpl extends CuiServerSettingsAppNameBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The stub has an id but no binding expression, so it is found through this id table, at
        // slot 0.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cui_get_started_header_view, 0);
    }

    public CuiServerSettingsAppNameBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 1, sIncludes, sViewsWithIds));
    }
    private CuiServerSettingsAppNameBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0
            , new ViewStubProxy((ViewStub) bindings[0])
            );
        // Registers this binding as the proxy's owner before the first pass runs.
        this.cuiGetStartedHeaderView.setContainingBinding(this);
        // Tags every root, since this layout's bindings are mapped across more than one top-level
        // view.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-invalidation bit; the setter uses 0x1.
                mDirtyFlags = 0x2L;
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
        if (BR.applicationName == variableId) {
            setApplicationName((CUIAppName) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setApplicationName(@Nullable CUIAppName ApplicationName) {
        this.mApplicationName = ApplicationName;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.applicationName);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CUIAppName applicationName = mApplicationName;
        // Skipped while the stub is not inflated, so the header gets values only once it exists;
        // the colour comes from the theme's textColorPrimary.
        if ((dirtyFlags & 0x2L) != 0 && cuiGetStartedHeaderView.isInflated()) {
            cuiGetStartedHeaderView.getBinding().setVariable(BR.appNameColor,
                    CUIUtils.INSTANCE.getColorFromTheme(getRoot().getContext(), android.R.attr.textColorPrimary));
        }
        // 0x3 covers both a new name and a full invalidation.
        if ((dirtyFlags & 0x3L) != 0 && cuiGetStartedHeaderView.isInflated()) {
            cuiGetStartedHeaderView.getBinding().setVariable(BR.applicationName, applicationName);
        }
        // Runs the header's bindings now instead of waiting for its own scheduled pass; this check
        // tests for a null binding rather than calling isInflated.
        if (cuiGetStartedHeaderView.getBinding() != null) {
            executeBindingsOn(cuiGetStartedHeaderView.getBinding());
        }
    }
    /**
     * Starts as all ones, so a pass is reported pending until invalidateAll narrows the mask to
     * 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
