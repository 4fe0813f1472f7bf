/*
 * Wraps the inflated fragment_fund_selection_bottomsheet root in a binding that exposes no child
 * views and accepts no variables. The root is the only slot mapBindings fills, and the dirty flag
 * only records whether a rebind is pending.
 */
package edu.duke.giving_to_duke.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds fragment_fund_selection_bottomsheet on its own: no views with ids are read from it and it has no variables or expressions.
 */
public class FragmentFundSelectionBottomsheetBindingImpl extends ViewDataBinding {
  private long mDirtyFlags = 0xffffffffffffffffL;

  public FragmentFundSelectionBottomsheetBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // One slot, no includes and no id map mean only the root view is recorded.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
  }

  private FragmentFundSelectionBottomsheetBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 0 matches onFieldChange, which never reports a change.
    super(bindingComponent, root, 0);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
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
