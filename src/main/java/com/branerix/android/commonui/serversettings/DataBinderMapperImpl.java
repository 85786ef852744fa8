/*
 * Maps layout resource ids and root-view tags to the binding classes of nine layouts, so the data
 * binding library can build a binding for a view. Each getDataBinder overload first translates the
 * resource id into a private case number through INTERNAL_LAYOUT_ID_LOOKUP. It then reads the root
 * view's tag and constructs the binding whose tag matches exactly. getLayoutId runs the other way,
 * from tag to resource id, and convertBrIdToString turns BR ids into names. collectDependencies
 * lists the mappers of the modules this one builds on.
 */
package com.branerix.android.commonui.serversettings;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingItemBindingImpl;
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAppNameBindingImpl;
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAvatarLayoutBindingH500dpImpl;
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAvatarLayoutBindingImpl;
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAvatarLayoutTabletBindingH500dpImpl;
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAvatarLayoutTabletBindingImpl;
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsAvatarLayoutWithoutFrameBindingImpl;
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsDetailFragmentBindingImpl;
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsMainFragmentBindingImpl;
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsUserFragmentBindingImpl;
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsUserFragmentTabletBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Case numbers start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 means the
   * layout is not handled here. The nine values must stay distinct.
   */
  private static final int LAYOUT_CUISERVERSETTINGITEM = 1;

  private static final int LAYOUT_CUISERVERSETTINGSAPPNAME = 2;

  private static final int LAYOUT_CUISERVERSETTINGSAVATARLAYOUT = 3;

  private static final int LAYOUT_CUISERVERSETTINGSAVATARLAYOUTTABLET = 4;

  private static final int LAYOUT_CUISERVERSETTINGSAVATARLAYOUTWITHOUTFRAME = 5;

  private static final int LAYOUT_CUISERVERSETTINGSDETAILFRAGMENT = 6;

  private static final int LAYOUT_CUISERVERSETTINGSMAINFRAGMENT = 7;

  private static final int LAYOUT_CUISERVERSETTINGSUSERFRAGMENT = 8;

  private static final int LAYOUT_CUISERVERSETTINGSUSERFRAGMENTTABLET = 9;

  /**
   * Maps resource id to case number; the capacity of 9 equals the nine entries put in the static
   * block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cui_server_setting_item, LAYOUT_CUISERVERSETTINGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cui_server_settings_app_name, LAYOUT_CUISERVERSETTINGSAPPNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cui_server_settings_avatar_layout, LAYOUT_CUISERVERSETTINGSAVATARLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cui_server_settings_avatar_layout_tablet, LAYOUT_CUISERVERSETTINGSAVATARLAYOUTTABLET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cui_server_settings_avatar_layout_without_frame, LAYOUT_CUISERVERSETTINGSAVATARLAYOUTWITHOUTFRAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cui_server_settings_detail_fragment, LAYOUT_CUISERVERSETTINGSDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cui_server_settings_main_fragment, LAYOUT_CUISERVERSETTINGSMAINFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cui_server_settings_user_fragment, LAYOUT_CUISERVERSETTINGSUSERFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cui_server_settings_user_fragment_tablet, LAYOUT_CUISERVERSETTINGSUSERFRAGMENTTABLET);
  }

  /**
   * Builds the binding for a single root view. It returns null when layoutId is not one of these
   * layouts, and throws when the view has no tag or a tag that does not belong to that layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: the detail fragment's resource id yields 6 and reaches that case, while an id from
    // another module yields 0, skips the block and ends at return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag names the layout file variant; the resource id alone cannot tell the default and
      // layout-h500dp variants apart.
      final Object tag = view.getTag();
      if(tag == null) {
        // A layout this mapper knows cannot be matched without a tag, so an untagged view fails
        // outright instead of returning null.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CUISERVERSETTINGITEM: {
          if ("layout/cui_server_setting_item_0".equals(tag)) {
            return new CuiServerSettingItemBindingImpl(component, view);
          }
          // A tag belonging to another layout or variant under this id is an error, not a null
          // result.
          throw new IllegalArgumentException("The tag for cui_server_setting_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CUISERVERSETTINGSAPPNAME: {
          if ("layout/cui_server_settings_app_name_0".equals(tag)) {
            // These four layouts have binding constructors that take a View[], so the single view
            // is wrapped in a one-element array. They are also the only layouts the array overload
            // below accepts.
            return new CuiServerSettingsAppNameBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for cui_server_settings_app_name is invalid. Received: " + tag);
        }
        case  LAYOUT_CUISERVERSETTINGSAVATARLAYOUT: {
          // Both variants of the avatar layout share one resource id, so the tag picks between the
          // h500dp binding and the default one. The order of the two checks does not matter, since
          // each is an exact string comparison.
          if ("layout-h500dp/cui_server_settings_avatar_layout_0".equals(tag)) {
            return new CuiServerSettingsAvatarLayoutBindingH500dpImpl(component, new View[]{view});
          }
          if ("layout/cui_server_settings_avatar_layout_0".equals(tag)) {
            return new CuiServerSettingsAvatarLayoutBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for cui_server_settings_avatar_layout is invalid. Received: " + tag);
        }
        // Makes the same two-variant choice as the avatar layout, but checks the default tag
        // first.
        case  LAYOUT_CUISERVERSETTINGSAVATARLAYOUTTABLET: {
          if ("layout/cui_server_settings_avatar_layout_tablet_0".equals(tag)) {
            return new CuiServerSettingsAvatarLayoutTabletBindingImpl(component, new View[]{view});
          }
          if ("layout-h500dp/cui_server_settings_avatar_layout_tablet_0".equals(tag)) {
            return new CuiServerSettingsAvatarLayoutTabletBindingH500dpImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for cui_server_settings_avatar_layout_tablet is invalid. Received: " + tag);
        }
        case  LAYOUT_CUISERVERSETTINGSAVATARLAYOUTWITHOUTFRAME: {
          if ("layout/cui_server_settings_avatar_layout_without_frame_0".equals(tag)) {
            return new CuiServerSettingsAvatarLayoutWithoutFrameBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for cui_server_settings_avatar_layout_without_frame is invalid. Received: " + tag);
        }
        case  LAYOUT_CUISERVERSETTINGSDETAILFRAGMENT: {
          if ("layout/cui_server_settings_detail_fragment_0".equals(tag)) {
            return new CuiServerSettingsDetailFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cui_server_settings_detail_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_CUISERVERSETTINGSMAINFRAGMENT: {
          if ("layout/cui_server_settings_main_fragment_0".equals(tag)) {
            return new CuiServerSettingsMainFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cui_server_settings_main_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_CUISERVERSETTINGSUSERFRAGMENT: {
          if ("layout/cui_server_settings_user_fragment_0".equals(tag)) {
            return new CuiServerSettingsUserFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cui_server_settings_user_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_CUISERVERSETTINGSUSERFRAGMENTTABLET: {
          if ("layout/cui_server_settings_user_fragment_tablet_0".equals(tag)) {
            return new CuiServerSettingsUserFragmentTabletBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cui_server_settings_user_fragment_tablet is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Overload for layouts whose binding takes several root views; only the first view's tag is
   * examined.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Only the four multi-view layouts have branches here. For the item, detail, main and user
      // layouts the switch falls through, and the method returns null rather than throwing.
      switch(localizedLayoutId) {
        case  LAYOUT_CUISERVERSETTINGSAPPNAME: {
          if ("layout/cui_server_settings_app_name_0".equals(tag)) {
            return new CuiServerSettingsAppNameBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for cui_server_settings_app_name is invalid. Received: " + tag);
        }
        case  LAYOUT_CUISERVERSETTINGSAVATARLAYOUT: {
          if ("layout-h500dp/cui_server_settings_avatar_layout_0".equals(tag)) {
            return new CuiServerSettingsAvatarLayoutBindingH500dpImpl(component, views);
          }
          if ("layout/cui_server_settings_avatar_layout_0".equals(tag)) {
            return new CuiServerSettingsAvatarLayoutBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for cui_server_settings_avatar_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CUISERVERSETTINGSAVATARLAYOUTTABLET: {
          if ("layout/cui_server_settings_avatar_layout_tablet_0".equals(tag)) {
            return new CuiServerSettingsAvatarLayoutTabletBindingImpl(component, views);
          }
          if ("layout-h500dp/cui_server_settings_avatar_layout_tablet_0".equals(tag)) {
            return new CuiServerSettingsAvatarLayoutTabletBindingH500dpImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for cui_server_settings_avatar_layout_tablet is invalid. Received: " + tag);
        }
        case  LAYOUT_CUISERVERSETTINGSAVATARLAYOUTWITHOUTFRAME: {
          if ("layout/cui_server_settings_avatar_layout_without_frame_0".equals(tag)) {
            return new CuiServerSettingsAvatarLayoutWithoutFrameBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for cui_server_settings_avatar_layout_without_frame is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Reverse mapping from a root tag to its resource id, where a null or unknown tag gives 0. For
   * example, "layout-h500dp/cui_server_settings_avatar_layout_0" gives
   * R.layout.cui_server_settings_avatar_layout.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name for a BR id. Any id outside 0 to 15 gives null, because SparseArray.get
   * returns null for an absent key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Each call creates new instances of the base-adapter mapper and of the core and frames mappers,
   * so the library can consult them as well. The list capacity of 3 equals the count added.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.branerix.android.commonui.core.DataBinderMapperImpl());
    result.add(new com.branerix.android.commonui.frames.DataBinderMapperImpl());
    return result;
  }

  /**
   * Keys 0 to 15 must match the constants in BR in both name and number; the capacity of 16 equals
   * the entry count.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(16);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "addButtonListener");
      sKeys.put(2, "appNameColor");
      sKeys.put(3, "applicationName");
      sKeys.put(4, "bottomButtonDataArray");
      sKeys.put(5, "contextMenuClickListener");
      sKeys.put(6, "data");
      sKeys.put(7, "dragged");
      sKeys.put(8, "editModeActivated");
      sKeys.put(9, "enabled");
      sKeys.put(10, "scaleAndOffset");
      sKeys.put(11, "server");
      sKeys.put(12, "serverClickListener");
      sKeys.put(13, "serverLongClickListener");
      sKeys.put(14, "userData");
      sKeys.put(15, "viewModel");
    }
  }

  /**
   * Holds eleven tags for nine layouts. The avatar and avatar tablet layouts each have a default
   * tag and a layout-h500dp tag, and both tags map to the same resource id.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/cui_server_setting_item_0", R.layout.cui_server_setting_item);
      sKeys.put("layout/cui_server_settings_app_name_0", R.layout.cui_server_settings_app_name);
      sKeys.put("layout-h500dp/cui_server_settings_avatar_layout_0", R.layout.cui_server_settings_avatar_layout);
      sKeys.put("layout/cui_server_settings_avatar_layout_0", R.layout.cui_server_settings_avatar_layout);
      sKeys.put("layout/cui_server_settings_avatar_layout_tablet_0", R.layout.cui_server_settings_avatar_layout_tablet);
      sKeys.put("layout-h500dp/cui_server_settings_avatar_layout_tablet_0", R.layout.cui_server_settings_avatar_layout_tablet);
      sKeys.put("layout/cui_server_settings_avatar_layout_without_frame_0", R.layout.cui_server_settings_avatar_layout_without_frame);
      sKeys.put("layout/cui_server_settings_detail_fragment_0", R.layout.cui_server_settings_detail_fragment);
      sKeys.put("layout/cui_server_settings_main_fragment_0", R.layout.cui_server_settings_main_fragment);
      sKeys.put("layout/cui_server_settings_user_fragment_0", R.layout.cui_server_settings_user_fragment);
      sKeys.put("layout/cui_server_settings_user_fragment_tablet_0", R.layout.cui_server_settings_user_fragment_tablet);
    }
  }
}
