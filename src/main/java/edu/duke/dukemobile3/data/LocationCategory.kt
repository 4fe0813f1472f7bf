/*
 * Groups the location category label strings as compile-time constants, so code uses names such as
 * LocationCategory.DINING without an instance.
 */
package edu.duke.dukemobile3.data

class LocationCategory {
    companion object {
        const val LACTATION_ROOM = "Lactation room"
        const val DINING = "Dining"
        const val DUKE_CARD = "DukeCard"
        const val DUKE_GARDENS = "Duke Gardens"
        const val THE_LINK = "The Link"
        const val DUKE_STORES = "Duke Stores"
    }
}
