/*
 * Abstract binding for the tablet avatar layout. It exposes two views, a container and a cropped
 * avatar image, and the same two bindable variables as the phone layout: a LiveData of scale and
 * offset, and a user data model. The static inflate methods build the tablet layout resource, and
 * the bind methods attach to a view already inflated from it; the overloads without a component
 * use DataBindingUtil's default component. Subclasses implement the setters, and the getters
 * return the value last stored.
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

/**
 * Has no content wrapper field, unlike the phone binding, and it does not extend that class, so
 * code handling both must treat them as separate types.
 */
public abstract class CuiServerSettingsAvatarLayoutTabletBinding extends ViewDataBinding {
  @NonNull
  public final View frameContainer;

  @NonNull
  public final CUICroppedImageView userAvatar;

  @Bindable
  protected LiveData<CUIScaleAndOffset> mScaleAndOffset;

  @Bindable
  protected CUIServerUserDataModel mUserData;

  /**
   * The local field count from the subclass covers the observed scale LiveData.
   */
  protected CuiServerSettingsAvatarLayoutTabletBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View frameContainer, CUICroppedImageView userAvatar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameContainer = frameContainer;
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
  public static CuiServerSettingsAvatarLayoutTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Shorthand for the four-argument form with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingsAvatarLayoutTabletBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // root and attachToRoot are passed straight to inflateInternal.
    return ViewDataBinding.<CuiServerSettingsAvatarLayoutTabletBinding>inflateInternal(inflater, R.layout.cui_server_settings_avatar_layout_tablet, root, attachToRoot, component);
  }

  @NonNull
  public static CuiServerSettingsAvatarLayoutTabletBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingsAvatarLayoutTabletBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Always inflates detached with no parent, so the caller must attach the root itself.
    return ViewDataBinding.<CuiServerSettingsAvatarLayoutTabletBinding>inflateInternal(inflater, R.layout.cui_server_settings_avatar_layout_tablet, null, false, component);
  }

  @NonNull
  public static CuiServerSettingsAvatarLayoutTabletBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingsAvatarLayoutTabletBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast expects the view to come from the cui_server_settings_avatar_layout_tablet
    // resource.
    return (CuiServerSettingsAvatarLayoutTabletBinding)bind(component, view, R.layout.cui_server_settings_avatar_layout_tablet);
  }
}
