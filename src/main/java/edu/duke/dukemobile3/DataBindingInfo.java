/*
 * An empty class that declares nothing beyond its name.
 */
package edu.duke.dukemobile3;

public class DataBindingInfo {
}
