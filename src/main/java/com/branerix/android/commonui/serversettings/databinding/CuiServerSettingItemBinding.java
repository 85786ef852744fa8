/*
 * Declares the typed handle for the row layout cui_server_setting_item. It holds seven view
 * references and seven bindable inputs: the server, three Boolean state flags and three listeners.
 * Callers get an instance from one of the inflate or bind factories, then push values through the
 * abstract setters. The subclass implements each setter by storing the value, marking it dirty and
 * scheduling a rebind. The getters only return the last stored value and never read anything back
 * from the views.
 */
package com.branerix.android.commonui.serversettings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branerix.android.commonui.serversettings.R;
import com.branerix.android.commonui.serversettings.data.CUIIServer;

public abstract class CuiServerSettingItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView checked;

  @NonNull
  public final ImageView contextMenuIcon;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final ImageView multiSelectedIcon;

  @NonNull
  public final TextView serverName;

  /**
   * Outermost frame of the row, taken from the root slot of the mapped views; the subclass sets
   * the dragged-state background on it.
   */
  @NonNull
  public final FrameLayout serverSettingItemContainer;

  @NonNull
  public final TextView serverUrl;

  @Bindable
  protected View.OnClickListener mContextMenuClickListener;

  /**
   * Nullable; when bound, a null server is treated as unselected, not an MDM server and not
   * reorderable, and its name and URL text become null.
   */
  @Bindable
  protected CUIIServer mServer;

  /**
   * Boxed so it can hold null; the subclass unboxes it with safeUnbox, so null acts as false.
   */
  @Bindable
  protected Boolean mDragged;

  @Bindable
  protected Boolean mEnabled;

  @Bindable
  protected Boolean mEditModeActivated;

  @Bindable
  protected View.OnLongClickListener mServerLongClickListener;

  @Bindable
  protected View.OnClickListener mServerClickListener;

  /**
   * _localFieldCount sizes the table of observed fields; the subclass passes 0 because none of
   * these inputs is observed for changes.
   */
  protected CuiServerSettingItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView checked, ImageView contextMenuIcon, ImageView dragHandle,
      ImageView multiSelectedIcon, TextView serverName, FrameLayout serverSettingItemContainer,
      TextView serverUrl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checked = checked;
    this.contextMenuIcon = contextMenuIcon;
    this.dragHandle = dragHandle;
    this.multiSelectedIcon = multiSelectedIcon;
    this.serverName = serverName;
    this.serverSettingItemContainer = serverSettingItemContainer;
    this.serverUrl = serverUrl;
  }

  /**
   * Setters are abstract so the subclass can pair each stored value with its own dirty bit;
   * calling one schedules a rebind instead of updating the views at once.
   */
  public abstract void setContextMenuClickListener(@Nullable View.OnClickListener contextMenuClickListener);

  @Nullable
  public View.OnClickListener getContextMenuClickListener() {
    return mContextMenuClickListener;
  }

  public abstract void setServer(@Nullable CUIIServer server);

  @Nullable
  public CUIIServer getServer() {
    return mServer;
  }

  public abstract void setDragged(@Nullable Boolean dragged);

  @Nullable
  public Boolean getDragged() {
    return mDragged;
  }

  public abstract void setEnabled(@Nullable Boolean enabled);

  @Nullable
  public Boolean getEnabled() {
    return mEnabled;
  }

  public abstract void setEditModeActivated(@Nullable Boolean editModeActivated);

  @Nullable
  public Boolean getEditModeActivated() {
    return mEditModeActivated;
  }

  public abstract void setServerLongClickListener(@Nullable View.OnLongClickListener serverLongClickListener);

  @Nullable
  public View.OnLongClickListener getServerLongClickListener() {
    return mServerLongClickListener;
  }

  public abstract void setServerClickListener(@Nullable View.OnClickListener serverClickListener);

  @Nullable
  public View.OnClickListener getServerClickListener() {
    return mServerClickListener;
  }

  /**
   * Uses the app-wide default binding component; attachToRoot follows the usual LayoutInflater
   * rule, so true adds the row to root at once.
   */
  @NonNull
  public static CuiServerSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout through DataBindingUtil and returns the binding created
    // for its root view.
    return ViewDataBinding.<CuiServerSettingItemBinding>inflateInternal(inflater, R.layout.cui_server_setting_item, root, attachToRoot, component);
  }

  @NonNull
  public static CuiServerSettingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CuiServerSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with no parent and false, so no parent layout params are applied until a container
    // adds the row.
    return ViewDataBinding.<CuiServerSettingItemBinding>inflateInternal(inflater, R.layout.cui_server_setting_item, null, false, component);
  }

  /**
   * Attaches to a view already inflated from cui_server_setting_item instead of inflating a new
   * one.
   */
  public static CuiServerSettingItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CuiServerSettingItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (CuiServerSettingItemBinding)bind(component, view, R.layout.cui_server_setting_item);
  }
}
