/*
 * Declares the typed binding for the bottom-buttons layout, whose single bindable input is an
 * array of CUIFrameBottomButtonData. The setter is abstract; the implementation shown stores the
 * array and schedules a rebind, and the getter returns the stored reference unchanged. The static
 * factories inflate R.layout.cui_frames_bottom_buttons or attach to an existing view of it. The
 * overloads without a component forward to their deprecated counterparts with
 * DataBindingUtil.getDefaultComponent().
 */
package com.branerix.android.commonui.frames.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branerix.android.commonui.frames.R;
import com.branerix.android.commonui.frames.model.CUIFrameBottomButtonData;

public abstract class CuiFramesBottomButtonsBinding extends ViewDataBinding {
  /**
   * Read by the implementing class's bindings: element 0 feeds the first button and element 1 the
   * second, and the array may be null or shorter than two.
   */
  @Bindable
  protected CUIFrameBottomButtonData[] mBottomButtonDataArray;

  protected CuiFramesBottomButtonsBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setBottomButtonDataArray(@Nullable CUIFrameBottomButtonData[] bottomButtonDataArray);

  @Nullable
  public CUIFrameBottomButtonData[] getBottomButtonDataArray() {
    // Returns the same reference that was set, not a copy, so changes to its elements are not seen
    // until the array is set again.
    return mBottomButtonDataArray;
  }

  @NonNull
  public static CuiFramesBottomButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiFramesBottomButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CuiFramesBottomButtonsBinding>inflateInternal(inflater, R.layout.cui_frames_bottom_buttons, root, attachToRoot, component);
  }

  @NonNull
  public static CuiFramesBottomButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiFramesBottomButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller places the returned root itself.
    return ViewDataBinding.<CuiFramesBottomButtonsBinding>inflateInternal(inflater, R.layout.cui_frames_bottom_buttons, null, false, component);
  }

  public static CuiFramesBottomButtonsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CuiFramesBottomButtonsBinding bind(@NonNull View view, @Nullable Object component) {
    return (CuiFramesBottomButtonsBinding)bind(component, view, R.layout.cui_frames_bottom_buttons);
  }
}
