/*
 * Groups the map Polyline objects drawn for one route under its routeId.
 */
package edu.duke.dukemobile3.data.transit

import com.google.android.gms.maps.model.Polyline

class RoutePolyline(
    val routeId: String,
    val polylines: ArrayList<Polyline>
)
