/*
 * Keeps typed references to the two views with ids in the thank-you layout, the tax info button
 * and the thank-you text, which the constructor sets once from its subclass.
 */
package edu.duke.giving_to_duke.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout activity_thank_you: its views with ids.
 */
public abstract class ActivityThankYouBinding extends ViewDataBinding {
  @NonNull
  public final Button taxInfoBtn;

  @NonNull
  public final TextView thankYouTv;

  protected ActivityThankYouBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button taxInfoBtn, TextView thankYouTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.taxInfoBtn = taxInfoBtn;
    this.thankYouTv = thankYouTv;
  }
}
