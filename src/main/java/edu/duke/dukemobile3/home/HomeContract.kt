/*
 * Declares the two sides of the home map screen's model-view-presenter pairing. View holds the
 * calls that draw menus, search panels, building polygons, markers and transit polylines.
 * Presenter holds the calls that load data, track the markers placed on the map and manage
 * per-route vehicle connections. The View is typed with its Presenter through BaseView, and some
 * Presenter calls take a HomeFragment or a GoogleMap, so an implementation works against that
 * concrete fragment and map. Many queries hand their answer to a callback instead of returning it,
 * so callers must continue inside that callback.
 */
package edu.duke.dukemobile3.home

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.maps.android.data.kml.KmlPolygon

import edu.duke.dukemobile3.BasePresenter
import edu.duke.dukemobile3.BaseView
import edu.duke.dukemobile3.SearchQuery
import edu.duke.dukemobile3.data.BuildingData
import edu.duke.dukemobile3.data.mainmenu.MenuRow
import edu.duke.dukemobile3.data.placefavoritesocations.PlaceFavoriteLocation
import edu.duke.dukemobile3.data.transit.RoutePolyline
import edu.duke.dukemobile3.data.transit.Stop
import edu.duke.dukemobile3.data.transit.Vehicle

import java.io.File
import java.util.ArrayList

import kotlinx.coroutines.Job

interface HomeContract {

    /**
     * Each member is a display or navigation step the presenter can ask for; only the polygon and
     * marker factories return a value.
     */
    interface View : BaseView<HomeContract.Presenter> {

        fun refreshMainMenu(mainMenu: ArrayList<MenuRow>)

        fun setupMainMenu(mainMenu: ArrayList<MenuRow>)

        fun setResults(results: ArrayList<String>)

        /**
         * Called to show the place details fragment
         */
        fun showPlaceDetailsFrag(tag: String, placeName: String, placeId: String, address: String, destination: LatLng, showBackBtn: Boolean)

        /**
         * Called to show the general search fragment
         */
        fun showGeneralSearchFrag(tag: String)

        /**
         * Sets the total number of pages for the search query
         */
        fun setTotalNumPages(pages: Int?)

        /**
         * Decides whether to show or hide the search list
         */
        fun showMainSearchList(show: Boolean)

        /**
         * Decides whether to show or hide bottom search results
         */
        fun showBottomSearchResults(show: Boolean)

        /**
         * Sets the unread alerts badges
         */
        fun setAlertBadges(emergencyAlertsCount: Int)

        /**
         * The completion reports whether the route's vehicle socket connected, and whether a socket
         * that failed may be retried.
         */
        fun getMapRouteVehicles(route_id: String, completionHandler: (connected: Boolean, retry: Boolean) -> Unit)

        /**
         * Receives the whole vehicle list for one route at a time, keyed by route_id.
         */
        fun updateRouteVehicles(routeVehicles: ArrayList<Vehicle>, route_id: String)

        fun showBuilding(buildingData: BuildingData)

        fun showRoom(name: String, desc: String, roomNum: String, category: String, point: LatLng)

        fun showPlace(name: String, id: String, address: String?, category: String, open: Boolean, point: LatLng)

        fun showTransitRoutes()

        fun showTransitStopArrivalEstimates(stopId: String)

        fun navToBuildingDetails(tag: String)

        fun panCamera(latLng: LatLng?, zoomLevel: Int)

        fun onLocationDataLoaded()

        fun onLocationDataFailure()

        /**
         * The returned options may be null, so the caller must skip drawing in that case;
         * bldgColor may also be null.
         */
        fun createPolygon(polygon: KmlPolygon, bldgColor: Int?): PolygonOptions?

        fun setPolygonFillColor(polygon: Polygon, color: Int)

        /**
         * Selection takes a list while deselection takes one polygon, so a selection spanning
         * several polygons is cleared one polygon at a time.
         */
        fun setSelectedPolygon(polygons: ArrayList<Polygon>)

        fun deselectPolygon(polygon: Polygon)

        /**
         * Both the position and the returned Marker may be null, so callers must check the result
         * before keeping it.
         */
        fun setMarker(latLng: LatLng?, name: String, icon: Int): Marker?

        fun removeMarker(marker: Marker)

        fun showBuildingDetailFragment(polygon: Polygon) //called when a user selects a building polygon

        /**
         * Paths arrive already decoded as lists of points, with the color passed as a String;
         * removeTransitBusPolyLine takes the same routeId.
         */
        fun drawTransitPolyLine(transitDecodedPaths: List<List<LatLng>>, routeId: String, color: String)

        fun plotTransitStops(transitStops: ArrayList<Stop>)

        fun showAllDiningLocations()

        fun showFavoritePlace(placeFavoriteLocation: PlaceFavoriteLocation)

        fun showProgressBar()

        fun hideProgressBar()

        fun showExploreBottomSheet()

        fun removeTransitBusPolyLine(routeId: String)
    }

    /**
     * Several calls accept a nullable Context or GoogleMap, so implementations must cope with null
     * there.
     */
    interface Presenter : BasePresenter {

        /**
         * Both menu loads return a kotlinx Job, so the caller can cancel or join the loading work.
         */
        fun getInitMainMenuRows(context: Context): Job

        fun getRefreshMainMenuRows(context: Context): Job

        fun logAnalytics(context: Context, logString: String, type: String)

        /**
         * Navigates to an activity
         */
        fun navToActivity(menuRow: MenuRow, context: Context)

        /**
         * Redirects the user to the Duke Mobile Checklist not Duke Mobile.
         */
        fun goToChecklist(context: Context)

        /**
         * Grabs count of alerts that is unread
         */
        fun getAlertCounts(context: Context)

        /**
         * Both arguments are nullable.
         */
        fun getInitialData(context: Context?, map: GoogleMap?)

        fun setCachingDir(cachingDir: File)

        fun submitGeneralSearch(query: String, context: Context, completionHandler: (locations: SearchQuery.Locations?) -> Unit)

        /**
         * Called when the user clicks on a result in the general search
         */
        fun resultClicked(result: String)

        /**
         * search takes a result count and loadNextPage a page number; in both, the callback
         * argument is nullable, so handlers must cope with a missing result.
         */
        fun search(searchText: String, count: Int, context: Context, completionHandler: (searchResult: SearchQuery.Locations?) -> Unit)

        fun loadNextPage(page: Int, context: Context, completionHandler: (searchResult: SearchQuery.Locations?) -> Unit)

        fun backToBuildingDetails(tag: String)

        fun showMultipleEntities(entities: List<String>)

        /**
         * Resuming and removing report a single Boolean, while loadRouteVehicles also reports
         * whether a retry is allowed.
         */
        fun resumeActiveBuses(context: Context?, completionHandler: (connected: Boolean) -> Unit)

        fun removeActiveBusRouteMarkers(context: Context?, completionHandler: (removed: Boolean) -> Unit)

        /**
         * Answers synchronously for one route, unlike the callback-based lookups further down.
         */
        fun checkWebSocketClient(routeId: String):Boolean

        /**
         * The completion receives the same connected and retry flags as getMapRouteVehicles.
         */
        fun loadRouteVehicles(route_id: String, context: Context, fragment: HomeFragment, completionHandler: (connected: Boolean, retry: Boolean) -> Unit)

        fun closeBusWebSocket(routeId: String)

        fun removeMarkers()

        fun getPolygonCenterPoint(polygonPointsList : ArrayList<LatLng>): LatLng

        /**
         * Overloaded for one polygon or a list, matching the View's selection methods.
         */
        fun showSelectedEntity(polygon: Polygon)

        fun showSelectedEntity(polygon: ArrayList<Polygon>)

        fun getBuildingPolygon(buildingId: String): Polygon?

        fun getPlaceDetailsFrag(placeName: String, placeId: String, address: String, destination: LatLng)

        /**
         * findMarker and getStopMarker return directly and may return null, while
         * findRouteBusMarker reports through a callback.
         */
        fun findMarker(id: String): Marker?

        fun getMarkerData(marker: Marker): Any?

        fun addMarker(marker: Marker)

        fun removeMarker(id: String)

        /**
         * The open flag only affects place icons; room icons are chosen by category alone.
         */
        fun getPlaceImageId(category: String, isOpen: Boolean): Int

        fun getRoomImageId(category: String): Int

        fun clearMap()

        fun findRouteBusMarker(id: String, callback: (marker: Marker?) -> Unit)

        fun addRouteBusMarker(marker: Marker)

        fun removeBusRouteMarker(marker: Marker)

        /**
         * The completion reports whether no bus markers, of any route, remain after removal.
         */
        fun removeBusRouteMarkers(route_id: String, completionHandler: (noBusMarkersLeft: Boolean) -> Unit)

        fun getStopMarker(stopId: String): Marker?

        fun addRouteStopMarker(marker: Marker)

        /**
         * Stops are added as a whole list, while removal works per route, per stop or for all
         * stops.
         */
        fun addRouteStops(routeStops: ArrayList<Stop>)

        fun removeTransitRouteStopMarkers(route_id: String)

        fun removeAllTransitRouteStopMarkers()

        fun removeTransitRouteStopMarker(stopId: String)

        fun getSelectedStop(stopId: String): Stop?

        fun getPrevSelectedStop(): Stop?

        fun addTransitBusRoutesPolylines(routePolyline: RoutePolyline)

        /**
         * These on-map checks answer through a callback, and the id passed in may be null.
         */
        fun stopMarkerIsOnMap(stopId: String?, foundMarker: (markerOnMap: Boolean) -> Unit)

        fun getAllSelectedRouteStops(): ArrayList<Stop>?

        fun computeRotation(fraction : Float , start : Float, end: Float) : Float

        fun addLocationsToMap(map: GoogleMap)

        /**
         * The context is nullable.
         */
        fun clearAllTransitRoutes(context: Context?)

        fun removeTransitBusPolyLine(routeId: String)

        fun routePolylineIsOnMap(routeId: String?, foundRoutePolyline: (polyLineOnMap: Boolean) -> Unit)

        /**
         * The match arrives through the callback and may be null.
         */
        fun getFavoritePlaceLocation(locationId: String, context : Context?, matchedFavoritePlace: (placeFavoriteLocation: PlaceFavoriteLocation?) -> Unit)

        fun addFavoritePlaceMarker(marker: Marker)

        fun removeFavoritePlaceMarker(locationId: String)

        /**
         * Builds a PlaceFavoriteLocation from a search record and the favorite flag synchronously;
         * the result is nullable.
         */
        fun mapQueryRecord(searchResult: SearchQuery.Record, isFavorite: Boolean, context: Context?): PlaceFavoriteLocation?

        fun favoriteMarkerIsOnMap(locationId: String?, foundMarker: (markerOnMap: Boolean) -> Unit)
    }
}
