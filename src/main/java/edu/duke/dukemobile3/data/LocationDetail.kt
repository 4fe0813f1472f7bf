package edu.duke.dukemobile3.data

/**
 * collapsed is mutable so the row's expanded state can be toggled in place.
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
)
