/*
 * Resolves this module's two header layouts for the data binding library by checking the layout
 * resource id and the root view's tag, then building the matching binding class. getLayoutId maps
 * a tag back to the layout id, and convertBrIdToString maps the BR ids to variable names.
 * collectDependencies adds the base adapters mapper, so a merged mapper also consults that one.
 */
package com.branerix.android.commonui.core;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.branerix.android.commonui.core.databinding.CuiAppNameDrawableBinding;
import com.branerix.android.commonui.core.databinding.CuiAppNameTextBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the app name header layouts, which the frames inflate from a view stub, to their bindings.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a layout id that is not in the
   * table.
   */
  private static final int LAYOUT_CUIAPPNAMEDRAWABLE = 1;

  private static final int LAYOUT_CUIAPPNAMETEXT = 2;

  /**
   * Maps the R.layout ids to the local ids used by the switch below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cui_app_name_drawable, LAYOUT_CUIAPPNAMEDRAWABLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cui_app_name_text, LAYOUT_CUIAPPNAMETEXT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // 0 means the layout is not one of this module's, so other mappers can try it.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Inflation puts the "layout/<name>_0" tag on the root; the binding constructor clears it
      // once the binding exists.
      final Object tag = view.getTag();
      if(tag == null) {
        // A layout of this module that has no tag cannot be checked, so the lookup fails instead
        // of returning null.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CUIAPPNAMEDRAWABLE: {
          // A matching layout id with any other tag throws instead of being left to other mappers.
          if ("layout/cui_app_name_drawable_0".equals(tag)) {
            return new CuiAppNameDrawableBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for cui_app_name_drawable is invalid. Received: " + tag);
        }
        case  LAYOUT_CUIAPPNAMETEXT: {
          if ("layout/cui_app_name_text_0".equals(tag)) {
            return new CuiAppNameTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for cui_app_name_text is invalid. Received: " + tag);
        }
      }
    }
    // Null lets a merged mapper try the next mapper.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Both layouts have a single root, so only the first view counts.
    if(views == null || views.length == 0) {
      // A null or empty array returns null, like an unknown layout.
      return null;
    }
    // Both layouts have a single root view, so the first view is enough.
    return getDataBinder(component, views[0], layoutId);
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // For example "layout/cui_app_name_text_0" gives R.layout.cui_app_name_text, and any other
    // string gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id that is not one of the three below.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters mapper is the only dependency listed.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Holds the three BR ids 0, 2 and 3 with their names.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.appNameColor, "appNameColor");
      sKeys.put(BR.applicationName, "applicationName");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The inverse of the table used by getDataBinder: tag string to layout resource id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/cui_app_name_drawable_0", R.layout.cui_app_name_drawable);
      sKeys.put("layout/cui_app_name_text_0", R.layout.cui_app_name_text);
    }
  }
}
