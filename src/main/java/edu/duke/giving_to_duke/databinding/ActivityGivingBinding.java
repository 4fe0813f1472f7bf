/*
 * Holds typed references to the six views with ids in the giving screen's layout, including the
 * fund search sheet with its search field and list. A subclass looks the views up and passes them
 * to the constructor, which stores each one once.
 */
package edu.duke.giving_to_duke.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of layout activity_giving: its views with ids, with those of the fund search bottom sheet it includes.
 */
public abstract class ActivityGivingBinding extends ViewDataBinding {
  @NonNull
  public final EditText amountEt;

  @NonNull
  public final EditText fundSearchEt;

  @NonNull
  public final LinearLayout fundSearchSheet;

  @NonNull
  public final RecyclerView fundsRv;

  @NonNull
  public final Button giveBtn;

  @NonNull
  public final EditText selectedFundEt;

  /**
   * The binding component, root and _localFieldCount go to ViewDataBinding, and each view argument
   * is stored as given.
   */
  protected ActivityGivingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText amountEt, EditText fundSearchEt, LinearLayout fundSearchSheet, RecyclerView fundsRv,
      Button giveBtn, EditText selectedFundEt) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amountEt = amountEt;
    this.fundSearchEt = fundSearchEt;
    this.fundSearchSheet = fundSearchSheet;
    this.fundsRv = fundsRv;
    this.giveBtn = giveBtn;
    this.selectedFundEt = selectedFundEt;
  }
}
