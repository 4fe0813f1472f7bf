/*
 * Loads transit routes through the repository, finds the selected ones, and for each one decodes
 * its encoded path segments and stop locations into map points that the view plots and draws. The
 * presenter registers itself with the view when it is built, and the parent fragment must be set
 * through setParentFragment before route loading can also ask it for vehicles. All coroutines
 * share one job on the main dispatcher, with repository and database work moved to the IO
 * dispatcher. Completion callbacks fire once every selected route's lookup has returned, or once
 * all stored selections are cleared.
 */
package edu.duke.dukemobile3.home.transit.routevehicles

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import edu.duke.dukemobile3.data.transit.Route
import edu.duke.dukemobile3.data.transit.Stop
import edu.duke.dukemobile3.home.HomeFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TransitRoutesPresenter(view: TransitRoutesContract.View): TransitRoutesContract.TransitRoutesPresenter {

    var transitRoutesView: TransitRoutesContract.View? = view

    /**
     * Every coroutine launched from scope is a child of this job, so cancelling it would stop them
     * all together.
     */
    private val transitJob = Job()
    private val scope = CoroutineScope(Dispatchers.Main + transitJob)

    private var mainRepository: Repository? = Repository.newInstance()
    var homeFragment: HomeFragment? = null

    init {
        transitRoutesView?.setPresenter(this)
    }

    //invoke bus api and get list
    override suspend fun getRouteData(transitRoutes: ArrayList<Route>, completionHandler: (Boolean) -> Unit) {
        // The selected count is fixed before any request starts, so the callbacks below know how
        // many replies to wait for.
        var selectedRoutesCount = 0
        for (route in transitRoutes) {
            if (route.is_selected){
                selectedRoutesCount += 1
            }
        }

        /** Number of selected routes; if none are selected, finish right away. */
        if (selectedRoutesCount > 0) {
            /** When there is MULTIPLE routes, counted = num of routes looked up
            when counted == num routes, finish call back*/
            var counted = 0
            for (route in transitRoutes) {
                // The pause comes before every route, selected or not, so requests start at least
                // 400 ms apart; with three routes the last one waits about 1.2 s before it is
                // considered.
                delay(400)
                if (route.is_selected) {
                    // The repository calls this once per request, and replies can come back in any
                    // order; only the count of replies decides when loading is finished.
                    mainRepository?.loadTransitRouteData(route.route_id) {
                        val decodedRoutes = ArrayList<List<LatLng>>()
                        val stops = ArrayList<Stop>()
                        if (it != null) {
                            // Only the first entry of the returned route data is read for both
                            // segments and stops.
                            val segments = it.translocRoutes()?.data()?.first()?.segmentsData()
                            segments?.forEach { datum ->
                                val decodedRoute = PolyUtil.decode(datum.value() ?: return@forEach)
                                decodedRoutes.add(decodedRoute)
                            }

                            val stopsData = it.translocRoutes()?.data()?.first()?.stopsData()
                            if (stopsData != null) {
                                // Skips the stops without a location
                                for (datum in stopsData) {
                                    val locationType = datum.locationType()
                                    val stopName = datum.name()
                                    val stopId = datum.stopId()
                                    // A missing lat or lng drops just that stop; the stops after
                                    // it are still plotted.
                                    val lat = datum.location()?.lat() ?: continue
                                    val lng = datum.location()?.lng() ?: continue
                                    val latLng = LatLng(lat, lng)

                                    // Missing text fields become empty strings, and each new stop
                                    // starts unselected and hidden.
                                    val stop = Stop(locationType ?: "", stopName ?: "", stopId ?: "", latLng, route.route_id, isSelected = false, isVisible = false)
                                    stops.add(stop)
                                }
                            }

                            transitRoutesView?.plotTransitStops(stops)
                            transitRoutesView?.drawTransitRoute(decodedRoutes, route.route_id, route.color) //draw
                        }

                        // The count also rises when the reply is null, so a failed route still
                        // lets the completion fire, though nothing is drawn for it.
                        counted += 1

                        if (selectedRoutesCount == counted) {
                            // The handler is always given true, whether or not each route loaded.
                            completionHandler(true)
                        }
                    }
                    // The vehicle result is ignored, and nothing is requested if no parent
                    // fragment has been set.
                    homeFragment?.getMapRouteVehicles(route.route_id) { _, _ ->

                    }
                }
            }
        } else {
            // With no selected routes, the handler is called right away without waiting for any
            // delay.
            completionHandler(true)
        }
    }

    override fun setParentFragment(parentFragment: HomeFragment?) {
        this.homeFragment = parentFragment
    }

    //gets all routes and only the currently selected routes
    override fun getAllTransitRoutes(context: Context?) {
        mainRepository?.getTransitRoutesFavoriteLocations(context) { transitRoutes ->
            if (transitRoutes != null) {
                // A null route list leaves the view unchanged.
                transitRoutesView?.setTransitRoutes(transitRoutes)
            }
        }
    }

    //gets all transit routes data and only routes that are selected
    override fun showAllSelectedTransitRoutesData(context: Context?, completionHandler: (Boolean) -> Unit) {
        scope.launch(Dispatchers.IO) {
            mainRepository?.getTransitRoutesFavoriteLocations(context) { transitRoutes ->
                if (transitRoutes != null) {
                    // A second IO coroutine is needed because getRouteData suspends and the
                    // repository callback is not a coroutine; if the list is null, the completion
                    // handler is never called.
                    scope.launch(Dispatchers.IO) {
                        getRouteData(transitRoutes) { success ->
                            completionHandler(success)
                        }
                    }
                }
            }
        }
    }



    override fun deselectAllRouteSelections(context: Context?, completionHandler: (Boolean) -> Unit) {
        context?.let {
            val dao = DukeMobileRoomDatabase.getDatabase(it).transitRoutesDao()

            scope.launch(Dispatchers.IO) {
                for (route in dao.getTransitRoutes()) {
                    // Mark the default route as interacted with before clearing all selections
                    if(route.user_interaction == false && route.route_id == "4008330") {
                        dao.updateRouteUserInteraction(true, route.route_id)
                    }
                    dao.updateRouteSelection(false, route.route_id)
                }

                // The handler runs on the IO thread after every route is updated; with a null
                // context nothing runs and it is never called.
                completionHandler(true);
            }
        }
    }



    /**
     * Nothing is set up here, because the view is already linked in the class's init block.
     */
    override fun init() {

    }
}
