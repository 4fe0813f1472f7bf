/*
 * Defines the Room entity for a transit stop, keyed by stopId and tied to one routeId, with
 * mutable selected and visible flags.
 */
package edu.duke.dukemobile3.data.transit

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.android.gms.maps.model.LatLng

@Entity
data class Stop(
    val locationType: String,
    val name: String,
    @PrimaryKey
    val stopId: String,
    val location: LatLng,
    val routeId: String,
    var isSelected: Boolean,
    var isVisible: Boolean,
)
