/*
 * Declares the typed binding for the toolbar layout and exposes its Toolbar view. The static
 * factories either inflate R.layout.cui_frames_toolbar or attach to an existing view of it. Each
 * overload without a component passes DataBindingUtil.getDefaultComponent() to its deprecated
 * counterpart, and the cast in bind assumes the view belongs to this layout. The app bar binding
 * holds an instance of this type as its contained toolbarLayout.
 */
package com.branerix.android.commonui.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branerix.android.commonui.frames.R;

public abstract class CuiFramesToolbarBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolbar;

  /**
   * Takes the Toolbar already found by the implementing class while mapping the views; it keeps no
   * other state.
   */
  protected CuiFramesToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
  }

  @NonNull
  public static CuiFramesToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiFramesToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates and binds in one step, returning a binding typed to this class.
    return ViewDataBinding.<CuiFramesToolbarBinding>inflateInternal(inflater, R.layout.cui_frames_toolbar, root, attachToRoot, component);
  }

  @NonNull
  public static CuiFramesToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiFramesToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attachment, the caller places the returned root itself.
    return ViewDataBinding.<CuiFramesToolbarBinding>inflateInternal(inflater, R.layout.cui_frames_toolbar, null, false, component);
  }

  public static CuiFramesToolbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CuiFramesToolbarBinding bind(@NonNull View view, @Nullable Object component) {
    return (CuiFramesToolbarBinding)bind(component, view, R.layout.cui_frames_toolbar);
  }
}
