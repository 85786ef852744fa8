/*
 * Exposes the app bar layout as a typed binding that holds the AppBarLayout and the binding of its
 * nested toolbar. Its static factories either inflate R.layout.cui_frames_appbar or attach to an
 * existing view of that layout. Each factory without a component argument forwards to its
 * deprecated counterpart with DataBindingUtil.getDefaultComponent(), and that counterpart hands
 * the layout id to ViewDataBinding.
 */
package com.branerix.android.commonui.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.branerix.android.commonui.frames.R;

public abstract class CuiFramesAppbarBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CuiFramesToolbarBinding toolbarLayout;

  protected CuiFramesAppbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, CuiFramesToolbarBinding toolbarLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.toolbarLayout = toolbarLayout;
    // Links the toolbar binding to this one, so the toolbar's rebind requests are routed through
    // this binding and its work runs inside this binding's own pass.
    setContainedBinding(this.toolbarLayout);
  }

  @NonNull
  public static CuiFramesAppbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiFramesAppbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout and binds it in one step, returning a binding typed to this class.
    return ViewDataBinding.<CuiFramesAppbarBinding>inflateInternal(inflater, R.layout.cui_frames_appbar, root, attachToRoot, component);
  }

  @NonNull
  public static CuiFramesAppbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiFramesAppbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attachment, the caller adds the returned root itself, and no
    // container's layout params are applied during inflation.
    return ViewDataBinding.<CuiFramesAppbarBinding>inflateInternal(inflater, R.layout.cui_frames_appbar, null, false, component);
  }

  public static CuiFramesAppbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CuiFramesAppbarBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from cui_frames_appbar.
    return (CuiFramesAppbarBinding)bind(component, view, R.layout.cui_frames_appbar);
  }
}
