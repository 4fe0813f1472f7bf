/*
 * A plain name and image pair; it is not a Room entity.
 */
package edu.duke.dukemobile3.data.checklist

data class ChecklistKeyItem(
    var name: String,
    var image: String
)
