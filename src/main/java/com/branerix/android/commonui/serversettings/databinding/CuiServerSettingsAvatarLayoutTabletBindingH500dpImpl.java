/*
 * Binds the tablet avatar layout: it shows the user's avatar, or a default drawable when there is
 * none, and applies the scale-and-offset value to that same image view. Each setter stores its
 * variable, sets a dirty bit and requests a rebind. The scale LiveData is observed as local field
 * 0, so new values set the same bit. executeBindings takes and clears the bits under the lock and
 * updates only the affected groups: 0x5 for scale and 0x6 for the image. The 0x4 bit from
 * invalidateAll matches both.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import com.branerix.android.commonui.core.uicomponents.CUIBindingAdaptersKt;
import com.branerix.android.commonui.serversettings.BR;
import com.branerix.android.commonui.serversettings.R;

public class CuiServerSettingsAvatarLayoutTabletBindingH500dpImpl extends CuiServerSettingsAvatarLayoutTabletBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    public CuiServerSettingsAvatarLayoutTabletBindingH500dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // 2 views are mapped, the container and then the avatar, in the order the private
        // constructor casts them.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 2, sIncludes, sViewsWithIds));
    }
    private CuiServerSettingsAvatarLayoutTabletBindingH500dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 1
            , (android.view.View) bindings[0]
            , (com.branerix.android.commonui.core.uicomponents.CUICroppedImageView) bindings[1]
            );
        // Clears the lookup tags; setRootTag then attaches this binding to the root.
        this.frameContainer.setTag(null);
        this.userAvatar.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 marks the whole layout dirty without marking either variable on its own.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only this binding's own bits matter, since no nested binding exists.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown ids return false and change nothing.
        if (BR.scaleAndOffset == variableId) {
            setScaleAndOffset((androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset>) variable);
        }
        else if (BR.userData == variableId) {
            setUserData((com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setScaleAndOffset(@Nullable androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset> ScaleAndOffset) {
        // Moves observation to the new LiveData; its later values arrive through onFieldChange
        // with local field 0.
        updateLiveDataRegistration(0, (androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset>) ScaleAndOffset);
        this.mScaleAndOffset = ScaleAndOffset;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.scaleAndOffset);
        super.requestRebind();
    }
    public void setUserData(@Nullable com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel UserData) {
        this.mUserData = UserData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.userData);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only observed field.
        switch (localFieldId) {
            case 0 :
                return onChangeScaleAndOffset((androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeScaleAndOffset(androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset> ScaleAndOffset, int fieldId) {
        // Only the BR._all notification sets the scale bit and triggers a rebind; any other field
        // id returns false.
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
        // Copy and clear under the lock, so bits set by a setter during this pass survive for the
        // next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset> scaleAndOffset = mScaleAndOffset;
        android.graphics.drawable.Drawable AvatarOrDefault = null;
        com.branerix.android.commonui.core.model.CUIScaleAndOffset scaleAndOffsetValue = null;
        boolean AvatarIsNull = false;
        android.graphics.drawable.Drawable avatarDrawable = null;
        com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel userData = mUserData;

        if ((dirtyFlags & 0x5L) != 0) {



                // A null LiveData, or one without a value yet, passes null to the scale adapter.
                if (scaleAndOffset != null) {
                    // read scaleAndOffset.getValue()
                    scaleAndOffsetValue = scaleAndOffset.getValue();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {



                // A null user model falls through to the default drawable, the same as a null
                // avatar.
                if (userData != null) {
                    // read userData.getAvatar()
                    avatarDrawable = userData.getAvatar();
                }


                // read userData.getAvatar() == null
                AvatarIsNull = (avatarDrawable) == (null);
            // Bits 0x8 and 0x10 exist only in the local copy and are not matched by the masks
            // below.
            if((dirtyFlags & 0x6L) != 0) {
                // Example: a user model with a null avatar gives AvatarIsNull true, so cui_avatar
                // is loaded from the image view's context; a non-null avatar is shown as it is.
                if(AvatarIsNull) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read userData.getAvatar() == null ? @drawable/cui_avatar : userData.getAvatar()
                AvatarOrDefault = ((AvatarIsNull) ? (AppCompatResources.getDrawable(userAvatar.getContext(), R.drawable.cui_avatar)) : (avatarDrawable));
        }
        // The image is set before the scale is applied, both on userAvatar; after only
        // setScaleAndOffset, dirtyFlags is 0x1, so this image step is skipped.
        if ((dirtyFlags & 0x6L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.userAvatar, AvatarOrDefault);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // No frame dimension is passed and the boolean options differ from the phone variant;
            // only the avatar view is adjusted.
            CUIBindingAdaptersKt.bindScaleAndOffset(this.userAvatar, scaleAndOffsetValue, null, null, null, null, null, null, null, null, null, true, false);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): scaleAndOffset
        flag 1 (0x2L): userData
        flag 2 (0x4L): null
        flag 3 (0x8L): userData.getAvatar() == null ? @drawable/cui_avatar : userData.getAvatar()
        flag 4 (0x10L): userData.getAvatar() == null ? @drawable/cui_avatar : userData.getAvatar()
    flag mapping end*/
}
