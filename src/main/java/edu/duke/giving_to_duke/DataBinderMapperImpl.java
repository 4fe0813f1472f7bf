/*
 * Connects five layout resources to their generated data-binding classes. getDataBinder translates
 * a resource id into a local code through INTERNAL_LAYOUT_ID_LOOKUP, checks that the root view's
 * tag is the exact "layout/<name>_0" string for that layout, and constructs the matching binding,
 * returning null for layouts it does not know. getLayoutId runs the reverse path from tag to
 * resource id, convertBrIdToString turns BR ids into names, and collectDependencies hands the
 * framework the base-adapters mapper as well.
 */
package edu.duke.giving_to_duke;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import edu.duke.giving_to_duke.databinding.ActivityGivingBindingImpl;
import edu.duke.giving_to_duke.databinding.ActivityThankYouBindingImpl;
import edu.duke.giving_to_duke.databinding.DefaultBottomSheetBindingImpl;
import edu.duke.giving_to_duke.databinding.FragmentFundSelectionBottomsheetBindingImpl;
import edu.duke.giving_to_duke.databinding.FundSearchBottomSheetBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the
   * layout is not one of these five.
   */
  private static final int LAYOUT_ACTIVITYGIVING = 1;

  private static final int LAYOUT_ACTIVITYTHANKYOU = 2;

  private static final int LAYOUT_DEFAULTBOTTOMSHEET = 3;

  private static final int LAYOUT_FRAGMENTFUNDSELECTIONBOTTOMSHEET = 4;

  private static final int LAYOUT_FUNDSEARCHBOTTOMSHEET = 5;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_giving, LAYOUT_ACTIVITYGIVING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_thank_you, LAYOUT_ACTIVITYTHANKYOU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.default_bottom_sheet, LAYOUT_DEFAULTBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_fund_selection_bottomsheet, LAYOUT_FRAGMENTFUNDSELECTIONBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fund_search_bottom_sheet, LAYOUT_FUNDSEARCHBOTTOMSHEET);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.activity_giving yields 1 and enters the switch; a resource id from another
    // module yields 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout with no tag throws RuntimeException; a tag that is present but not the
      // exact expected string throws IllegalArgumentException in the case below.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYGIVING: {
          if ("layout/activity_giving_0".equals(tag)) {
            return new ActivityGivingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_giving is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTHANKYOU: {
          if ("layout/activity_thank_you_0".equals(tag)) {
            return new ActivityThankYouBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_thank_you is invalid. Received: " + tag);
        }
        case  LAYOUT_DEFAULTBOTTOMSHEET: {
          if ("layout/default_bottom_sheet_0".equals(tag)) {
            return new DefaultBottomSheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for default_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFUNDSELECTIONBOTTOMSHEET: {
          if ("layout/fragment_fund_selection_bottomsheet_0".equals(tag)) {
            return new FragmentFundSelectionBottomsheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_fund_selection_bottomsheet is invalid. Received: " + tag);
        }
        case  LAYOUT_FUNDSEARCHBOTTOMSHEET: {
          if ("layout/fund_search_bottom_sheet_0".equals(tag)) {
            return new FundSearchBottomSheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fund_search_bottom_sheet is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty input returns null before any lookup; for a known layout only the first root's
    // tag is checked for null, and the method then returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Both a null tag and an unlisted tag yield 0, e.g. "layout/activity_giving_0" gives
    // R.layout.activity_giving and "layout/other_0" gives 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id it lacks: 1 gives "dukeFunds", 2 gives null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The base-adapters mapper is returned so its bindings are looked up alongside these.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder class: the JVM runs this static initializer only when sKeys is first read, so
   * the table is built on first use.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "dukeFunds");
    }
  }

  /**
   * Keys are the same tags getDataBinder checks and the values are the resource ids
   * INTERNAL_LAYOUT_ID_LOOKUP holds, so a tag maps to an id that maps to a local code.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_giving_0", R.layout.activity_giving);
      sKeys.put("layout/activity_thank_you_0", R.layout.activity_thank_you);
      sKeys.put("layout/default_bottom_sheet_0", R.layout.default_bottom_sheet);
      sKeys.put("layout/fragment_fund_selection_bottomsheet_0", R.layout.fragment_fund_selection_bottomsheet);
      sKeys.put("layout/fund_search_bottom_sheet_0", R.layout.fund_search_bottom_sheet);
    }
  }
}
