/*
 * Integer ids for data-binding properties; InnerBrLookup maps them back to names.
 */
package edu.duke.giving_to_duke;

public class BR {
  public static final int _all = 0;

  public static final int dukeFunds = 1;
}
