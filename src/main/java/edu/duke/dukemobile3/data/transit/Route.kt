/*
 * Defines the Room table of transit routes, keyed by route_id, with per-route selection and
 * interaction flags.
 */
package edu.duke.dukemobile3.data.transit

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Route(
    @PrimaryKey
    var route_id: String,
    var name: String,
    var type: String,
    var color: String,
    val user_interaction: Boolean,
    var is_selected: Boolean,
)
