package edu.duke.dukemobile3.home

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.transit.Stop
import kotlin.jvm.internal.Ref

/**
 * imageId is a shared Ref cell, so a value written here is seen by the caller.
 */
internal class TransitStopVisibilityCallback(private val transitStop: Stop,
                                          private val imageId: Ref.IntRef,
                                          private val fragment: HomeFragment,
                                          private val transitStops: ArrayList<Stop>,
                                          private val isInBounds: Ref.BooleanRef) : (Boolean) -> Unit {

    override fun invoke(markerOnMap: Boolean) {

        // The transit stop is not visible yet and
        // no marker of it is on the map,
        // we need to add the stop marker to the map
        if (!transitStop.isVisible && !markerOnMap) {

            // The tag pairs stop and route ids, so one stop on several routes stays
            // distinguishable.
            val stopIdRoutePair = Pair(transitStop.stopId, transitStop.routeId)
            val marker = fragment.mMap?.addMarker(MarkerOptions()
                    .position(transitStop.location)
                    .flat(true)
                    .draggable(false)
                    .zIndex(0.0f))

            // With no map the marker is null, yet the stop is still marked visible below.
            marker?.tag = stopIdRoutePair
            marker?.snippet = transitStop.locationType
            marker?.title = transitStop.name
            // Setting isVisible keeps later calls from adding a second marker for this stop.
            transitStop.isVisible = true

            // Use the selected icon for a selected stop
            if (transitStop.isSelected) imageId.element = R.drawable.bus_stop_selected
            marker?.setIcon(BitmapDescriptorFactory.fromResource(imageId.element))

            if (marker != null) {
                fragment.mPresenter?.addRouteStopMarker(marker)
            }
        }
    }
}
