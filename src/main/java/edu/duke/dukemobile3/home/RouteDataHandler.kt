/*
 * Turns a route query result into decoded path polylines and stops, then gives both lists to the
 * callback. Only the first route in the result is read, and every stop is tagged with this
 * handler's routeId.
 */
package edu.duke.dukemobile3.home

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import edu.duke.dukemobile3.TranslocRouteQuery
import edu.duke.dukemobile3.data.transit.Stop

class RouteDataHandler(
    private val routeId: String,
    private val callback: (ArrayList<Stop>, ArrayList<List<LatLng>>) -> Unit
) : (TranslocRouteQuery.Data?) -> Unit {
    override fun invoke(result: TranslocRouteQuery.Data?) {
        val decodedPaths = ArrayList<List<LatLng>>()
        val fetchedStops = ArrayList<Stop>()

        // A null result stops here, so the callback is never called.
        result?.let { data ->
            // Decode polyline paths
            data.translocRoutes()?.data()?.firstOrNull()?.segmentsData()?.filterNotNull()?.forEach { segment ->
                segment.value()?.let {
                    // Each non-null segment string decodes into its own list of points.
                    decodedPaths.add(PolyUtil.decode(it))
                }
            }

            // Parse stops; a stop without a full location is skipped
            data.translocRoutes()?.data()?.firstOrNull()?.stopsData()?.let { stops ->
                for (stopData in stops) {
                    // Missing text fields fall back to empty strings, so the stop is still built.
                    val locType = stopData.locationType() ?: ""
                    val name = stopData.name() ?: ""
                    val stopId = stopData.stopId() ?: ""

                    // Only this stop is dropped when it lacks lat or lng; the loop goes on.
                    val lat = stopData?.location()?.lat() ?: continue
                    val lng = stopData.location()?.lng() ?: continue

                    val location = LatLng(lat, lng)
                    val stop: Stop = Stop(locType, name, stopId, location, this.routeId, false, false)
                    fetchedStops.add(stop)
                }
            }

            // This runs even when the result holds no route, and then both lists are empty.
            callback(fetchedStops, decodedPaths)
        }

    }
}
