// Stand-in for Google Pay's WalletConstants (play-services-wallet), which isn't served here: the environment constant
// GivingActivity passes. The stand-in has no environments, so the value is only carried.
package com.google.android.gms.wallet;

public final class WalletConstants {
  public static final int ENVIRONMENT_TEST = 3;

  private WalletConstants() {}
}
