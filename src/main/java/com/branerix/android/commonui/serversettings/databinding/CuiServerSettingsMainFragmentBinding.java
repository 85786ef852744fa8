/*
 * Declares the binding for the server settings main layout. It holds final references to the add
 * button, the included app bar binding, the coordinator container, the server list and the sliding
 * wrapper. It also holds three bindable variables, whose getters return the protected fields and
 * whose setters are left to a subclass. All the static inflate and bind helpers resolve to the
 * layout cui_server_settings_main_fragment, and the overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to the ones that take one.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.branerix.android.commonui.core.uicomponents.CUISlidingLinearLayout;
import com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBinding;
import com.branerix.android.commonui.frames.model.CUIFrameBottomButtonData;
import com.branerix.android.commonui.serversettings.R;
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsMainViewModel;

public abstract class CuiServerSettingsMainFragmentBinding extends androidx.databinding.ViewDataBinding {
  /**
   * Read by getViewModel; the subclass setter writes it and marks it dirty, so the next binding
   * pass reads the view model's LiveData values.
   */
  @Bindable
  protected CUIServerSettingsMainViewModel mViewModel;
  @Bindable
  protected CUIFrameBottomButtonData[] mBottomButtonDataArray;
  @Bindable
  protected View.OnClickListener mAddButtonListener;
  @NonNull
  public final FloatingActionButton addServer;
  @NonNull
  public final CuiFramesAppbarBinding appBarLayout;
  @NonNull
  public final CoordinatorLayout cuiFrameInnerContainer;
  @NonNull
  public final RecyclerView serverList;
  @NonNull
  public final CUISlidingLinearLayout wrapper;
  protected CuiServerSettingsMainFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FloatingActionButton addServer, CuiFramesAppbarBinding appBarLayout,
      CoordinatorLayout cuiFrameInnerContainer, RecyclerView serverList,
      CUISlidingLinearLayout wrapper) {
    // The local field count is how many observable slots the base class tracks for this binding;
    // the subclass passes 4.
    super(_bindingComponent, _root, _localFieldCount);
    this.addServer = addServer;
    this.appBarLayout = appBarLayout;
    // Marks the included app bar binding as contained by this one, linking the two bindings
    // through the base class; the field must be assigned before this call.
    setContainedBinding(this.appBarLayout);
    this.cuiFrameInnerContainer = cuiFrameInnerContainer;
    this.serverList = serverList;
    this.wrapper = wrapper;
  }
  public abstract void setViewModel(@Nullable CUIServerSettingsMainViewModel viewModel);
  @Nullable
  public CUIServerSettingsMainViewModel getViewModel() {
    return mViewModel;
  }
  public abstract void setBottomButtonDataArray(@Nullable CUIFrameBottomButtonData[] bottomButtonDataArray);
  @Nullable
  public CUIFrameBottomButtonData[] getBottomButtonDataArray() {
    return mBottomButtonDataArray;
  }
  public abstract void setAddButtonListener(@Nullable View.OnClickListener addButtonListener);
  @Nullable
  public View.OnClickListener getAddButtonListener() {
    return mAddButtonListener;
  }
  @NonNull
  public static CuiServerSettingsMainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static CuiServerSettingsMainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the inflated layout uses root only for layout parameters and is not
    // added to it; with true it is added.
    return ViewDataBinding.<CuiServerSettingsMainFragmentBinding>inflateInternal(inflater, R.layout.cui_server_settings_main_fragment, root, attachToRoot, component);
  }
  @NonNull
  public static CuiServerSettingsMainFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static CuiServerSettingsMainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view is returned detached and without parent-derived layout
    // parameters.
    return ViewDataBinding.<CuiServerSettingsMainFragmentBinding>inflateInternal(inflater, R.layout.cui_server_settings_main_fragment, null, false, component);
  }
  @NonNull
  public static CuiServerSettingsMainFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static CuiServerSettingsMainFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds a view already inflated from this layout; the cast relies on the base class returning
    // a binding for this layout id.
    return (CuiServerSettingsMainFragmentBinding)bind(component, view, R.layout.cui_server_settings_main_fragment);
  }
}
