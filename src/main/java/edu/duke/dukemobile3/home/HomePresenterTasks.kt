/*
 * Top-level factories that let HomePresenter create its callbacks, predicates and coroutine tasks
 * without naming their classes; most construct an object or call its run. The three written out in
 * full do work of their own: clearing the selected routes from the map, handing a matched favorite
 * over, and summing alert counts for the badge. Each of those three moves to Dispatchers.Main,
 * through presenter.scope or withContext, before calling the presenter's map or view methods.
 */
package edu.duke.dukemobile3.home

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import edu.duke.dukemobile3.data.placefavoritesocations.PlaceFavoriteLocation
import edu.duke.dukemobile3.data.transit.Stop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The tasks and callbacks HomePresenter starts, each joined to the class in home/ that does the work.

internal fun getInitialDataCallback(presenter: HomePresenter, map: GoogleMap?, context: Context?) = InitialDataCallback(presenter, map, context)

/**
 * Declared suspend, so only a coroutine or another suspend function can call it.
 */
internal suspend fun initMainMenuRowsTask(presenter: HomePresenter, context: Context) = InitMainMenuRowsTask(presenter, context).run()

internal suspend fun refreshMainMenuRowsTask(presenter: HomePresenter, context: Context) = RefreshMainMenuRowsTask(presenter, context).run()

/**
 * No separate class: this delegates straight to presenter.observeRouteVehicles.
 */
internal fun loadRouteVehiclesTask(presenter: HomePresenter, fragment: HomeFragment, routeId: String) = presenter.observeRouteVehicles(fragment, routeId)

internal fun loadRouteVehiclesCallback(presenter: HomePresenter, completionHandler: (Boolean, Boolean) -> Unit, routeId: String) = RouteSocketCallback(presenter, completionHandler, routeId)

internal fun retryBusSocketCallback(presenter: HomePresenter, routeId: String, count: Int) = RetryBusSocketCallback(presenter, routeId, count)

internal fun getTransitRoutesCallback(presenter: HomePresenter, completionHandler: (Boolean) -> Unit) = TransitRoutesCallback(presenter, completionHandler)

internal fun routeDataCallback(routeId: String, callback: (ArrayList<Stop>, ArrayList<List<LatLng>>) -> Unit) = RouteDataHandler(routeId, callback)

internal fun removeTransitBusPolyLineFilter(routeId: String) = RemoveTransitBusPolyLinePredicate(routeId)

/**
 * This and the next two start the work at once by calling run, rather than returning an object for
 * the presenter to start.
 */
internal fun removeActiveBusRouteMarkersTask(presenter: HomePresenter, context: Context, completionHandler: (Boolean) -> Unit) = RemoveActiveRoutesCoroutine(presenter, context, completionHandler).run()

internal fun resumeActiveBusesTask(presenter: HomePresenter, context: Context, completionHandler: (Boolean) -> Unit) = ResumeActiveBusesCoroutine(presenter, context, completionHandler).run()

internal fun resumeRouteBusesTask(presenter: HomePresenter, routeId: String, completionHandler: (Boolean, Boolean) -> Unit) = ResumeRouteBusesCoroutine(presenter, routeId, completionHandler).run()

internal fun removeRouteStopsFilter(routeId: String?) = RemoveRouteStopsPredicate(routeId)

internal fun searchTask(presenter: HomePresenter, query: String) = SearchRunnable(presenter, query)

/**
 * Returns LoadNextPageCallback as it stands, not a newly built instance, so every caller gets the
 * same one.
 */
internal fun loadNextPageCompletion() = LoadNextPageCallback

/**
 * Takes the selected routes' lines, stop markers, bus markers and sockets off the map.
 */
internal fun clearAllTransitRoutesTask(presenter: HomePresenter, context: Context?) {
    // A null context returns at once and a null repository skips the call, so in either case
    // nothing is removed.
    presenter.repository?.getSelectedTransitRoutes(context ?: return) { routes ->
        presenter.scope.launch(Dispatchers.Main) {
            // Runs on the main thread, which Google Map changes require; the repository's callback
            // may arrive on another thread.
            for (route in routes) {
                presenter.removeTransitBusPolyLine(route.route_id)
                presenter.removeTransitRouteStopMarkers(route.route_id)
                presenter.removeBusRouteMarkers(route.route_id) {}
                presenter.closeRouteSocket(route)
            }
        }
    }
}

/**
 * The repository answers on its IO thread; the matched favorite is handed over on the main thread.
 */
internal fun getFavoritePlaceLocationCallback(
    presenter: HomePresenter,
    locationId: String,
    context: Context,
    matchedFavoritePlace: (PlaceFavoriteLocation?) -> Unit
): (PlaceFavoriteLocation?) -> Unit = { place ->
    presenter.scope.launch(Dispatchers.Main) { matchedFavoritePlace(place) }
}

/**
 * Adds the checklist's alert count to the safety count and shows the total on the menu badge.
 */
internal suspend fun getChecklistAlertCountTask(presenter: HomePresenter, context: Context) {
    // A null repository or null count gives 0, so the badge then shows totalAlertCount alone; e.g.
    // 2 plus a checklist count of 3 shows 5.
    val checklistCount = presenter.repository?.getChecklistAlertCount(context) ?: 0
    // Only the badge update moves to the main thread; the count is read on the caller's context.
    withContext(Dispatchers.Main) {
        presenter.mView.setAlertBadges(presenter.totalAlertCount + checklistCount)
    }
}
