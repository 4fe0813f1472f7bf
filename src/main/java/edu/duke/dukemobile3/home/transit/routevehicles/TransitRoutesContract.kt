package edu.duke.dukemobile3.home.transit.routevehicles

import android.content.Context

import com.google.android.gms.maps.model.LatLng

import edu.duke.dukemobile3.BasePresenter
import edu.duke.dukemobile3.BaseView
import edu.duke.dukemobile3.data.transit.Route
import edu.duke.dukemobile3.data.transit.Stop
import edu.duke.dukemobile3.home.HomeFragment

/**
 * Pairs the route-selection presenter with its view, so each side depends only on these
 * interfaces.
 */
interface TransitRoutesContract {
    interface TransitRoutesPresenter: BasePresenter {
        fun setParentFragment(parentFragment: HomeFragment?)
        override fun init()
        /**
         * Makes call to get routes data from DB and prepares data for display on the map and
         * assigning adapters for displaying route info
         */
        fun getAllTransitRoutes(context: Context?)

        /**
         * Makes call to get routes data from API and prepares data for display on the map and
         * assigning adapters for displaying route info
         */
        suspend fun getRouteData(transitRoutes: ArrayList<Route>, completionHandler: (success:Boolean)->Unit)

        /**
         * Shows route info obtained from API for transit route data that is currently selected
         * as determined by its highlight status on the screen.
         */
        fun showAllSelectedTransitRoutesData(context: Context?, completionHandler: (success:Boolean)->Unit)

        /**
         * Updates route database with the user's selection for available transit routes
         */
        fun deselectAllRouteSelections(context: Context?, completionHandler: (success: Boolean) -> Unit)

    }

    interface View: BaseView<TransitRoutesPresenter> {
        /**
         * Sets the list of routes to the recyclerview
         * @param routes The list of all existing routes
         */
        fun setTransitRoutes(routes: ArrayList<Route>)

        /**
         * Draws the routes on the map where each polyline along with the stops are drawn
         * @param decodedPaths The array of stops that contain lat + lng
         * @param routeId The id of this route
         * @param color The color code
         */
        fun drawTransitRoute(decodedPaths: List<List<LatLng>>, routeId: String, color: String)

        /**
         * Plots the stops of all the transit routes passed as an argument.
         * The plotting is done using the stopMarkerIcon and latitude, longitude data.
         * @param transitStops List of Stops that need to be plotted to the map
         */
        fun plotTransitStops(transitStops: ArrayList<Stop>)
    }
}
