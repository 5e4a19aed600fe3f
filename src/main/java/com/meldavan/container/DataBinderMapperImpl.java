/*
 * Ties four layout resource ids and their root-view tag strings to concrete binding classes.
 * getDataBinder first turns a resource id into a small local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP, then checks the root view's tag against the one expected string
 * before it builds the binding. getLayoutId works the other way, from tag string to resource id,
 * and convertBrIdToString turns BR ids into their names. Each nested holder class fills its table
 * in a static block the first time it is touched. collectDependencies returns the base adapters
 * mapper as the single extra mapper.
 */
package com.meldavan.container;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.meldavan.container.databinding.ActivityScanQrCodeBindingImpl;
import com.meldavan.container.databinding.DialogVersionsUpdateBindingImpl;
import com.meldavan.container.databinding.ItemBackBindingImpl;
import com.meldavan.container.databinding.ViewToolbarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * auto-generated
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not one of these four.
   */
  private static final int LAYOUT_ACTIVITYSCANQRCODE = 1;

  private static final int LAYOUT_DIALOGVERSIONSUPDATE = 2;

  private static final int LAYOUT_ITEMBACK = 3;

  private static final int LAYOUT_VIEWTOOLBAR = 4;

  /**
   * Sized for the four layouts that the static block puts in.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_scan_qr_code, LAYOUT_ACTIVITYSCANQRCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_versions_update, LAYOUT_DIALOGVERSIONSUPDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_back, LAYOUT_ITEMBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_toolbar, LAYOUT_VIEWTOOLBAR);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, a resource id not in the table gives 0, the check below fails, and the method
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root has no tag throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYSCANQRCODE: {
          // Only the exact "_0" tag is accepted, and any other tag for a known layout throws
          // IllegalArgumentException.
          if ("layout/activity_scan_qr_code_0".equals(tag)) {
            return new ActivityScanQrCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_scan_qr_code is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGVERSIONSUPDATE: {
          if ("layout/dialog_versions_update_0".equals(tag)) {
            return new DialogVersionsUpdateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_versions_update is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBACK: {
          if ("layout/item_back_0".equals(tag)) {
            return new ItemBackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_back is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWTOOLBAR: {
          if ("layout/view_toolbar_0".equals(tag)) {
            return new ViewToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_toolbar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup or tag read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read, and a null tag there throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // With no cases listed, a known layout passes the tag check and still falls through to
      // return null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no name, so unknown ids map to null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The holder class loads its table only when convertBrIdToString first reads it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "bean");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag strings that getDataBinder checks, so a tag accepted there maps
     * back to the same layout here.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/activity_scan_qr_code_0", com.meldavan.container.R.layout.activity_scan_qr_code);
      sKeys.put("layout/dialog_versions_update_0", com.meldavan.container.R.layout.dialog_versions_update);
      sKeys.put("layout/item_back_0", com.meldavan.container.R.layout.item_back);
      sKeys.put("layout/view_toolbar_0", com.meldavan.container.R.layout.view_toolbar);
    }
  }
}
