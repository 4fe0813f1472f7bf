/*
 * Wraps a single Android Location in a one-property data class.
 */
package edu.duke.dukemobile3.data

import android.location.Location

data class UserLocation(
    val location: Location
)
