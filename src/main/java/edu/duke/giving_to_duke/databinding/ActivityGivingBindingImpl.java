/*
 * Builds the giving screen binding from an inflated root. mapBindings walks the view tree and
 * fills a seven-slot array, with slot 0 holding the root and slots 1 to 6 the views whose ids are
 * listed in sViewsWithIds. The constructor casts those slots and hands them to
 * ActivityGivingBinding. With no variables, executing bindings only clears the dirty flag.
 */
package edu.duke.giving_to_duke.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import edu.duke.giving_to_duke.R;

/**
 * Binds activity_giving: finds its views by id; the layout has no variables or expressions.
 */
public class ActivityGivingBindingImpl extends ActivityGivingBinding {
  @Nullable
  private static final IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Maps each view id to its slot in the bindings array, and the constructor's casts depend on
    // these indexes; for example, slot 2 is cast to EditText and becomes amountEt.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.selected_fund_et, 1);
    sViewsWithIds.put(R.id.amount_et, 2);
    sViewsWithIds.put(R.id.give_btn, 3);
    sViewsWithIds.put(R.id.fund_search_sheet, 4);
    sViewsWithIds.put(R.id.fund_search_et, 5);
    sViewsWithIds.put(R.id.funds_rv, 6);
  }

  /**
   * All bits stay set until the constructor's invalidateAll sets the flag to 1, and
   * executeBindings later sets it to 0.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityGivingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ActivityGivingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (EditText) bindings[2], (EditText) bindings[5],
        (LinearLayout) bindings[4], (RecyclerView) bindings[6], (Button) bindings[3], (EditText) bindings[1]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // A flag of 1 marks a pending rebind, and hasPendingBindings reports true until
      // executeBindings clears it.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables, so every variable id is rejected.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
