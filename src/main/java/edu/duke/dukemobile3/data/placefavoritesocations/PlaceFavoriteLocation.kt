/*
 * Defines the Room table of favorite locations, keyed by location_id, which the favorites DAO
 * filters by category and updates per row.
 */
package edu.duke.dukemobile3.data.placefavoritesocations

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PlaceFavoriteLocation(
    @PrimaryKey
    val location_id: String,
    val name: String,
    val color: String,
    val coordinates: String,
    val address: String,
    val type: String,
    val category: String,
    val room_number: String,
    val description: String,
    val open_now: Boolean,
    val user_interaction: Boolean,
    val is_selected: Boolean
)
