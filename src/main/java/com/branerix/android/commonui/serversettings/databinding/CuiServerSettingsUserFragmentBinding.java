/*
 * Declares the binding for the server settings user layout. It holds final references to the
 * included app bar and avatar bindings, the inner ConstraintLayout, a ViewStubProxy for the
 * header, the description text and the sliding wrapper. It also holds one bindable data variable,
 * whose setter is left to a subclass. All the inflate and bind helpers resolve to
 * cui_server_settings_user_fragment, using DataBindingUtil.getDefaultComponent() when no component
 * is passed.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.branerix.android.commonui.core.uicomponents.CUISlidingLinearLayout;
import com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBinding;
import com.branerix.android.commonui.serversettings.R;
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsUserData;

public abstract class CuiServerSettingsUserFragmentBinding extends androidx.databinding.ViewDataBinding {
  /**
   * Read by getData; the abstract setData is where a subclass stores and binds it.
   */
  @Bindable
  protected CUIServerSettingsUserData mData;
  @NonNull
  public final CuiFramesAppbarBinding appBarLayout;
  @NonNull
  public final ConstraintLayout cuiFrameInnerContainer;
  /**
   * The header sits behind a ViewStubProxy, whose view exists only after the stub is inflated, so
   * code must check the proxy before touching it.
   */
  @NonNull
  public final ViewStubProxy cuiGetStartedHeaderView;
  @NonNull
  public final TextView descriptionMessage;
  @NonNull
  public final CuiServerSettingsAvatarLayoutBinding frameLayout;
  @NonNull
  public final CUISlidingLinearLayout wrapper;
  protected CuiServerSettingsUserFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CuiFramesAppbarBinding appBarLayout,
      ConstraintLayout cuiFrameInnerContainer, ViewStubProxy cuiGetStartedHeaderView,
      TextView descriptionMessage, CuiServerSettingsAvatarLayoutBinding frameLayout,
      CUISlidingLinearLayout wrapper) {
    // The local field count is supplied by the subclass and sizes the base class's table of
    // observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    // Both included bindings, this one and the avatar layout below, are registered as contained,
    // each right after its field is assigned.
    setContainedBinding(this.appBarLayout);
    this.cuiFrameInnerContainer = cuiFrameInnerContainer;
    this.cuiGetStartedHeaderView = cuiGetStartedHeaderView;
    this.descriptionMessage = descriptionMessage;
    this.frameLayout = frameLayout;
    setContainedBinding(this.frameLayout);
    this.wrapper = wrapper;
  }
  public abstract void setData(@Nullable CUIServerSettingsUserData data);
  @Nullable
  public CUIServerSettingsUserData getData() {
    return mData;
  }
  @NonNull
  public static CuiServerSettingsUserFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static CuiServerSettingsUserFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding; root supplies layout parameters
    // and receives the view only when attachToRoot is true.
    return ViewDataBinding.<CuiServerSettingsUserFragmentBinding>inflateInternal(inflater, R.layout.cui_server_settings_user_fragment, root, attachToRoot, component);
  }
  @NonNull
  public static CuiServerSettingsUserFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static CuiServerSettingsUserFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached: with no parent, the root view gets no parent-derived layout parameters.
    return ViewDataBinding.<CuiServerSettingsUserFragmentBinding>inflateInternal(inflater, R.layout.cui_server_settings_user_fragment, null, false, component);
  }
  @NonNull
  public static CuiServerSettingsUserFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static CuiServerSettingsUserFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CuiServerSettingsUserFragmentBinding)bind(component, view, R.layout.cui_server_settings_user_fragment);
  }
}
