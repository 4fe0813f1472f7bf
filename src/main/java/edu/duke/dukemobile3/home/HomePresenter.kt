/*
 * Presents the home map screen: it turns the initial location data into tagged building polygons,
 * runs location search, and tracks the markers it or the view puts on the map. Search goes through
 * the repository page by page when the network is up, and falls back to matching loaded building
 * names when it is not. Records kept from search feed showMultipleEntities, resultClicked and
 * getMarkerData, while the marker lists keep favourites, transit stops and buses apart so each
 * group can be found and removed on its own. Coroutine work starts on the main dispatcher and
 * hands IO work to task functions that receive this presenter. init() must run before the rest,
 * because the lists stay null until it does.
 */
package edu.duke.dukemobile3.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.maps.android.data.kml.KmlPolygon
import edu.duke.dukemobile.DirectoryActivity
import edu.duke.dukemobile.PlacesActivity
import edu.duke.dukemobile.SafetyActivity
import edu.duke.dukemobile.TransportationActivity
import edu.duke.dukemobile3.InitialDataQuery
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.SearchQuery
import edu.duke.dukemobile3.api.EmergencyFeedCallback
import edu.duke.dukemobile3.api.NetworkManager
import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.api.WebSocketClient
import edu.duke.dukemobile3.data.BuildingData
import edu.duke.dukemobile3.data.BuildingMetadata
import edu.duke.dukemobile3.data.mainmenu.MenuRow
import edu.duke.dukemobile3.data.placefavoritesocations.PlaceFavoriteLocation
import edu.duke.dukemobile3.data.transit.RoutePolyline
import edu.duke.dukemobile3.data.transit.Stop
import edu.duke.dukemobile3.flyers.FlyersActivity
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.placedetails.PlaceDetailsFragment
import edu.duke.dukemobile3.home.generalsearch.GeneralSearchFragment
import edu.duke.dukemobile3.studentchecklist.StudentChecklistActivity
import edu.duke.giving_to_duke.ui.give.GivingActivity
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Registers itself with the view at construction. Every list it owns stays null until init() runs,
 * so methods that dereference them with !! throw if called earlier.
 */
class HomePresenter(internal val mView: HomeContract.View) : HomeContract.Presenter {
    private var parentJob: Job = Job()
    private val coroutineContext: CoroutineContext get() = parentJob + Dispatchers.Main
    /**
     * Built once from the initial parentJob, so this scope keeps that Job even if parentJob is
     * later reassigned.
     */
    internal val scope = CoroutineScope(coroutineContext)

    /**
     * Set true by reconnectSocket and cleared only when retryBusSocketConnection reaches a count
     * of 0.
     */
    private var reconnectingSocket: Boolean = false
    /**
     * Initial location records that addLocationsToMap reads; nothing is drawn while this is null.
     */
    internal var locations: List<InitialDataQuery.Record>? = null
    /**
     * One entry per drawn location, holding its metadata and polygons; offline search, name
     * lookups and getBuildingPolygon all scan it in insertion order.
     */
    private var mBuildingData: MutableList<BuildingData>? = null
    private var mMarkers : MutableList<Marker>? = null
    internal var routeBusMarkers : MutableList<Marker>? = null
    private var favoritePlacesMarkers : MutableList<Marker>? = null
    private var allSelectedRouteStops : ArrayList<Stop>? = null
    /**
     * Each stop marker's tag is read as a Pair whose first value is compared to a stop id and
     * whose second to a route id; markers with any other tag never match those lookups.
     */
    private var routeStopMarkers : ArrayList<Marker>? = null
    private var liveTransitVehicleMarkers : MutableList<Marker>? = null
    private var mHighlightedPolygons: MutableList<Polygon>? = null
    /**
     * Maps a marker shown for search results to the record behind it, either a SearchQuery.Record
     * or, on the building-name path of showMultipleEntities, a BuildingData.
     */
    private var searchResultMarkerMap: HashMap<Marker, Any>? = null

    //key routeid; the sockets of several routes put their clients from their own threads at once
    internal var busSocketClientMap: ConcurrentHashMap<String, WebSocketClient>? = null
    /**
     * Records from the latest search; later pages are appended, and a non-null value changes how
     * showMultipleEntities and resultClicked behave.
     */
    private var searchResults: List<SearchQuery.Record>? = null
    internal var lastSearchStr: String? = null

    private val transitBusRoutesPolylines : ArrayList<RoutePolyline> = arrayListOf()

    internal var repository: Repository? = null
    private var networkMgr: NetworkManager? = null

    var homeViewModel: HomeViewModel? = null
    var totalAlertCount = 0

    init {
        mView.setPresenter(this)
    }

    /**
     * Collections are created only on the first call, when mBuildingData is still null, so calling
     * again keeps existing markers. The selected stops and the repository and network helpers are
     * replaced on every call.
     */
    override fun init() {
        if (mBuildingData == null) {
            mBuildingData = ArrayList()
            mMarkers = ArrayList()
            routeBusMarkers = ArrayList()
            favoritePlacesMarkers = ArrayList()
            routeStopMarkers = ArrayList()
            liveTransitVehicleMarkers = ArrayList()
            mHighlightedPolygons = ArrayList()
            searchResultMarkerMap = HashMap()
            busSocketClientMap = ConcurrentHashMap()
        }
        allSelectedRouteStops = ArrayList()

        repository = Repository.newInstance()
        networkMgr = NetworkManager.newInstance()
    }

    override fun setCachingDir(cachingDir: File) {
        repository?.setCachingDir(cachingDir)
    }

    override fun getInitialData(context: Context?, map: GoogleMap?) {
        mView.showProgressBar()
        // The progress bar is shown here; the callback built from this presenter, the map and the
        // context handles the query result.
        repository?.queryInitialData(getInitialDataCallback(this, map, context))
    }

    override fun getInitMainMenuRows(context: Context) =
        scope.launch(Dispatchers.IO) { initMainMenuRowsTask(this@HomePresenter, context)}

    override fun getRefreshMainMenuRows(context: Context) =
        scope.launch(Dispatchers.IO) { refreshMainMenuRowsTask(this@HomePresenter, context)}

    override fun loadRouteVehicles(route_id: String, context: Context, fragment: HomeFragment, completionHandler: (Boolean, Boolean) -> Unit) {
        // ViewModelProviders scopes the model to the fragment, so repeated calls for the same
        // fragment reuse one HomeViewModel.
        homeViewModel = ViewModelProviders.of(fragment).get(HomeViewModel::class.java)
        // The main-thread task and the realtime location request are both started here; neither
        // waits for the other.
        scope.launch(Dispatchers.Main) { loadRouteVehiclesTask(this@HomePresenter, fragment, route_id) }
        homeViewModel?.getRealtimeBusLocation(route_id, loadRouteVehiclesCallback(this, completionHandler, route_id))
    }

    /**
     * A count of 0 ends the attempts and clears reconnectingSocket; otherwise the view is asked
     * for the route's vehicles, with the count handed to the callback.
     */
    internal fun retryBusSocketConnection(route_id: String, count: Int) {
        if (count == 0) {
            reconnectingSocket = false
            return
        }
        mView.getMapRouteVehicles(route_id, retryBusSocketCallback(this, route_id, count))
    }

    internal fun reconnectSocket(route_id: String) {
        // Starts a reconnect sequence with a budget of 5 attempts.
        reconnectingSocket = true
        retryBusSocketConnection(route_id, 5)
    }

    override fun addLocationsToMap(map: GoogleMap) {
        // A reload replaces the buildings drawn by the previous load.
        mBuildingData?.forEach { building -> building.polygons.forEach { it.remove() } }
        mBuildingData?.clear()
        if (locations != null){
            for (location in locations!!) {
                val locName = location.nameDisplay()
                val locId = location.id()
                val locType = location.type()

                var subId: String? = null
                var address: String? = null
                if (location is InitialDataQuery.AsBuilding){
                    subId = location.attrSubId()
                    address = location.attrAddress()
                }

                val coords = location.coordinates()
                if (coords != null){
                    // Centroid text is read as "latitude,longitude"; empty trailing fields are
                    // dropped before indexing, and fewer than two fields throws.
                    val parsedCoords: List<String> = coords.split(COMMA_DELIMETER.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().toList()
                    val centroid = LatLng(parsedCoords[0].toDouble(), parsedCoords[1].toDouble())

                    val media = location.media()
                    val description = location.description()

                    val hexColorString = location.hexColor()
                    var locationColor: Int? = null
                    if (hexColorString != null) {
                        // Four comma-separated decimal integers in alpha, red, green, blue order,
                        // e.g. "128, 0, 0, 255" gives Color.argb(128, 0, 0, 255). Without a colour
                        // value, null is passed to createPolygon.
                        val parsedColors = hexColorString.split(COMMA_DELIMETER.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val alpha = parsedColors[0].trim { it <= ' ' }.toInt()
                        val red = parsedColors[1].trim { it <= ' ' }.toInt()
                        val green = parsedColors[2].trim { it <= ' ' }.toInt()
                        val blue = parsedColors[3].trim { it <= ' ' }.toInt()
                        locationColor = Color.argb(alpha, red, green, blue)
                    }

                    val geometry: List<InitialDataQuery.Geometry> = location.geometry()

                    //get metadata
                    var metadata: BuildingMetadata? = null
                    val polygons = ArrayList<Polygon>()
                    var kmlOuterBoundaryCoordinates: ArrayList<LatLng> = ArrayList()

                    // Each geometry entry becomes one map polygon, and each polygon's tag is the
                    // same metadata, which showSelectedEntity and getBuildingPolygon later read
                    // back.
                    for (g in geometry) {
                        // Stays null unless an inner boundary appears, so KmlPolygon gets null
                        // rather than an empty list for rings without holes.
                        var kmlInnerBoundaryCoordinates: ArrayList<List<LatLng>>? = null
                        val boundaries = g.polygon()

                        for (b in boundaries) {
                            val boundaryType = b.type()
                            val boundaryCoords: String? = b.coordinates()
                            if (boundaryType == OUTER_BOUNDARY) {
                                if (boundaryCoords != null) {
                                    kmlOuterBoundaryCoordinates = parsePolygonCoords(boundaryCoords)
                                }
                            } else if (boundaryType == INNER_BOUNDARY) {
                                if (kmlInnerBoundaryCoordinates == null)
                                    kmlInnerBoundaryCoordinates = ArrayList<List<LatLng>>()
                                if (boundaryCoords != null)
                                    kmlInnerBoundaryCoordinates.add(parsePolygonCoords(boundaryCoords))
                            }
                        }

                        //create polygon
                        val kmlPolygon = KmlPolygon(kmlOuterBoundaryCoordinates, kmlInnerBoundaryCoordinates)
                        val p = map.addPolygon(mView.createPolygon(kmlPolygon, locationColor))
                        polygons.add(p)

                        metadata = BuildingMetadata(locName, subId, locId, locType, address, centroid, description, media)

                        p.tag = metadata
                    }

                    // All polygons of one location are grouped under a single BuildingData, so
                    // selecting any of them highlights the whole set.
                    mBuildingData?.add(BuildingData(metadata, polygons))
                }
            }
        }
    }

    /**
     * Returns the centre of the bounding box, not the area centroid: points (0,0), (0,2) and (1,0)
     * give bounds latitude 0..1, longitude 0..2 and centre (0.5, 1). LatLngBounds.Builder needs at
     * least one point to build.
     */
    override fun getPolygonCenterPoint(polygonPointsList: ArrayList<LatLng>): LatLng {
        val builder = LatLngBounds.Builder()
        for (point in polygonPointsList) {
            builder.include(point)
        }
        val bounds = builder.build()
        return bounds.center
    }

    /**
     * The tag must be a BuildingMetadata or null, or the cast throws. Matching is by exact name,
     * and each match calls the list overload, which clears the map first, so with duplicate names
     * only the last match stays highlighted.
     */
    override fun showSelectedEntity(polygon: Polygon) {
        val search = polygon.tag as BuildingMetadata?

        val searchName = search?.name

        if (mBuildingData != null) {
            for (building in mBuildingData!!) {
                val name = building.metadata.name
                if (name == searchName) {
                    //highlight building location and show building details panel
                    showSelectedEntity(building.polygons)
                }
            }
        }
    }

    /**
     * Requires a non-empty list: the first polygon's tag supplies the centroid, the marker title
     * and the building detail panel. The camera pans to DEFAULT_ZOOM (18), and the polygons are
     * recorded so the next clearMap deselects them.
     */
    override fun showSelectedEntity(polygons: ArrayList<Polygon>) {
        clearMap()

        mView.setSelectedPolygon(polygons)
        val search = polygons[0].tag as BuildingMetadata?

        val centroid = search?.centroid
        val title = search?.name ?: ""

        mView.setMarker(centroid, title, -1)

        val zoomLevel = DEFAULT_ZOOM
        mView.panCamera(search?.centroid, zoomLevel)

        mView.showBuildingDetailFragment(polygons[0])
        mHighlightedPolygons?.addAll(polygons)
    }

    /**
     * When search records exist they are drawn and the entities argument is ignored; otherwise
     * each name is matched exactly against the loaded buildings. Either way the camera then pans
     * to one fixed point at zoom 15.
     */
    override fun showMultipleEntities(entities: List<String>) {
        clearMap()

        //display searchresults instead of using entities
        if (searchResults != null) {
            for (s in searchResults!!) {
                // Records with no type are skipped; types other than the three below draw nothing.
                val type = s.type() ?: continue

                when (type) {
                    "Places" -> {
                        showPlace(s)
                    }
                    "Rooms" -> {
                        showRoom(s)
                    }
                    "Buildings" -> {
                        showBuilding(s)
                    }
                }
            }
        } else {
            for (entityName in entities) {
                for (building in mBuildingData!!) {
                    val name = building.metadata.name

                    if (entityName == name) {
                        mView.setSelectedPolygon(building.polygons)
                        mHighlightedPolygons?.addAll(building.polygons)

                        val marker = mView.setMarker(building.metadata.centroid, building.metadata.name, -1)
                        if (marker != null)
                            // On this path the marker maps to the BuildingData, not a search
                            // record, so getMarkerData callers may receive either type.
                            searchResultMarkerMap?.put(marker, building)
                    }
                }
            }
        }

        mView.panCamera(LatLng(36.0014, -78.9382), 15)
    }

    private fun showBuilding(location: SearchQuery.Record) {
        if (mBuildingData != null) {
            // Comparison is case-insensitive in the default locale, and a null display name
            // becomes "", which matches only a building with an empty name.
            val searchName = (location.nameDisplay() ?: "").lowercase(Locale.getDefault())
            for (building in mBuildingData!!) {
                val name = building.metadata.name.lowercase(Locale.getDefault())
                if (name == searchName) {
                    mView.setSelectedPolygon(building.polygons)
                    mHighlightedPolygons?.addAll(building.polygons)

                    val marker = mView.setMarker(building.metadata.centroid, building.metadata.name, -1)

                    if (marker != null)
                        searchResultMarkerMap?.put(marker, location)
                }
            }
        }
    }

    private fun showRoom(location: SearchQuery.Record) {
        val coords = location.coordinates()

        if (coords != null) {
            val parsedCoords: List<String> = coords.split(COMMA_DELIMETER.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().toList()
            val latLng = LatLng(parsedCoords[0].toDouble(), parsedCoords[1].toDouble())
            // toString() turns a null category into "null", which getRoomImageId maps to -1.
            val roomCat = location.category().toString()
            val imageId = getRoomImageId(roomCat)
            val marker = mView.setMarker(latLng, location.nameDisplay() ?: "", imageId)
            if (marker != null)
                searchResultMarkerMap?.put(marker, location)
        }
    }

    private fun showPlace(location: SearchQuery.Record) {
        if (location is SearchQuery.AsPlace) {
            val locationId = location.id()

            // A place already shown as a favourite marker (title equal to this id) is not drawn
            // again. The check calls back at once, so this runs inline.
            favoriteMarkerIsOnMap(locationId) { found ->
                if (!found) {
                    val coords = location.coordinates()

                    if (coords != null) {
                        val parsedCoords: List<String> = coords.split(COMMA_DELIMETER.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().toList()
                        val latLng = LatLng(parsedCoords[0].toDouble(), parsedCoords[1].toDouble())

                        val isOpen = location.attrOpenNow()

                        // Places whose open-now flag is null get no marker.
                        if (isOpen != null) {
                            val catString = location.category().toString()
                            val imageId = getPlaceImageId(catString, isOpen)
                            val marker = mView.setMarker(latLng, location.nameDisplay() ?: "", imageId)
                            if (marker != null)
                                searchResultMarkerMap?.put(marker, location)
                        }
                    }
                }
            }
        }
    }

    /**
     * Unknown categories return -1, the same value passed to setMarker for building and room
     * markers without an icon.
     */
    override fun getPlaceImageId(category: String, isOpen: Boolean): Int {
        when (category) {
            "Dining" -> return if (isOpen) R.drawable.food_marker else R.drawable.food_marker_closed
            "Duke Stores" -> return if (isOpen) R.drawable.stores_marker else R.drawable.stores_marker_closed
            "Duke Gardens" -> return if (isOpen) R.drawable.gardens_marker else R.drawable.gardens_marker_closed
            "DukeCard" -> return if (isOpen) R.drawable.card_marker else R.drawable.card_marker_closed
            "The Link"->return if(isOpen) R.drawable.link_marker else  R.drawable.link_marker_closed
            else -> {}
        }
        return -1
    }

    override fun getRoomImageId(category: String): Int {
        return if (category == "Lactation room") R.drawable.lactation_marker else -1
    }

    override fun favoriteMarkerIsOnMap(locationId: String?, foundMarker: (Boolean) -> Unit) {
        // Favourite markers are identified by their title holding the location id.
        foundMarker(favoritePlacesMarkers?.firstOrNull { it.title == locationId} != null)
    }

    override fun stopMarkerIsOnMap(stopId: String?, foundMarker: (Boolean) -> Unit) {
        // Matches on the first value of a Pair tag, the stop id; the lookup runs at once and its
        // result is passed to the callback.
        foundMarker(routeStopMarkers?.firstOrNull { (it.tag as? Pair<*, *>)?.first == stopId} != null)
    }

    internal fun getTransitRoutes(routes: InitialDataQuery.AllTranslocRoutes?, context: Context?, completionHandler: (Boolean) -> Unit) {
        repository?.getTransitRoutes(routes, context, getTransitRoutesCallback(this, completionHandler))
    }

    internal fun getRouteData(route_id: String, callback: (ArrayList<Stop>, ArrayList<List<LatLng>>) -> Unit) {
        repository?.loadTransitRouteData(route_id, routeDataCallback(route_id, callback))
    }

    override fun clearAllTransitRoutes(context: Context?) {
        scope.launch(Dispatchers.IO) { clearAllTransitRoutesTask(this@HomePresenter, context)}
    }

    override fun mapQueryRecord(searchResult: SearchQuery.Record, isFavorite: Boolean, context: Context?): PlaceFavoriteLocation? {
        return repository?.mapQueryRecord(searchResult, isFavorite, context)
    }

    override fun addMarker(marker: Marker) {
        mMarkers?.add(marker)
    }

    override fun addRouteBusMarker(marker: Marker) {
        routeBusMarkers?.add(marker)
    }

    override fun addTransitBusRoutesPolylines(routePolyline: RoutePolyline) {
        transitBusRoutesPolylines.add(routePolyline)
    }

    override fun routePolylineIsOnMap(
        routeId: String?,
        foundRoutePolyline: (Boolean) -> Unit
    ) {
        foundRoutePolyline(transitBusRoutesPolylines.firstOrNull { it.routeId == routeId} != null)
    }

    override fun removeTransitBusPolyLine(routeId: String) {
        transitBusRoutesPolylines.removeAll(removeTransitBusPolyLineFilter(routeId))
    }

    override fun addFavoritePlaceMarker(marker: Marker) {
        favoritePlacesMarkers?.add(marker)
    }

    override fun removeFavoritePlaceMarker(locationId: String) {
        val marker = favoritePlacesMarkers?.firstOrNull { it.title == locationId}
        if (marker != null) {
            mView.removeMarker(marker)
            favoritePlacesMarkers?.remove(marker)
        }
    }

    override fun getFavoritePlaceLocation(locationId: String, context: Context?, matchedFavoritePlace: (PlaceFavoriteLocation?) -> Unit) {
        if (context != null)
            repository?.getPlaceFavoriteLocation(locationId, context, getFavoritePlaceLocationCallback(this, locationId, context, matchedFavoritePlace))
    }

    override fun addRouteStopMarker(marker: Marker) {
        routeStopMarkers?.add(marker)
    }

    override fun getSelectedStop(stopId: String): Stop? {
        return allSelectedRouteStops?.firstOrNull { it.stopId == stopId }
    }

    override fun getPrevSelectedStop(): Stop? {
        return allSelectedRouteStops?.firstOrNull { it.isSelected }
    }

    override fun getStopMarker(stopId: String): Marker? {
        return routeStopMarkers?.firstOrNull { (it.tag as? Pair<*, *>)?.first == stopId}
    }

    /**
     * Skips stops whose stop id and route id pair is already held. The check runs against the list
     * as it was before this call, e.g. with (S1,R1) held, adding (S1,R1) and (S1,R2) adds only
     * (S1,R2).
     */
    override fun addRouteStops(routeStops: ArrayList<Stop>) { allSelectedRouteStops?.addAll(routeStops.filter { stop -> allSelectedRouteStops?.none { it.stopId == stop.stopId && it.routeId == stop.routeId } ?: true }) }

    override fun getAllSelectedRouteStops(): ArrayList<Stop>? { return allSelectedRouteStops }

    /**
     * Bus markers carry their route id in the snippet. Removal goes through the iterator so the
     * list can shrink while it is walked.
     */
    override fun removeBusRouteMarkers(route_id: String, completionHandler: (Boolean) -> Unit) {
        if (routeBusMarkers != null) {
            val it: MutableIterator<Marker> = routeBusMarkers!!.iterator()
            while (it.hasNext()) {
                val marker = it.next()
                if (marker.snippet == route_id) {
                    mView.removeMarker(marker)
                    it.remove()
                }
            }
        }

        // Reports true only when no bus marker of any route remains; if the list was never
        // created, null == 0 is false and false is reported.
        completionHandler(routeBusMarkers?.size == 0)
    }

    override fun removeActiveBusRouteMarkers(context: Context?, completionHandler: (Boolean) -> Unit) {
        if (context != null) {
            scope.launch(Dispatchers.IO){ removeActiveBusRouteMarkersTask(this@HomePresenter, context, completionHandler)}
        }
    }

    override fun resumeActiveBuses(context: Context?, completionHandler: (Boolean) -> Unit) {
        if (context != null) {
            scope.launch(Dispatchers.IO){ resumeActiveBusesTask(this@HomePresenter, context, completionHandler)}
        }
    }

    internal fun resumeRouteBuses(route_id: String, completionHandler: (Boolean, Boolean) -> Unit) {
        scope.launch(Dispatchers.Main) { resumeRouteBusesTask(this@HomePresenter, route_id, completionHandler)}
    }

    override fun removeBusRouteMarker(marker: Marker) {
        this.routeBusMarkers?.remove(marker)
        mView.removeMarker(marker)
    }

    override fun removeTransitRouteStopMarkers(route_id: String) {
        // Only markers whose tag is a Pair with this route id as its second value are removed from
        // the view and the list; the route's stops are then dropped from the selected stops as
        // well.
        routeStopMarkers?.removeAll{ marker ->
            return@removeAll (marker.tag as? Pair<*, *>)?.second?.let {
                if (it == route_id) mView.removeMarker(marker)
                it == route_id
            } ?: false
        }
        removeRouteStops(route_id)
    }

    private fun removeRouteStops(route_id: String?) {
        allSelectedRouteStops?.removeAll(removeRouteStopsFilter(route_id))
    }

    override fun removeAllTransitRouteStopMarkers() {
        // mView.removeMarker is called for every marker, while the predicate drops from the list
        // only those whose isVisible is true.
        routeStopMarkers?.removeAll{
            mView.removeMarker(it)
            it.isVisible
        }
    }

    override fun removeTransitRouteStopMarker(stopId: String) {
        // Same pattern as the route version, but matched on the first value of the Pair tag, the
        // stop id; selected stops are left in place.
        routeStopMarkers?.removeAll{ marker ->
            return@removeAll (marker.tag as? Pair<*, *>)?.first?.let {
                if (it == stopId) mView.removeMarker(marker)
                it == stopId
            } ?: false
        }
    }

    override fun findMarker(id: String): Marker? {
        // Looks up by tag, while removeMarker below looks up by title, so the two find different
        // markers for the same string.
        return mMarkers?.firstOrNull { it.tag == id }
    }

    override fun findRouteBusMarker(id: String, callback: (Marker?) -> Unit) {
        callback(routeBusMarkers?.firstOrNull { it.tag == id })
    }

    override fun removeMarker(id: String) {
        val marker = mMarkers?.firstOrNull { it.title == id }
        if (marker != null) {
            mView.removeMarker(marker)
            mMarkers?.remove(marker)
        }
    }

    /**
     * The search-result map is cleared only when the marker list exists, keeping the two in step
     * after init().
     */
    override fun removeMarkers() {
        if (mMarkers != null) {
            for (mMarker in mMarkers!!) {
                mView.removeMarker(mMarker)
            }
            mMarkers?.clear()
            searchResultMarkerMap?.clear()
        }
    }

    override fun closeBusWebSocket(routeId: String) {
        // 1000 is the WebSocket normal-closure status. The entry is removed even when no client
        // was stored for the route.
        busSocketClientMap?.get(routeId)?.socket?.close(1000, "Shutting down socket for routeId:$routeId")
        busSocketClientMap?.remove(routeId)
    }

    override fun checkWebSocketClient(routeId: String): Boolean {
        return busSocketClientMap?.get(routeId) != null
    }

    override fun search(str: String, count: Int, context: Context, completionHandler: (SearchQuery.Locations?) -> Unit) {
        // Runs for two or more characters, or for a single character when count is 0: "a" with
        // count 0 searches, "a" with count 1 does nothing.
        if (str.length > 1 || (count == 0 && str.length > 0)) {
            val results = ArrayList<String>()
            lastSearchStr = str

            // check network connection
            val hasConnection = networkMgr?.isNetworkConnected(context) ?: false
            if (hasConnection) {
                // Online, the query is posted to run 300 ms later on this thread's looper, and the
                // empty list below is set straight away; offline, matching building names are set
                // at once.
                Handler().postDelayed(
                    searchTask(this, str),
                    SEARCH_TIME_INTERVAL.toLong()
                )
            } else if (mBuildingData != null) {
                results.addAll(getOfflineBuildingResults(str))
            }
            mView.setResults(results)
        }
    }

    /**
     * Online, the next page of lastSearchStr is fetched and merged by onSearchDataLoaded before
     * the handler runs on the main thread. Offline, the call falls back to search with count 1, so
     * a single-character query returns nothing.
     */
    override fun loadNextPage(page: Int, context: Context, completionHandler: (SearchQuery.Locations?) -> Unit) {
        val hasConnection = networkMgr?.isNetworkConnected(context) ?: false
        if (hasConnection){
            repository?.searchLocationData(
                lastSearchStr ?: "",
                page
            ) { searchData ->
                onSearchDataLoaded(searchData)
                scope.launch(Dispatchers.Main) { completionHandler(searchData) }
            }
        } else {
            search(lastSearchStr ?: "", 1, context, loadNextPageCompletion())
        }

    }

    /**
     * The general search view is requested before any results arrive, so either result path fills
     * it. Online, up to MAX_SEARCH_RESULTS records of the first page are requested; offline, only
     * matching building names are set and completionHandler is never called.
     */
    override fun submitGeneralSearch(query: String, context: Context, completionHandler: (SearchQuery.Locations?) -> Unit) {
        //check network connection
        val hasConnection = networkMgr?.isNetworkConnected(context) ?: false

        // update view
        mView.showMainSearchList(false)
        mView.showBottomSearchResults(true)
        mView.showGeneralSearchFrag(GeneralSearchFragment::class.java.simpleName)
        // Results, from the network or offline, are set after the fragment is requested, so the
        // list fills the general search view.
        // get results from network
        if (hasConnection){
            repository?.searchLocationData(
                query,
                START_PAGE,
                MAX_SEARCH_RESULTS,
            ) { searchData ->
                onSearchDataLoaded(searchData)
                scope.launch(Dispatchers.Main) { completionHandler(searchData) }
            }
        }
        if (!hasConnection && mBuildingData != null) {
            mView.setResults(getOfflineBuildingResults(query))
        }
    }

    /**
     * A page number above START_PAGE appends its records to those kept; page 1 or a missing page
     * number replaces them. For example, 20 kept records plus a second page of 20 gives 40 kept,
     * yet the view receives only the 20 new names, because the list appends rows itself.
     */
    internal fun onSearchDataLoaded(searchData: SearchQuery.Locations?){
        val totalPages = searchData?.pagination()?.totalPages()
        mView.setTotalNumPages(totalPages)
        // Later pages are added to the records kept, as the list appends their rows.
        val pageRecords = searchData?.records()
        searchResults = if ((searchData?.pagination()?.page() ?: START_PAGE) > START_PAGE) searchResults.orEmpty() + pageRecords.orEmpty() else pageRecords
        val searchStrings = ArrayList<String>()
        pageRecords?.forEach {
            searchStrings.add(it.nameDisplay() ?: "")
        }
        mView.setResults(searchStrings)
    }

    override fun getPlaceDetailsFrag(placeName: String, placeId: String, address: String, destination: LatLng) {
        mView.showPlaceDetailsFrag(PlaceDetailsFragment::class.java.simpleName, placeName, placeId, address, destination, true)
    }

    /**
     * Matching is case-insensitive and does not stop early, so the last record with the same name
     * decides the type. locationData is read only in the Rooms and Places branches, which are
     * reached only after a match has set it. A matched record with no type, or no match at all,
     * does nothing.
     */
    override fun resultClicked(result: String) {
        // check if searchable type is building
        if (searchResults != null) {
            var type = ""
            lateinit var locationData: SearchQuery.Record
            for (data in searchResults!!) {
                val name = data.nameDisplay()?.lowercase(Locale.getDefault())
                if (name == result.lowercase(Locale.getDefault())) {
                    type = data.type() ?: ""
                    locationData = data
                }
            }
            when (type) {
                "Buildings" -> resultClickedIsBuilding(result)
                "Rooms" -> resultClickedIsRoom(locationData)
                "Places" -> resultClickedIsPlace(locationData)
            }
        } else { // must be a building
            resultClickedIsBuilding(result)
        }
    }

    private fun resultClickedIsBuilding(result: String) {
        if (mBuildingData != null) {
            for (building in mBuildingData!!) {
                val name = building.metadata.name.lowercase(Locale.getDefault())
                // Every building whose name matches, ignoring case, is passed to the view, so
                // duplicate names show more than once.
                if (name == result.lowercase(Locale.getDefault())) {
                    mView.showBuilding(building)
                }
            }
        }
    }

    private fun resultClickedIsRoom(roomData: SearchQuery.Record) {
        if (roomData is SearchQuery.AsRoom) {
            var name = roomData.nameDisplay()
            var description = roomData.description()
            val roomNumber = roomData.attrRoomNumber()
            val category = roomData.category()
            val coordinates = roomData.coordinates()
            if (coordinates != null) {
                val parsedCoordinates = coordinates.split(COMMA_DELIMETER.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val latLng = LatLng(parsedCoordinates[0].toDouble(), parsedCoordinates[1].toDouble())
                mView.showRoom(name ?: "", description ?: "", roomNumber ?: "", category ?: "", latLng)
            }
        }
    }

    private fun resultClickedIsPlace(placeData: SearchQuery.Record) {
        if (placeData is SearchQuery.AsPlace) {
            val coordinates = placeData.coordinates()
            if (coordinates != null) {
                val parsedCoords: List<String> = coordinates.split(COMMA_DELIMETER.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().toList()
                val latLng = LatLng(parsedCoords[0].toDouble(), parsedCoords[1].toDouble())

                val name = placeData.nameDisplay() ?: ""
                val id = placeData.id() ?: ""
                val address = placeData.attrAddress()
                val category = placeData.category() ?: ""
                // A missing open-now flag is treated as open here, unlike showPlace, which draws
                // no marker in that case.
                val openNow = placeData.attrOpenNow() ?: true
                mView.showPlace(name, id, address, category, openNow, latLng)
            }
        }
    }

    override fun backToBuildingDetails(tag: String) {
        mView.navToBuildingDetails(tag)
    }

    /**
     * Rows of type "intent" pick an activity by actTarget, with the flyers screen requiring a
     * connection and the home screen opened only from outside a HomeActivity. The checklist row
     * starts its own flow, leaving intent null. A "DINING" title shows dining locations on the
     * map; any other row treats actTarget as a URL opened in a custom tab.
     */
    override fun navToActivity(menuRow: MenuRow, context: Context) {
        if (menuRow.type == "intent") {
            //This type navigates to the Activity of the correct title

            var intent: Intent? = null //can be null if we do not need to navigate
            val isConnected = networkMgr?.isNetworkConnected(context) ?: false

            when (menuRow.actTarget) {
                "StudentChecklistActivity" -> goToChecklist(context)
                "FlyersActivity" -> {
                    if (isConnected)
                        intent = intentNav(FlyersActivity::class.java, context, context.resources.getString(R.string.flyers))
                    else{
                        networkMgr?.showNetworkNotAvailableDialog(context)
                    }
                }
                "SafetyActivity" -> intent = intentNav(SafetyActivity::class.java, context, context.resources.getString(R.string.safety))
                "TransportationActivity" -> intent = intentNav(TransportationActivity::class.java, context, context.resources.getString(R.string.transportation))
                "DirectoryActivity" -> intent = intentNav(DirectoryActivity::class.java, context, context.resources.getString(R.string.directory))
                "HomeActivity" -> if (context !is HomeActivity) intent = intentNav(HomeActivity::class.java, context,  "HOME")
                "PlacesActivity" -> intent = intentNav(PlacesActivity::class.java, context,  context.resources.getString(R.string.places))
                "GivingActivity" -> intent = intentNav(GivingActivity::class.java, context, context.resources.getString(R.string.giving))
            }

            if (intent != null) ContextCompat.startActivity(context, intent, null)
        } else if (menuRow.title == "DINING") {
            mView.showAllDiningLocations()
        } else {
            customTabNav(context, menuRow.actTarget, menuRow.title)
        }
    }

    /**
     * Logs the tap as a "Menu Row" event. The "method" extra is added only when the passed string
     * equals "TRANSPORTATION", and since callers pass a string resource, whether it is added
     * depends on that resource's text.
     */
    fun intentNav(activityClass: Class<*>, context: Context, logString: String) : Intent {
        val intent = Intent(context, activityClass)
        logAnalytics(context, logString, "Menu Row")
        if (logString == "TRANSPORTATION")
            intent.putExtra("method", "TRANSPORTATION")
        return intent
    }

    /**
     * Logs the tap as a "WebView" event before opening the URL in a custom tab with a fixed
     * toolbar colour.
     */
    private fun customTabNav(context: Context, url: String, logString: String) {
        val builder = CustomTabsIntent.Builder()
        builder.setToolbarColor(Color.parseColor("#001A57"))
        val customTabsIntent: CustomTabsIntent = builder.build()
        logAnalytics(context, logString, "WebView")
        customTabsIntent.launchUrl(context, Uri.parse(url))
    }

    /**
     * Each call records one SELECT_CONTENT event carrying the item name and content type.
     */
    override fun logAnalytics(context: Context, logString: String, type: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, logString)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type)
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    override fun getAlertCounts(context: Context){
        val emergencyFeedCallback = object : EmergencyFeedCallback {
            var count = 0
            override fun onFeedLoaded(emergencyAlertsCount: Int) {
                // Counts below 1 become 0, e.g. -3 gives 0 and 4 stays 4. The value is stored in
                // totalAlertCount and cached under "SAFETY".
                count = if (emergencyAlertsCount < 1) 0 else emergencyAlertsCount
                totalAlertCount = count
                repository?.cacheAlertCount("SAFETY", count.toString(), context)

                // The checklist count is fetched only after the emergency feed loads; on a feed
                // error neither count is updated.
                getChecklistAlertCount(context)
            }
            override fun onError(error: Throwable) {
                error.printStackTrace()
            }
        }
        repository?.getEmergencyFeed(emergencyFeedCallback)
    }

    fun getChecklistAlertCount(context: Context) = scope.launch(Dispatchers.IO) { getChecklistAlertCountTask(this@HomePresenter, context)}

    /**
     * Without a repository nothing happens. An unauthenticated user is sent through authentication
     * on a fresh Repository instance instead of being shown the checklist.
     */
    override fun goToChecklist(context: Context) {
        if (repository != null) {
            repository?.isAuthenticated(context)
            if(!repository?.isAuthenticated(context)!!) {
                val repo = Repository.newInstance()
                repo.authenticate(context)
            } else{

                context.startActivity(Intent(context, StudentChecklistActivity::class.java))
            }
        }
    }

    /**
     * Deselects highlighted polygons first, then removes markers and search-result mappings;
     * building polygons stay drawn.
     */
    override fun clearMap() {
        unhighlightPolygons()
        removeMarkers()
    }

    private fun unhighlightPolygons() {
        if (mHighlightedPolygons != null) {
            val polygonIter: MutableIterator<Polygon> = mHighlightedPolygons!!.iterator()
            while (polygonIter.hasNext()) {
                val p = polygonIter.next()
                mView.deselectPolygon(p)
                polygonIter.remove()
            }
        }
    }

    //parse coordinates from string format received from server
    private fun parsePolygonCoords(coordsStr: String): ArrayList<LatLng> {
        val polygonPoints = ArrayList<LatLng>()

        var coordinateString: List<String>? = coordsStr.split(COMMA_DELIMETER.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().toList()

        var latitude: Double
        var longitude: Double

        for (i in 0 until coordinateString!!.size - 2 step 2) {
            // A token starting with "0" loses that first "0" and surrounding whitespace before
            // parsing, e.g. "0 -78.93" becomes "-78.93".
            if (coordinateString[i].startsWith("0")) {
                var coordinate: String = coordinateString[i]
                coordinate = coordinate.replaceFirst("0".toRegex(), "")
                coordinate = coordinate.trim { it <= ' ' }
                coordinateString = coordinateString.toMutableList().apply { set(i, coordinate) }
            }
            if (coordinateString[i + 1].startsWith("0")) {
                var coordinate1: String = coordinateString[i + 1]
                coordinate1 = coordinate1.replaceFirst("0".toRegex(), "")
                coordinate1 = coordinate1.trim { it <= ' ' }
                coordinateString = coordinateString.toMutableList().apply { set(i + 1, coordinate1) }
            }

            // LatLng takes latitude first, so the second token of each pair goes first.
            latitude = coordinateString[i + 1].toDouble()
            longitude = coordinateString[i].toDouble()

            polygonPoints.add(LatLng(latitude, longitude))
        }

        return polygonPoints
    }

    override fun getMarkerData(marker: Marker): Any? { return searchResultMarkerMap?.get(marker) }

    /**
     * Returns the first polygon of the first building whose id matches, or null; mBuildingData
     * must already exist.
     */
    override fun getBuildingPolygon(buildingId: String): Polygon? {
        for (building in mBuildingData!!) {
            if (building.metadata.id == buildingId) {
                return building.polygons[0]
            }
        }
        return null
    }

    /**
     * Case-insensitive substring match in the default locale, e.g. "lib" matches "Main Library";
     * names come back in load order.
     */
    private fun getOfflineBuildingResults(query: String): ArrayList<String> {
        val results = ArrayList<String>()
        for (i in mBuildingData!!.indices) {
            val bData = mBuildingData!![i].metadata
            if (bData != null && bData.name.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))) {
                results.add(bData.name)
            }
        }
        return results
    }

    /**
     * Interpolates between two headings along the shorter arc. With start 350, end 10 and fraction
     * 0.5: normalized end is 20, clockwise, so the result is 0.5 * 20 + 350 = 360, wrapped to 0.
     * With start 10 and end 350 the normalized end is 340, above 180, so rotation is -20 and the
     * result is again 0.
     */
    override fun computeRotation(fraction: Float, start: Float, end: Float): Float {
        val normalizeEnd = end - start // rotate start to 0
        val normalizedEndAbs = (normalizeEnd + 360) % 360

        val direction = (if (normalizedEndAbs > 180) -1 else 1).toFloat() // -1 = anticlockwise, 1 = clockwise
        val rotation: Float
        rotation = if (direction > 0) {
            normalizedEndAbs
        } else {
            normalizedEndAbs - 360
        }

        val result = fraction * rotation + start
        return (result + 360) % 360
    }

    interface LatLngInterpolator {
        fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

        class LinearFixed : LatLngInterpolator {
            override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
                // Latitude is interpolated linearly; longitude differences above 180 degrees are
                // wrapped first. For example, from 170 to -170 the delta of -340 becomes 20, so
                // halfway gives 180.
                val lat = (b.latitude - a.latitude) * fraction + a.latitude
                var lngDelta = b.longitude - a.longitude

                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360
                }
                val lng = lngDelta * fraction + a.longitude
                return LatLng(lat, lng)
            }
        }
    }

    companion object {
        internal const val START_PAGE = 1
        /**
         * Page size for the general search request, passed with START_PAGE when a query is
         * submitted.
         */
        private const val MAX_SEARCH_RESULTS = 1000
        val DEFAULT_ZOOM = 18
        /**
         * Delay in milliseconds before a typed query is run online.
         */
        val SEARCH_TIME_INTERVAL = 300
        /**
         * Boundary type names that addLocationsToMap compares each polygon ring against, so a ring
         * of any other type is ignored.
         */
        val OUTER_BOUNDARY = "outerBoundaryIs"
        val INNER_BOUNDARY = "innerBoundaryIs"
        val COMMA_DELIMETER = ","
    }
}
