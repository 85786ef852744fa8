/*
 * Declares the binding for the cui_server_settings_app_name layout, whose only view reference is a
 * ViewStubProxy around the get-started header stub. The one bindable input, the application name,
 * is stored here. The subclass forwards it into the header's own binding once the stub has been
 * inflated. The inflate and bind factories all resolve to the same layout resource and differ only
 * in parent and binding component.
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
import androidx.databinding.ViewStubProxy;

import com.branerix.android.commonui.core.model.CUIAppName;
import com.branerix.android.commonui.serversettings.R;

public abstract class CuiServerSettingsAppNameBinding extends ViewDataBinding {
  /**
   * This is a proxy rather than a view because the header layout replaces the stub only when
   * inflated, and until then there is no header binding.
   */
  @NonNull
  public final ViewStubProxy cuiGetStartedHeaderView;

  /**
   * Nullable; the value is passed to the header binding as is, including null.
   */
  @Bindable
  protected CUIAppName mApplicationName;

  protected CuiServerSettingsAppNameBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ViewStubProxy cuiGetStartedHeaderView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cuiGetStartedHeaderView = cuiGetStartedHeaderView;
  }

  /**
   * The subclass marks the value dirty and schedules a rebind instead of touching the header at
   * once.
   */
  public abstract void setApplicationName(@Nullable CUIAppName applicationName);

  @Nullable
  public CUIAppName getApplicationName() {
    return mApplicationName;
  }

  @NonNull
  public static CuiServerSettingsAppNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingsAppNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout through DataBindingUtil and returns its binding.
    return ViewDataBinding.<CuiServerSettingsAppNameBinding>inflateInternal(inflater, R.layout.cui_server_settings_app_name, root, attachToRoot, component);
  }

  @NonNull
  public static CuiServerSettingsAppNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingsAppNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with no parent and without attaching, so no parent layout params are applied.
    return ViewDataBinding.<CuiServerSettingsAppNameBinding>inflateInternal(inflater, R.layout.cui_server_settings_app_name, null, false, component);
  }

  /**
   * Attaches to views already inflated from this layout instead of inflating new ones.
   */
  public static CuiServerSettingsAppNameBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CuiServerSettingsAppNameBinding bind(@NonNull View view, @Nullable Object component) {
    return (CuiServerSettingsAppNameBinding)bind(component, view, R.layout.cui_server_settings_app_name);
  }
}
