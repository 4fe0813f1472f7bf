// Stand-in for Google Pay's PaymentsClient (play-services-wallet), which isn't served here. There is no payment
// sheet: as a billing stand-in it answers unpaid (the request is cancelled) unless a test's own call to
// setPaymentDataForTest hands it the payment data to return.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
  private static volatile String testPaymentData;

  PaymentsClient() {}

  /** Test control: the payment data JSON the next requests return; null (the default) cancels them. */
  public static void setPaymentDataForTest(String paymentDataJson) {
    testPaymentData = paymentDataJson;
  }

  public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
    String json = testPaymentData;
    // The request is ignored, unlike Google Pay's client.
    return json == null ? Tasks.forCanceled() : Tasks.forResult(new PaymentData(json));
  }
}
