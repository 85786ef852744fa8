/*
 * Defines the binding type for the frameless avatar layout. It exposes its single cropped image
 * view and holds the scaleAndOffset and userData variables, which concrete subclasses store
 * through their setters. The getters return whatever a setter last stored. The static methods
 * either inflate the layout or attach to an already inflated view, and return the binding that the
 * data binding library creates for that layout.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.branerix.android.commonui.core.model.CUIScaleAndOffset;
import com.branerix.android.commonui.core.uicomponents.CUICroppedImageView;
import com.branerix.android.commonui.serversettings.R;
import com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel;

public abstract class CuiServerSettingsAvatarLayoutWithoutFrameBinding extends ViewDataBinding {

    @NonNull
    public final CUICroppedImageView userAvatar;
    /**
     * Written by the subclass setter. It is protected so the subclass can assign it directly.
     */
    @Bindable
    protected LiveData<CUIScaleAndOffset> mScaleAndOffset;
    /**
     * Holds the user data model that the subclass reads when choosing the avatar drawable.
     */
    @Bindable
    protected CUIServerUserDataModel mUserData;

    /**
     * _localFieldCount sets how many observable slots the base class tracks; the shown subclass
     * passes 1.
     */
    protected CuiServerSettingsAvatarLayoutWithoutFrameBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CUICroppedImageView userAvatar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.userAvatar = userAvatar;
    }
    public abstract void setScaleAndOffset(@Nullable androidx.lifecycle.LiveData<com.branerix.android.commonui.core.model.CUIScaleAndOffset> ScaleAndOffset);
    @Nullable
    public LiveData<CUIScaleAndOffset> getScaleAndOffset() {
        return mScaleAndOffset;
    }
    public abstract void setUserData(@Nullable com.branerix.android.commonui.serversettings.data.CUIServerUserDataModel UserData);
    @Nullable
    public CUIServerUserDataModel getUserData() {
        return mUserData;
    }
    @NonNull
    public static CuiServerSettingsAvatarLayoutWithoutFrameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CuiServerSettingsAvatarLayoutWithoutFrameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot has the LayoutInflater meaning. When it is true, the inflated view is added
        // to root.
        return ViewDataBinding.<CuiServerSettingsAvatarLayoutWithoutFrameBinding>inflateInternal(inflater, R.layout.cui_server_settings_avatar_layout_without_frame, root, attachToRoot, component);
    }
    @NonNull
    public static CuiServerSettingsAvatarLayoutWithoutFrameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CuiServerSettingsAvatarLayoutWithoutFrameBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent, so the view is not attached and no parent layout params are
        // applied.
        return ViewDataBinding.<CuiServerSettingsAvatarLayoutWithoutFrameBinding>inflateInternal(inflater, R.layout.cui_server_settings_avatar_layout_without_frame, null, false, component);
    }
    public static CuiServerSettingsAvatarLayoutWithoutFrameBinding bind(@NonNull View view) {
        // Attaches to a view that already exists, using the default binding component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CuiServerSettingsAvatarLayoutWithoutFrameBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id tells bind which binding to create for the view.
        return (CuiServerSettingsAvatarLayoutWithoutFrameBinding)bind(component, view, R.layout.cui_server_settings_avatar_layout_without_frame);
    }
}
