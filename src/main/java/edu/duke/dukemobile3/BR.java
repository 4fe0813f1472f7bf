/*
 * Integer ids for data-binding properties: _all is 0 and dukeFunds is 1.
 */
package edu.duke.dukemobile3;

public class BR {
  public static final int _all = 0;

  public static final int dukeFunds = 1;
}
