/*
 * Holds one place-detail entry, an event, special or dining menu link, with mutable collapsed
 * state and section.
 */
package edu.duke.dukemobile3.data.placedetails

class PlaceInfo (
        //place info events & specials
    val position: Int,
    val dateFormatted: String,
    val timeRangeFormatted: String,
    val title: String,
    val type: String,
    var collapsed: Boolean,
    var section: String,

    //Dining
    val menuUrl: String
)
