/*
 * Creates data-binding objects for three layouts: app bar, bottom buttons and toolbar. A layout
 * resource id is first turned into a small internal constant. The root view's tag, written as
 * "layout/<name>_0" or "layout-v24/<name>_0", then picks which binding class to build; only the
 * toolbar has a separate v24 variant. Reverse lookups map tags to layout ids and variable ids to
 * names. collectDependencies supplies further mappers for layouts this one does not cover.
 */
package com.branerix.android.commonui.frames;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The internal constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * means the layout is not handled here.
   */
  private static final int LAYOUT_CUIFRAMESAPPBAR = 1;

  private static final int LAYOUT_CUIFRAMESBOTTOMBUTTONS = 2;

  private static final int LAYOUT_CUIFRAMESTOOLBAR = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branerix.android.commonui.frames.R.layout.cui_frames_appbar, LAYOUT_CUIFRAMESAPPBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branerix.android.commonui.frames.R.layout.cui_frames_bottom_buttons, LAYOUT_CUIFRAMESBOTTOMBUTTONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branerix.android.commonui.frames.R.layout.cui_frames_toolbar, LAYOUT_CUIFRAMESTOOLBAR);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: an unknown layoutId gives 0, fails the > 0 test, and the method returns null,
    // meaning this mapper does not handle that layout.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root without a tag cannot be matched to a variant, so this throws instead of returning
      // null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CUIFRAMESAPPBAR: {
          if ("layout/cui_frames_appbar_0".equals(tag)) {
            // The single view is wrapped in a one-element array, the same form the multi-root
            // overload receives.
            return new com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for cui_frames_appbar is invalid. Received: " + tag);
        }
        case  LAYOUT_CUIFRAMESBOTTOMBUTTONS: {
          if ("layout/cui_frames_bottom_buttons_0".equals(tag)) {
            return new com.branerix.android.commonui.frames.databinding.CuiFramesBottomButtonsBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for cui_frames_bottom_buttons is invalid. Received: " + tag);
        }
        case  LAYOUT_CUIFRAMESTOOLBAR: {
          if ("layout/cui_frames_toolbar_0".equals(tag)) {
            return new com.branerix.android.commonui.frames.databinding.CuiFramesToolbarBindingImpl(component, new View[]{view});
          }
          // The v24 tag belongs to the layout-v24 resource folder, which is picked on API 24 and
          // above, and it gets its own binding class.
          if ("layout-v24/cui_frames_toolbar_0".equals(tag)) {
            return new com.branerix.android.commonui.frames.databinding.CuiFramesToolbarBindingV24Impl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for cui_frames_toolbar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup. Otherwise only the first view's tag
    // decides the variant.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CUIFRAMESAPPBAR: {
          if ("layout/cui_frames_appbar_0".equals(tag)) {
            return new com.branerix.android.commonui.frames.databinding.CuiFramesAppbarBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for cui_frames_appbar is invalid. Received: " + tag);
        }
        case  LAYOUT_CUIFRAMESBOTTOMBUTTONS: {
          if ("layout/cui_frames_bottom_buttons_0".equals(tag)) {
            return new com.branerix.android.commonui.frames.databinding.CuiFramesBottomButtonsBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for cui_frames_bottom_buttons is invalid. Received: " + tag);
        }
        case  LAYOUT_CUIFRAMESTOOLBAR: {
          if ("layout/cui_frames_toolbar_0".equals(tag)) {
            return new com.branerix.android.commonui.frames.databinding.CuiFramesToolbarBindingImpl(component, views);
          }
          if ("layout-v24/cui_frames_toolbar_0".equals(tag)) {
            return new com.branerix.android.commonui.frames.databinding.CuiFramesToolbarBindingV24Impl(component, views);
          }
          throw new IllegalArgumentException("The tag for cui_frames_toolbar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      // A null tag gives 0, the same value as an unknown tag.
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids missing from InnerBrLookup, such as 1 or 5 and above, return null because
    // SparseArray.get defaults to null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Builds a new list on each call, holding the androidx base adapters' mapper and the core
    // module's mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.branerix.android.commonui.core.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Holds names for variable ids 0, 2, 3 and 4 only.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(2, "appNameColor");
      sKeys.put(3, "applicationName");
      sKeys.put(4, "bottomButtonDataArray");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Both toolbar tags map to the same layout id, so getLayoutId cannot tell the variants apart;
     * getDataBinder tells them apart by the tag.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/cui_frames_appbar_0", com.branerix.android.commonui.frames.R.layout.cui_frames_appbar);
      sKeys.put("layout/cui_frames_bottom_buttons_0", com.branerix.android.commonui.frames.R.layout.cui_frames_bottom_buttons);
      sKeys.put("layout/cui_frames_toolbar_0", com.branerix.android.commonui.frames.R.layout.cui_frames_toolbar);
      sKeys.put("layout-v24/cui_frames_toolbar_0", com.branerix.android.commonui.frames.R.layout.cui_frames_toolbar);
    }
  }
}
