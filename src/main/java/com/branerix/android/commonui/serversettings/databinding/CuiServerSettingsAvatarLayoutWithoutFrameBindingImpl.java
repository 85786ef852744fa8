/*
 * Shows the user's avatar drawable in the cropped image view. It falls back to
 * R.drawable.cui_avatar when userData is null or has no avatar. setUserData marks bit 0x2 and
 * requests a rebind, and invalidateAll marks 0x4. executeBindings turns either bit into a redraw
 * of the image. While running, it also sets local bits: 0x8 when an avatar is present and 0x10 for
 * the fallback. This way the fallback drawable is loaded only on the branch that uses it.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;

import com.branerix.android.commonui.serversettings.BR;
import com.branerix.android.commonui.serversettings.R;

public class CuiServerSettingsAvatarLayoutWithoutFrameBindingImpl extends CuiServerSettingsAvatarLayoutWithoutFrameBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Every bit is set until the constructor's invalidateAll narrows the flags to 0x4.
     */
    private long mDirtyFlags = -1L;
    public CuiServerSettingsAvatarLayoutWithoutFrameBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // One binding slot, holding the root image view.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 1, sIncludes, sViewsWithIds));
    }
    private CuiServerSettingsAvatarLayoutWithoutFrameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 1
            , (com.branerix.android.commonui.core.uicomponents.CUICroppedImageView) bindings[0]
            );
        // Clears the binding tag on the image view once it has been mapped.
        this.userAvatar.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls within the 0x6 mask, so a full invalidation redraws the avatar.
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
        // The field is written before the dirty bit is set, so the next pass reads the new model.
        this.mUserData = UserData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.userData);
        super.requestRebind();
    }
    public void setScaleAndOffset(@Nullable androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset> ScaleAndOffset) {
        this.mScaleAndOffset = ScaleAndOffset;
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
        // Takes a snapshot of the flags and clears them under the lock, so changes made during the
        // pass wait for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel userData = mUserData;
        boolean userDataAvatarNull = false;
        android.graphics.drawable.Drawable userDataAvatar = null;

        // 0x6 covers a userData change or a full invalidation.
        if ((dirtyFlags & 0x6L) != 0) {



                // A null userData leaves userDataAvatar null, which leads to the fallback
                // drawable.
                if (userData != null) {
                    // read userData.avatar
                    userDataAvatar = userData.getAvatar();
                }


                // read userData.avatar == null
                userDataAvatarNull = (userDataAvatar) == (null);
            // Stores the branch choice as a bit in the local flags. For example, with flags 0x2
            // and a non-null avatar, 0x8 is set and 0x10 stays clear, so the resource load below
            // is skipped.
            if((dirtyFlags & 0x6L) != 0) {
                if(userDataAvatarNull) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
        }
        android.graphics.drawable.Drawable userAvatarAndroidDrawableNullUserAvatarAvatarUserAvatarContextGetDrawableIdR_drawable_cui_avatar = null;
        // The fallback is resolved from the image view's own context, so it uses the view's theme
        // and resources.
        if ((dirtyFlags & 0x10L) != 0) {

                // read androidx.appcompat.content.res.AppCompatResources.getDrawable(userAvatar.getContext(), R.drawable.cui_avatar)
                userAvatarAndroidDrawableNullUserAvatarAvatarUserAvatarContextGetDrawableIdR_drawable_cui_avatar = AppCompatResources.getDrawable(userAvatar.getContext(), R.drawable.cui_avatar);
        }
        android.graphics.drawable.Drawable userAvatarAndroidDrawableNullUserAvatarAvatarMboundView0ContextGetDrawableIdR_drawable_cui_avatar_userDataAvatar = null;
        if ((dirtyFlags & 0x6L) != 0) {
            // The drawable shown is either the loaded fallback or the model's avatar, depending on
            // which bit was chosen above.
            if(userDataAvatarNull) {

                    // read userData.avatar == null ? @drawable/cui_avatar : userData.avatar
                    userAvatarAndroidDrawableNullUserAvatarAvatarMboundView0ContextGetDrawableIdR_drawable_cui_avatar_userDataAvatar = userAvatarAndroidDrawableNullUserAvatarAvatarUserAvatarContextGetDrawableIdR_drawable_cui_avatar;
            }
            else {

                    // read userData.avatar == null ? @drawable/cui_avatar : userData.avatar
                    userAvatarAndroidDrawableNullUserAvatarAvatarMboundView0ContextGetDrawableIdR_drawable_cui_avatar_userDataAvatar = userDataAvatar;
            }
        }
        // Only bits in 0x6 touch the view, so a 0x1 scaleAndOffset notification alone does not
        // change the image.
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.userAvatar, userAvatarAndroidDrawableNullUserAvatarAvatarMboundView0ContextGetDrawableIdR_drawable_cui_avatar_userDataAvatar);
        }
    }
    /* flag mapping
        flag 0 (0x1L): scaleAndOffset
        flag 1 (0x2L): userData
        flag 2 (0x4L): null
        flag 3 (0x8L): userData.avatar == null ? @drawable/cui_avatar : userData.avatar, false
        flag 4 (0x10L): userData.avatar == null ? @drawable/cui_avatar : userData.avatar, true
    flag mapping end*/
}
