package edu.duke.dukemobile3.data

/**
 * collapsed is mutable so the row's expanded state can be toggled in place. Serializable, as the
 * building sheet's list tabs keep their rows in their arguments (saved with the screen's state).
 */
class LocationDetail(
    val id: String,
    val type : String,
    val position : Int,
    val section: String,
    val title: String,
    val placeStatus: String,
    val description: String,
    var collapsed: Boolean
) : java.io.Serializable
