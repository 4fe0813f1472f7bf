/*
 * Holds three location-type labels as compile-time string constants.
 */
package edu.duke.dukemobile3.data

class LocationType {
    companion object {
        const val BUILDING = "Buildings"
        const val ROOM = "Rooms"
        const val PLACES = "Places"
    }
}
