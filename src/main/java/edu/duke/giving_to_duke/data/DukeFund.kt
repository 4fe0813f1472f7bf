/*
 * Holds one fund's description and code as mutable strings.
 */
package edu.duke.giving_to_duke.data

class DukeFund(var fundDescription: String, var fundCode: String)
