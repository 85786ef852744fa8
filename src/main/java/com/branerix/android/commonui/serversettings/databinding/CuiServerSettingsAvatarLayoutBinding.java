/*
 * Abstract binding for the avatar layout. It holds three views taken from the layout (an outer
 * container, a wrapper frame and a cropped avatar image) and two bindable variables: a LiveData of
 * scale and offset, and a user data model. The static inflate methods build the layout resource,
 * and the bind methods attach to a view already inflated from it; the overloads without a
 * component use DataBindingUtil's default component. Subclasses implement the setters, while the
 * getters only return the value last stored.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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

/**
 * Declares the views and variables shared by each layout variant; each concrete subclass decides
 * which views are really present and how changed variables reach them.
 */
public abstract class CuiServerSettingsAvatarLayoutBinding extends ViewDataBinding {
  @NonNull
  public final View frameContainer;

  @NonNull
  public final FrameLayout frameContentWrapper;

  @NonNull
  public final CUICroppedImageView userAvatar;

  @Bindable
  protected LiveData<CUIScaleAndOffset> mScaleAndOffset;

  @Bindable
  protected CUIServerUserDataModel mUserData;

  /**
   * _localFieldCount is the number of observed variables the subclass tracks; both subclasses
   * shown pass 1, for the scale-and-offset LiveData.
   */
  protected CuiServerSettingsAvatarLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View frameContainer, FrameLayout frameContentWrapper,
      CUICroppedImageView userAvatar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameContainer = frameContainer;
    this.frameContentWrapper = frameContentWrapper;
    this.userAvatar = userAvatar;
  }

  public abstract void setScaleAndOffset(@Nullable LiveData<CUIScaleAndOffset> scaleAndOffset);

  @Nullable
  public LiveData<CUIScaleAndOffset> getScaleAndOffset() {
    return mScaleAndOffset;
  }

  public abstract void setUserData(@Nullable CUIServerUserDataModel userData);

  @Nullable
  public CUIServerUserDataModel getUserData() {
    return mUserData;
  }

  @NonNull
  public static CuiServerSettingsAvatarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Shorthand for the four-argument form using the default component, so it behaves the same as
    // passing that component explicitly.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingsAvatarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot go straight to inflateInternal, so attaching follows the usual
    // LayoutInflater rules.
    return ViewDataBinding.<CuiServerSettingsAvatarLayoutBinding>inflateInternal(inflater, R.layout.cui_server_settings_avatar_layout, root, attachToRoot, component);
  }

  @NonNull
  public static CuiServerSettingsAvatarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingsAvatarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Always inflates detached with no parent, so the caller must add the returned root to a
    // hierarchy.
    return ViewDataBinding.<CuiServerSettingsAvatarLayoutBinding>inflateInternal(inflater, R.layout.cui_server_settings_avatar_layout, null, false, component);
  }

  @NonNull
  public static CuiServerSettingsAvatarLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingsAvatarLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast expects the view to come from the cui_server_settings_avatar_layout resource.
    return (CuiServerSettingsAvatarLayoutBinding)bind(component, view, R.layout.cui_server_settings_avatar_layout);
  }
}
