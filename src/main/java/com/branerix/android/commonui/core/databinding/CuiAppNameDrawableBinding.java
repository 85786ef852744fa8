/*
 * Keeps the colour and the app name and pushes them into the root ImageView. Each setter stores
 * its value, ORs a dirty bit under the lock, notifies listeners and requests a rebind.
 * executeBindings then takes and clears the bits and updates only the view properties whose bits
 * are set. invalidateAll sets the bit that triggers both updates, which the constructor relies on
 * for the first bind.
 */
package com.branerix.android.commonui.core.databinding;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.branerix.android.commonui.core.BR;
import com.branerix.android.commonui.core.model.CUIAppName;

/**
 * Binding for the cui_app_name_drawable header layout, whose root ImageView
 * (tagged "layout/cui_app_name_drawable_0") shows the app name as an image tinted in the app name colour.
 */
public class CuiAppNameDrawableBinding extends ViewDataBinding {
    @NonNull
    public final ImageView appNameDrawable;

    @Bindable
    protected int mAppNameColor;
    @Bindable
    protected CUIAppName mApplicationName;

    public CuiAppNameDrawableBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means the binding observes no local fields, which matches onFieldChange.
        super(bindingComponent, root, 0);
        // The layout root must be the ImageView itself, or this cast throws ClassCastException.
        this.appNameDrawable = (ImageView) root;
        // Clears the inflation tag from the view, after which setRootTag stores this binding on
        // the root.
        this.appNameDrawable.setTag(null);
        setRootTag(root);
        // Schedules the first full bind, which applies both the colour and the drawable.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR: bit 0x4 already makes executeBindings apply both
                // properties, so dropping the other pending bits loses nothing.
                mDirtyFlags = 0x4L;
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
        if (BR.appNameColor == variableId) {
            // safeUnbox turns a null Integer into 0.
            setAppNameColor(safeUnbox((Integer) variable));
        }
        else if (BR.applicationName == variableId) {
            // Any value that is not a CUIAppName throws ClassCastException.
            setApplicationName((CUIAppName) variable);
        }
        else {
            // An id this layout does not declare returns false and changes nothing.
            variableSet = false;
        }
            return variableSet;
    }

    public void setAppNameColor(int AppNameColor) {
        this.mAppNameColor = AppNameColor;
        synchronized(this) {
            // OR keeps the bits of other changes still waiting for the next bind.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.appNameColor);
        super.requestRebind();
    }

    public int getAppNameColor() {
        return mAppNameColor;
    }

    public void setApplicationName(@Nullable CUIAppName ApplicationName) {
        this.mApplicationName = ApplicationName;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.applicationName);
        super.requestRebind();
    }

    @Nullable
    public CUIAppName getApplicationName() {
        return mApplicationName;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Read and cleared under the lock, so a setter that runs during the bind sets its bit
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int appNameColor = mAppNameColor;
        CUIAppName applicationName = mApplicationName;
        // 0x5 is the colour bit or the full-bind bit; after only setApplicationName the flags are
        // 0x2, so the tint is skipped.
        if ((dirtyFlags & 0x5L) != 0) {
            this.appNameDrawable.setImageTintList(ColorStateList.valueOf(appNameColor));
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // A null name clears the image.
            this.appNameDrawable.setImageDrawable(applicationName != null ? applicationName.getAppNameDrawable() : null);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): appNameColor
        flag 1 (0x2L): applicationName
        flag 2 (0x4L): null
    flag mapping end*/
}
