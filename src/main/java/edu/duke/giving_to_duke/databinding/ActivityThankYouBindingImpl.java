/*
 * Builds the thank-you binding. mapBindings fills a three-slot array from the root, with slot 0
 * the root and slots 1 and 2 the text and the button according to sViewsWithIds. The constructor
 * casts them into ActivityThankYouBinding and then schedules a first rebind.
 */
package edu.duke.giving_to_duke.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import edu.duke.giving_to_duke.R;

/**
 * Binds activity_thank_you: finds its views by id; the layout has no variables or expressions.
 */
public class ActivityThankYouBindingImpl extends ActivityThankYouBinding {
  @Nullable
  private static final IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // The constructor casts slot 1 to TextView and slot 2 to Button, so changing these numbers
    // without changing the casts fails with ClassCastException.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.thank_you_tv, 1);
    sViewsWithIds.put(R.id.tax_info_btn, 2);
  }

  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityThankYouBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ActivityThankYouBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (Button) bindings[2], (TextView) bindings[1]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Sets the dirty flag and requests a rebind. executeBindings then only clears the flag, since
    // there is nothing to bind.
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
