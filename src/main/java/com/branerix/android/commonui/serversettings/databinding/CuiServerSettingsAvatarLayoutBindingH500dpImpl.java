/*
 * Binds the avatar layout variant that has a separate content wrapper, copying the
 * scale-and-offset value and the user's avatar into the views. Each setter stores its variable,
 * sets a bit in mDirtyFlags and requests a rebind. The scale LiveData is also observed as local
 * field 0, so a new value sets the same bit through onFieldChange. executeBindings takes and
 * clears the bits under the object lock and then recomputes only the groups whose bits are set:
 * mask 0x5 for scale and offset, and 0x6 for the avatar. The 0x4 bit set by invalidateAll matches
 * both masks.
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

public class CuiServerSettingsAvatarLayoutBindingH500dpImpl extends CuiServerSettingsAvatarLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    public CuiServerSettingsAvatarLayoutBindingH500dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // The 3 is the number of views mapBindings collects; no includes or id table are declared,
        // so the array holds the container, wrapper and avatar in that order.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 3, sIncludes, sViewsWithIds));
    }
    private CuiServerSettingsAvatarLayoutBindingH500dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // bindings[0..2] must line up with the frameContainer, frameContentWrapper and userAvatar
        // parameters; the 1 is the single observed LiveData field.
        super(bindingComponent, roots[0], 1
            , (android.view.View) bindings[0]
            , (android.widget.FrameLayout) bindings[1]
            , (com.branerix.android.commonui.core.uicomponents.CUICroppedImageView) bindings[2]
            );
        // Clears the tags that were used to locate these views; setRootTag then attaches this
        // binding to the roots.
        this.frameContainer.setTag(null);
        this.frameContentWrapper.setTag(null);
        this.userAvatar.setTag(null);
        setRootTag(roots);
        // Marks everything dirty so the first executeBindings fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing: 0x4 alone matches both the 0x5 and 0x6 masks in
                // executeBindings, so every expression is read again.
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
        // Moves the observer from any earlier LiveData to this one; with null nothing is observed
        // and the scale adapters receive a null value.
        updateLiveDataRegistration(0, (androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset>) ScaleAndOffset);
        this.mScaleAndOffset = ScaleAndOffset;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.scaleAndOffset);
        // Only schedules a rebind; the views change when executeBindings runs.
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
        switch (localFieldId) {
            case 0 :
                return onChangeScaleAndOffset((androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeScaleAndOffset(androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset> ScaleAndOffset, int fieldId) {
        // Only a BR._all notification sets the scale bit; returning true makes the base class
        // schedule a rebind, and any other field id is ignored.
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
        // Snapshot and clear under the lock, so a setter that runs during this pass leaves fresh
        // bits for the next pass instead of losing them.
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



                // A null LiveData, or one without a value yet, leaves scaleAndOffsetValue null,
                // and that null is passed on to both adapters below.
                if (scaleAndOffset != null) {
                    // read scaleAndOffset.getValue()
                    scaleAndOffsetValue = scaleAndOffset.getValue();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {



                // A null user model is handled the same way as a missing avatar.
                if (userData != null) {
                    // read userData.getAvatar()
                    avatarDrawable = userData.getAvatar();
                }


                // read userData.getAvatar() == null
                AvatarIsNull = (avatarDrawable) == (null);
            // Bits 0x8 and 0x10 only record the chosen branch in the local copy; they are not
            // written back to mDirtyFlags.
            if((dirtyFlags & 0x6L) != 0) {
                // Example: userData is null, so avatarDrawable is null and AvatarIsNull is true;
                // the avatar then shows cui_avatar, loaded through AppCompatResources with the
                // image view's context.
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
        // Example: after setUserData alone, dirtyFlags is 0x2; 0x2 & 0x5 is 0, so both scale calls
        // are skipped and only the image is reset.
        if ((dirtyFlags & 0x5L) != 0) {

            // The wrapper receives the phone frame top-thickness dimension in pixels plus its own
            // boolean options; the avatar call below passes no dimension and a different set of
            // options.
            CUIBindingAdaptersKt.bindScaleAndOffset(this.frameContentWrapper, scaleAndOffsetValue, frameContentWrapper.getResources().getDimension(R.dimen.cui_frame_phone_frame_top_thickness), null, null, null, null, null, null, null, true, false, true);

            CUIBindingAdaptersKt.bindScaleAndOffset(this.userAvatar, scaleAndOffsetValue, null, null, null, null, null, null, null, null, false, true, false);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // Runs for a user change or a full invalidation, setting either the real avatar or the
            // default drawable.
            ImageViewBindingAdapter.setImageDrawable(this.userAvatar, AvatarOrDefault);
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
