// Stand-in for Google Play services' Task (play-services-tasks), which isn't served here: the outcome of one
// Google Pay call, either a result or cancelled. Only what the wallet stand-in uses.
package com.google.android.gms.tasks;

public class Task<TResult> {
  private final TResult result;

  /** A task that ended with result, or was cancelled when result is null. */
  public Task(TResult result) {
    this.result = result;
  }

  public boolean isCanceled() {
    return result == null;
  }

  public TResult getResult() {
    return result;
  }
}
