// Stand-in for Google Pay's PaymentData (play-services-wallet), which isn't served here: the payment data JSON that
// the payment sheet returns in the activity result's Intent.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
  static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

  private final String json;

  PaymentData(String json) {
    this.json = json;
  }

  /** The payment data in an activity result, or null when the Intent holds none. */
  public static PaymentData getFromIntent(Intent data) {
    String json = data == null ? null : data.getStringExtra(EXTRA_PAYMENT_DATA);
    return json == null ? null : new PaymentData(json);
  }

  public String toJson() {
    return json;
  }
}
