// Stand-in for Google Pay's AutoResolveHelper (play-services-wallet), which isn't served here: hands a payment task's
// outcome back to the activity's onActivityResult on the main thread, as the payment sheet's result would come:
// RESULT_OK with the payment data in the Intent, or RESULT_CANCELED when the task was cancelled.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import java.lang.reflect.Method;

public final class AutoResolveHelper {
  /** The result code of a failed request. */
  public static final int RESULT_ERROR = 1;

  private AutoResolveHelper() {}

  public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
    final int resultCode;
    final Intent data;
    // Unlike Google Pay's helper, this never waits for the task or reports a failure as
    // RESULT_ERROR.
    if (task.isCanceled()) {
      resultCode = Activity.RESULT_CANCELED;
      data = null;
    } else {
      resultCode = Activity.RESULT_OK;
      data = new Intent().putExtra(PaymentData.EXTRA_PAYMENT_DATA, task.getResult().toJson());
    }
    new Handler(Looper.getMainLooper()).post(() -> deliver(activity, requestCode, resultCode, data));
  }

  // onActivityResult is protected: the result is handed to it the way the framework would, by a call from outside.
  private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
    try {
      Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
      onActivityResult.setAccessible(true);
      onActivityResult.invoke(activity, requestCode, resultCode, data);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
