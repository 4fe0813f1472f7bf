/*
 * Repository is one shared gateway for the app's campus data. It fetches data over GraphQL through
 * Apollo and over two websocket subscriptions, maps the responses into app models, keeps some of
 * them in a Room database and reports results in three ways: completion lambdas, two LiveData
 * streams and per-feature listener lists. A typical call enqueues an Apollo query with a chosen
 * HTTP cache policy. Its callback maps the data with one of the map helpers and then calls the
 * lambda or loops over the matching listener list. Anonymous Apollo calls are given the directory
 * last passed to setCachingDir, so that setter is meant to run before them. Some Room reads run on
 * the caller's thread, while others run in the IO-dispatched scope and call back from there.
 */
package edu.duke.dukemobile3.api

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.cache.http.HttpCachePolicy
import com.apollographql.apollo.exception.ApolloException
import com.apollographql.apollo.exception.ApolloHttpException
import com.apollographql.apollo.exception.ApolloNetworkException
import com.google.android.gms.maps.model.LatLng
import edu.duke.dukemobile3.BuildingInfoQuery
import edu.duke.dukemobile3.FlyersQuery
import edu.duke.dukemobile3.InitialDataQuery
import edu.duke.dukemobile3.PlaceDetailsQuery
import edu.duke.dukemobile3.SearchQuery
import edu.duke.dukemobile3.StudentChecklistQuery
import edu.duke.dukemobile3.TranslocRouteQuery
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import edu.duke.dukemobile3.data.LocationDetail
import edu.duke.dukemobile3.data.LocationSection
import edu.duke.dukemobile3.data.checklist.ChecklistDao
import edu.duke.dukemobile3.data.checklist.ChecklistItem
import edu.duke.dukemobile3.data.mainmenu.MainMenuDao
import edu.duke.dukemobile3.data.mainmenu.MenuRow
import edu.duke.dukemobile3.data.placedetails.PlaceInfo
import edu.duke.dukemobile3.data.placefavoritesocations.PlaceFavoriteLocation
import edu.duke.dukemobile3.data.transit.Route
import edu.duke.dukemobile3.data.transit.Vehicle
import edu.duke.dukemobile3.oauth.OAuthService
import edu.duke.dukemobile3.type.LocationTypes
import edu.duke.dukemobile3.type.ViewTypes
import edu.duke.giving_to_duke.AppExecutors
import java.io.File
import java.net.SocketTimeoutException
import java.util.NoSuchElementException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/**
 * A single instance is shared through newInstance. Its mutable state is the listener lists, the
 * two LiveData objects, the caching directory and the most recent feed and routes helpers, and all
 * callers see the same copies.
 */
class Repository {
    /**
     * Replaced on every getEmergencyFeed call, so only the most recent feed helper is kept
     * referenced here.
     */
    private var emergencyFeed: EmergencyFeed? = null
    /**
     * Replaced on every getItinerary call, in the same way as emergencyFeed.
     */
    private var routesApi: RoutesApi? = null
    /**
     * Given to every unauthenticated Apollo client request. It is null until setCachingDir is
     * called, and the cache-only fallback in getLocationDataFromCache reads from the same
     * directory.
     */
    private var cachingDir: File? = null
    /**
     * Default page size that searchLocationData uses when the caller omits rows.
     */
    private val ROWS_PER_PAGE = 50
    /**
     * Parent of every coroutine started through scope, so all of them share one Job.
     */
    private val parentJob = Job()
    /**
     * Builds the parent job plus the Main dispatcher each time it is read. The scope below reads
     * it only once, at construction.
     */
    private val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Main
    /**
     * Every launch on this scope passes Dispatchers.IO, so the callbacks handed to those methods
     * run on an IO thread, not the main thread.
     */
    private val scope = CoroutineScope(coroutineContext)

    companion object {
        // Holds the lazily created shared instance. It stays null until the first newInstance
        // call.
        private var self: Repository? = null

        // The lock on the companion makes concurrent first calls create only one Repository. Every
        // later call returns that same object.
        @Synchronized
        fun newInstance(): Repository {
            if(self == null) {
                self = Repository()
            }
            return self as Repository
        }
    }

    /**
     * Written with postValue from websocket callbacks, so it can be updated from any thread. If
     * several lists are posted before the main thread runs, observers see only the last one.
     */
    internal var routeVehiclesLive: MutableLiveData<ArrayList<Vehicle>> = MutableLiveData()
    /**
     * Read-only view of the vehicle stream for observers.
     */
    val routeVehicles: LiveData<ArrayList<Vehicle>>
        get() = routeVehiclesLive

    /**
     * Holds each arrival-estimates websocket message as the raw JSON text, without parsing it.
     * Observers read it through stopArrivalEstimatesLive.
     */
    internal var transitArrivalEstimatesLive: MutableLiveData<String> = MutableLiveData()
    val stopArrivalEstimatesLive: LiveData<String>
        get() = transitArrivalEstimatesLive

    /**
     * Listeners for the location data feature. They are told about initial-data failures,
     * cache-only results and search failures, and a listener can be added only once.
     */
    internal val listeners: MutableList<Listener> = ArrayList()
    /**
     * Checklist listeners. Every checklist error helper below (server, unauthorized, OAuth,
     * connection and no-data) reports to this list.
     */
    private val checklistListeners: MutableList<ChecklistListener> = ArrayList()
    /**
     * Flyers listeners, notified by getFlyersData and onFlyersServerError.
     */
    private val flyersListeners: MutableList<FlyersListener> = ArrayList()
    /**
     * Holds at most one listener in practice, because registering a new one clears the list first.
     */
    private val buildingPlacesDetailsListeners: MutableList<BuildingPlacesDetailsListener> = ArrayList()
    /**
     * Holds at most one listener in practice, because registerPlaceDetailListener clears the list
     * first.
     */
    private val placeDataListeners: MutableList<PlaceDataListener> = ArrayList()

    /**
     * Executors handed only to the EmergencyFeed helper in getEmergencyFeed.
     */
    private val mExecutors: AppExecutors = AppExecutors.getInstance()

    /**
     * Stores the directory that later Apollo client lookups receive. Calls made before this one
     * pass null.
     */
    fun setCachingDir(cachingDir: File) {
        this.cachingDir = cachingDir
    }

    /**
     * Opens a new WebSocketClient on every call and subscribes to arrival estimates for one stop.
     * Each later message is posted unparsed to transitArrivalEstimatesLive. The caller gets the
     * client through connectedSocketLambda at the first message, or at any other early event that
     * is neither open nor message. Calling this twice opens two sockets that both post to the same
     * LiveData.
     */
    fun getTranslocArrivalEstimatesWS(stopId: String, connectedSocketLambda: (WebSocketClient) -> Unit) {
        // Captured by the event lambda. It flips to false at the first message, so the success
        // hand-off happens once per socket.
        var firstMessage = true
        val client = WebSocketClient()

        // The frame is a five-element JSON array whose fifth element, index 4, holds the
        // subscription document. Replies carry their payload in the same slot, which
        // createVehicleObjects reads. The stop id is spliced between escaped quotes inside the
        // query string.
        val translocArrivalEstimatesQuery = "[\"1\",\"2\",\"__absinthe__:control\",\"doc\"," +
                "{\"query\":" + "\"subscription{translocArrivalEstimates(stops:\\\"" + stopId + "\\\")" +
                "{data {agencyId, stopId, stopName, arrivals{arrivalAt, routeId, routeColor, routeName, type, vehicleId}} generatedOn}}\"}]"

        // The "open" event can arrive before connect has returned, so the document is sent through
        // the client's socket, which the client sets on open.
        client.connect { event, message ->
            when (event) {
                "open" -> {
                    client.socket?.send(translocArrivalEstimatesQuery)
                    Log.d("Repo, ArrivalEstimates onOpen", "Websocket opened")
                }
                "message" -> {
                    // The client is handed over only at the first data message. Later messages
                    // only update the LiveData.
                    if(firstMessage) {
                        firstMessage = false
                        connectedSocketLambda(client)
                    }
                    Log.d("Repo, ArrivalEstimates onMessage", "translocArrivalEstimate: $message")
                    // postValue lets this callback run off the main thread. Only the newest string
                    // is delivered if messages arrive faster than the main thread consumes them.
                    transitArrivalEstimatesLive.postValue(message)
                }
                else -> {
                    // firstMessage is not cleared here. Repeated non-message events before any
                    // data each invoke the lambda again, for example twice for two such events.
                    if(firstMessage) connectedSocketLambda(client)
                }
            }
        }
    }

    /**
     * Subscribes to live vehicle positions for one route on a new socket. Each message is parsed
     * into Vehicle objects and posted to routeVehiclesLive. The lambda's two booleans tell the
     * caller whether data is flowing or a retry is wanted, as described below.
     */
    fun getTranslocRouteVehiclesWS(routeId: String, connectedSocketLambda: (WebSocketClient, Boolean, Boolean) -> Unit) {
        var firstMessage = true
        val client = WebSocketClient()

        // The route id is interpolated into the subscription document. The payload again sits at
        // index 4 of the frame array.
        var translocVehiclesQuery = "[\"1\",\"2\",\"__absinthe__:control\",\"doc\",{\"query\":" +
                "\"subscription{translocVehicles(routes:\\\"$routeId\\\"){data {callName, heading, lastUpdatedOn, routeId, segmentId, location{lat, lng} , speed, trackingStatus," +
                " vehicleId, } generatedOn}}\"}]"

        client.connect { event, message ->
            when (event) {
                "open" -> {
                    client.socket?.send(translocVehiclesQuery)
                    Log.d("Repo, TranslocVehicles onOpen", "Websocket opened")
                }
                "message" -> {
                    if(firstMessage) {
                        firstMessage = false

                        // The two flags passed are (connected, retry). The first message reports
                        // true/false, a failure before any message reports false/true, and any
                        // other early event reports false/false.
                        connectedSocketLambda(client, true, false)
                    }
                    Log.d("Repo, TranslocVehicles onMessage", "current vehicle data: ${message}")
                    // createVehicleObjects calls back at once on this same thread. postValue is
                    // used because websocket events do not arrive on the main thread.
                    createVehicleObjects(message, routeId) { it ->
                        //Post new vehicles on this live data object to notify subscribers
                        routeVehiclesLive.postValue(it)
                    }
                }
                "failure" -> {
                    // Not gated by firstMessage, so every failure event reaches the caller with
                    // the retry flag set.
                    Log.d("Repository", "$message")
                    // A failure is reported before or after data has flowed, so a dropped socket
                    // can be retried.
                    connectedSocketLambda(client, false, true)
                }
                else -> {
                    Log.d("Repository", "$message")
                    // Only before the first data message; after that, other events are just
                    // logged.
                    if(firstMessage) connectedSocketLambda(client, false, false)
                }
            }
        }
    }

    /**
     * Walks reply array index 4, then result, data, translocVehicles and data, and builds one
     * Vehicle per element of that array. For example, a reply whose data array holds two vehicle
     * objects yields a list of two. Any parse exception stops the loop, but the vehicles built so
     * far are still passed to the callback, which is called exactly once, even with an empty list.
     */
    internal fun createVehicleObjects(responseDataString: String, routeId: String, callback: (ArrayList<Vehicle>) -> Unit) {
        val vehicles: ArrayList<Vehicle> = ArrayList()

        try {
            val array = JSONArray(responseDataString)
            // The payload object is read from the fifth array slot and re-parsed from its text
            // form.
            val responseData = array.get(4).toString()

            val dataObj = JSONObject(responseData)
            val resultObj = dataObj.getJSONObject("result")
            val resultDataObj = resultObj.getJSONObject("data")
            val transLocVehiclesObj = resultDataObj.getJSONObject("translocVehicles")
            // getString returns the array's JSON text, which is parsed again on the next line.
            val vehiclesDataString = transLocVehiclesObj.getString("data")

            val vehiclesDataArr = JSONArray(vehiclesDataString)
            for (index in 0 until vehiclesDataArr.length()) {
                // Each element is read as text and re-parsed as an object. A non-object element
                // throws and ends the loop.
                val thisVehicle = vehiclesDataArr.getString(index)
                val vehicleObj = JSONObject(thisVehicle)
                val callName = vehicleObj.getString("callName")
                // getJSONObject throws when location is missing, so a vehicle without a location
                // stops parsing of the remaining vehicles.
                val vehicleLocation = vehicleObj.getJSONObject("location")
                val trackingStatus = vehicleObj.getString("trackingStatus")
                val vehicleId = vehicleObj.getString("vehicleId")
                // isNull is true for both a missing key and a JSON null, so either case gives a
                // heading of 0.0.
                val vehicleHeading = if(vehicleObj.isNull("heading")) 0.0 else vehicleObj.getDouble("heading")

                if (vehicleLocation != null) {
                    vehicles.add(Vehicle(vehicleId, callName, "", trackingStatus, vehicleLocation, vehicleHeading, routeId))
                }
            }
        }
        catch(e: Exception) {
            // The error only goes to standard output. The caller still receives the partial list
            // below.
            print(e.toString())
        }
        // Reached on success and after an exception alike.
        callback(vehicles)
    }

    /**
     * Fetches the initial location data network-first and passes response.data(), which may be
     * null, to completionHandler on success. On failure completionHandler is not called: a timeout
     * cause falls back to the cache-only read, which reports through listeners, and any other
     * failure tells listeners the load failed.
     */
    fun queryInitialData(completionHandler: (InitialDataQuery.Data?) -> Unit) {
        GraphqlApolloClient.getGraphqlApolloClient(cachingDir)?.let {
            it.query(InitialDataQuery.builder().location("").build())
                    ?.httpCachePolicy(HttpCachePolicy.NETWORK_FIRST)?.enqueue(object : ApolloCall.Callback<InitialDataQuery.Data>() {
                        override fun onResponse(response: Response<InitialDataQuery.Data>) {
                            val data = response.data()
                            completionHandler(data)
                        }
                        override fun onFailure(e: ApolloException) {
                            Log.d("RESPONSE", e.toString())
                            when {
                                // Only a SocketTimeoutException cause triggers the cached
                                // fallback. Connection errors with other causes go straight to
                                // onLocationDataFailure.
                                e.cause is SocketTimeoutException -> {
                                    getLocationDataFromCache()
                                }
                                else -> {
                                    for (listener in listeners) {
                                        listener.onLocationDataFailure()
                                    }
                                }
                            }
                        }

                    })
        }
    }

    /**
     * Bridges the callback-style Apollo call into a suspend function. The coroutine resumes with
     * the place record or null, and a query failure resumes by throwing the ApolloException, so
     * callers need to catch it. NETWORK_ONLY means the HTTP cache is never read.
     */
    suspend fun getPlaceData(placeId: String): PlaceDetailsQuery.AsPlace? {
        return suspendCoroutine { continuation ->
            GraphqlApolloClient.getGraphqlApolloClient(cachingDir)?.let {
                it.query(PlaceDetailsQuery.builder().placeId(placeId).build())
                        ?.httpCachePolicy(HttpCachePolicy.NETWORK_ONLY)?.enqueue(object : ApolloCall.Callback<PlaceDetailsQuery.Data>() {
                            override fun onResponse(response: Response<PlaceDetailsQuery.Data>) {
                                val data = response.data()
                                // The first record is read as AsPlace. An empty or null record
                                // list, or a record of another type, resumes the continuation
                                // with null.
                                val responseData = data?.search()?.locations()?.records()?.firstOrNull() as? PlaceDetailsQuery.AsPlace
                                continuation.resume(responseData)
                            }

                            override fun onFailure(e: ApolloException) {
                                Log.d("RESPONSE", e.toString())
                                // The exception is rethrown at the caller's suspension point.
                                continuation.resumeWithException(e)
                            }

                        })
            }
        }
    }

    /**
     * Listener-based variant of getPlaceData. It notifies the single registered place-data
     * listener with both the raw place and its mapped rows, or reports failure.
     */
    fun getPlaceDatas(placeId: String){
        GraphqlApolloClient.getGraphqlApolloClient(cachingDir)?.let {
            it.query(PlaceDetailsQuery.builder().placeId(placeId).build())
                    ?.httpCachePolicy(HttpCachePolicy.NETWORK_ONLY)?.enqueue(object : ApolloCall.Callback<PlaceDetailsQuery.Data>() {
                        override fun onResponse(response: Response<PlaceDetailsQuery.Data>) {
                            val data = response.data()
                            // No record, or a record that is not a place, is reported as a failure.
                            val placeData = data?.search()?.locations()?.records()?.firstOrNull() as? PlaceDetailsQuery.AsPlace
                            if (placeData == null) {
                                for (listener in placeDataListeners) {
                                    listener.onPlaceDataLoadFailure()
                                }
                                return
                            }
                            // Mapped once and shared with every listener in the list.
                            val mappedPlaceData = mapPlaceDetailsData(placeData)
                            for (listener in placeDataListeners) {
                                listener.onPlaceDataLoaded(placeData, mappedPlaceData)
                            }
                        }

                        override fun onFailure(e: ApolloException) {
                            Log.d("RESPONSE", e.toString())
                            // Every failure, a timeout too, is reported to the place-data listeners.
                            for (listener in placeDataListeners) {
                                listener.onPlaceDataLoadFailure()
                            }
                        }
                    })
        }
    }

    /**
     * Flattens a place into display rows with increasing path numbers. The Hours header is path 0,
     * each schedule entry is one datarow with paths 1 to n, and an optional Menu header is n + 1.
     * For example, with two schedule entries and a more-info url the paths are 0, 1, 2 and 3. Only
     * the first hours range of each entry is shown, and a null entry becomes a row with empty date
     * and hours.
     */
    fun mapPlaceDetailsData(placeData: PlaceDetailsQuery.AsPlace) : ArrayList<PlaceInfo> {
        val mappedData = ArrayList<PlaceInfo>()
        val scheduleInfo = placeData.attrSchedule()

        var schedulePathCounter = 0
        // The Hours header is always added, even when the schedule is null or empty. In that case
        // a Menu row takes path 1.
        mappedData.add(PlaceInfo(schedulePathCounter, "", "", "Hours", "header", true, "hours", ""))

        if(scheduleInfo != null) {
            for(info in scheduleInfo) {
            schedulePathCounter += 1
            val date = info?.dateFormat() ?: ""
            val hours = info?.hours()?.firstOrNull()?.rangeFormat() ?: ""
            mappedData.add(PlaceInfo(schedulePathCounter, date, hours, "", "datarow", false, "hours", ""))
            }
        }
        if(placeData.attrMoreInfoUrl() != null) {
            val url = placeData.attrMoreInfoUrl()
            // attrMoreInfoUrl is read again. The !! relies on this second read returning the same
            // non-null value that the check above saw.
            mappedData.add(PlaceInfo(schedulePathCounter + 1, "", "", "Menu", "header", true, "menu", url!!))
        }
        return mappedData
    }

    /**
     * Fetches one building's related places network-only and hands the mapped sections to the
     * building-details listener, or reports failure.
     */
    fun getBuildingPlacesData(location: String, context: Context) {
        GraphqlApolloClient.getGraphqlApolloClient(cachingDir)?.let {
            it.query(BuildingInfoQuery.builder().location(location).build())
                    ?.httpCachePolicy(HttpCachePolicy.NETWORK_ONLY)?.enqueue(object : ApolloCall.Callback<BuildingInfoQuery.Data>() {
                        override fun onResponse(response: Response<BuildingInfoQuery.Data>) {
                            val data = response.data

                            if (data != null) {
                                // Only the first related-places group of the first record is
                                // used. No record, or a record that is not a building, gives none.
                                val resultsFormatNested = (data.search()?.locations()?.records()?.firstOrNull() as? BuildingInfoQuery.AsBuilding)?.relatedPlaces()?.firstOrNull()?.formatNested()
                                if(resultsFormatNested != null) {
                                    // Mapping runs only when a related-places group was found.
                                    val buildingPlacesData = mapBuildingPlacesData(resultsFormatNested)

                                    for (listener in buildingPlacesDetailsListeners) {
                                        listener.onBuildingPlacesDataLoaded(buildingPlacesData)
                                    }
                                    // The return skips the failure report below once the listeners
                                    // have the data.
                                    return
                                }
                            }

                            // When data is missing, the building listeners are told the load failed.
                            for (listener in buildingPlacesDetailsListeners) {
                                listener.onBuildingPlacesDataFailure()
                            }
                        }

                        override fun onFailure(e: ApolloException) {
                            Log.d("RESPONSE", e.toString())
                            for (listener in buildingPlacesDetailsListeners) {
                                listener.onBuildingPlacesDataFailure()
                            }
                        }
                    })
        }
    }

    /**
     * Orders a building's place groups by a fixed category rank and flattens them into header and
     * row entries with consecutive path numbers. Unknown categories get rank -1 and sort before
     * Building Information at rank 0. sortedBy is stable, so unknown groups keep their input
     * order. For example, Dining, an unknown group and Building Information become the unknown
     * group, Building Information, then Dining.
     */
    fun mapBuildingPlacesData(buildingPlacesData: List<BuildingInfoQuery.FormatNested>): ArrayList<LocationDetail> {
        val mappedData = ArrayList<LocationDetail>()
        val sections = ArrayList<LocationSection>()

        for(item in buildingPlacesData) {
            // records() must be non-null for every group. The !! throws on a null list and the
            // whole mapping fails.
            sections.add(LocationSection(when(item?.category()){
                "Building Information" -> 0
                "Dining" -> 1
                "The Link" -> 2
                "DukeCard" -> 3
                "Duke Stores" -> 4
                "Duke Gardens" -> 5
                else -> -1
            }, item?.category() ?: "", item?.records()!!))
        }

        val sortedSections = sections.sortedBy { it.position }
        // Only entries that are actually added advance the counter. A header or row that is
        // skipped leaves no gap, so paths run 0, 1, 2 and so on across all sections.
        var pathCounter = 0

        for (section in sortedSections) {
            val sectionTitle = section.section
            // Building Information is the one non-expandable section. Its header and rows all
            // carry expandable false.
            val expandable = section?.section != "Building Information"

            val header = LocationDetail("", "header", pathCounter, section.section, section.section, "", "", expandable)
            //A section header is only shown when its first row has a name.
            if(section?.rows?.get(0)?.name() != null) {
                mappedData.add(header)
                pathCounter += 1
            }

            for(item in section!!.rows) {
                // A null openNow is shown as Closed.
                val openStatus = if(item?.openNow() ?: false) "Open" else "Closed"
                // The row is built before its name is checked. Unnamed records are dropped without
                // using a path number.
                val row = LocationDetail(item?.id() ?: "", "row", pathCounter, sectionTitle, item?.name() ?: "", openStatus, item.description() ?: "", expandable)
                if(item?.name() != null) {
                    mappedData.add(row)
                    pathCounter += 1
                }
            } //End of iterating on records for a section.
        } //End of iterating on Dictionary of records(location details)
        return mappedData
    }

    /**
     * Returns the cached main menu, patched by queryMenuRows. If that list is empty, it builds the
     * default menu, stores it and returns it. A null result from the DAO is returned as null,
     * because only an empty list triggers the defaults. The DAO calls run on the caller's thread.
     */
    fun getMainMenuRows(context: Context): List<MenuRow>? {
        val mainMenuDao = DukeMobileRoomDatabase.getDatabase(context).mainMenuDao()
        var mainMenuData = queryMenuRows(mainMenuDao)

        //Reload for any 1st Year Checklist changes.
        if(isAuthenticated(context) == true) {
            // The checklist reload is asynchronous. The rows returned here do not wait for it, and
            // only the Room cache is updated when it finishes.
            reloadChecklistStatusChanges(ViewTypes.FIRSTYEAR, context)
        }

        //If no cache data, then use defaults and cache them - should be the first time the app opens.
        if (mainMenuData?.isEmpty() == true) {
            mainMenuData = getDefaultMainMenu()
            cacheMainMenuData(mainMenuData, mainMenuDao)
        }
        return mainMenuData
    }

    /**
     * Reads the cached rows and brings an older cache up to date: missing FLYERS and DUKE UNITED
     * rows are inserted, and the DUKEHUB target is rewritten. Titles are compared after trimming,
     * so surrounding spaces still match.
     */
    fun queryMenuRows(mainMenuDao: MainMenuDao): List<MenuRow>? {
        val mainMenuData = mainMenuDao.getMenuRows()

        if(!mainMenuData.isNullOrEmpty()) {
            var checkFlyersMenuRow = false
            var checkDukeUnitedMenuRow = false

            //Bring an existing cached menu up to date with newer rows.
            for(item in mainMenuData) {
                if(item.title.trim() == "FLYERS") {
                    checkFlyersMenuRow = true
                } else if(item.title.trim() == "DUKE UNITED") {
                    checkDukeUnitedMenuRow = true
                    //Update DUKEHUB target in cached data.
                } else if(item.title.trim() == "DUKEHUB") {
                    // This changes only the row object being returned. Nothing in this method
                    // writes the new target back to the DAO.
                    item.actTarget = "https://dukehub.duke.edu/"
                }
            }
            if(!checkFlyersMenuRow) {
                // Rows missing from an older cache are inserted with fixed ids after the
                // checklist's 22: 23 for this one, as in the default menu, and 24 for the next.
                // The in-memory list only grows if the DAO returned an ArrayList.
                val newFlyersMenu = MenuRow(23, "FLYERS", "flyer_menu_icon", "FlyersActivity", "intent", "0")
                mainMenuDao.insert(newFlyersMenu)
                (mainMenuData as? ArrayList)?.add(newFlyersMenu)
            }
            if(!checkDukeUnitedMenuRow) {
                val newDukeUnitedMenu = MenuRow(24, "DUKE UNITED", "return_to_duke_2x", "https://returnto.duke.edu/apps/", "url", "0")
                mainMenuDao.insert(newDukeUnitedMenu)
                (mainMenuData as? ArrayList)?.add(newDukeUnitedMenu)
            }
        }
        return mainMenuData
    }

    /**
     * Builds the menu used when the cache is empty, with ids 0 to 23 in list order. FLYERS keeps
     * id 23, the same id queryMenuRows inserts for an older cache.
     */
    fun getDefaultMainMenu(): List<MenuRow> {
        val defaultMenuRows = mutableListOf<MenuRow>()
        defaultMenuRows.add(MenuRow(0, "HOME", "home_2x", "HomeActivity", "intent", "0"))
        defaultMenuRows.add(MenuRow(1, "DUKE UNITED", "return_to_duke_2x", "https://returnto.duke.edu/apps/", "url", "0"))
        defaultMenuRows.add(MenuRow(2, "DIRECTORY", "directory_2x", "DirectoryActivity", "intent", "0"))
        defaultMenuRows.add(MenuRow(3, "PLACES", "places_2x", "PlacesActivity", "intent", "0"))
        defaultMenuRows.add(MenuRow(4, "SAFETY", "emergency_2x", "SafetyActivity", "intent", "0"))
        defaultMenuRows.add(MenuRow(5, "MAPS", "maps_2x", "http://maps.duke.edu/map/?id=21", "url", "0"))
        defaultMenuRows.add(MenuRow(6, "GIVING", "giving_icon", "GivingActivity", "intent", "0"))
        defaultMenuRows.add(MenuRow(7, "EVENTS", "events_2x", "http://calendar.duke.edu/?mobile=1", "url", "0"))
        defaultMenuRows.add(MenuRow(8, "NEWS", "news_2x", "https://today.duke.edu/", "url", "0"))
        defaultMenuRows.add(MenuRow(9, "MYDUKE", "my_duke_2x", "https://my.duke.edu/students/", "url", "0"))
        defaultMenuRows.add(MenuRow(10, "LIBRARY", "library_2x", "https://library.duke.edu/", "url", "0"))
        defaultMenuRows.add(MenuRow(11, "ATHLETICS", "athletics_2x", "http://goduke.com/HomePage.dbml", "url", "0"))
        defaultMenuRows.add(MenuRow(12, "DUKEHUB", "dukehub_2x", "https://dukehub.duke.edu/", "url", "0"))
        defaultMenuRows.add(MenuRow(13, "TRANSPORTATION", "transportation_2x", "TransportationActivity", "intent", "0"))
        defaultMenuRows.add(MenuRow(14, "EPRINT", "eprint_2x", "https://eprint.oit.duke.edu/index.php/printers", "url", "0"))
        defaultMenuRows.add(MenuRow(15, "SAKAI", "sakai_2x", "https://sakai.duke.edu/portal/login", "url", "0"))
        defaultMenuRows.add(MenuRow(16, "DINING", "dining_2x", "https://mobile.duke.edu/foodapp/index.html", "url", "0"))
        defaultMenuRows.add(MenuRow(17, "DUKECARD", "duke_card_2x", "https://my.duke.edu/students/dashboard#continuing/dc", "url", "0"))
        defaultMenuRows.add(MenuRow(18, "SCHOLARS@DUKE", "scholars_2x", "https://scholars.duke.edu/", "url", "0"))
        defaultMenuRows.add(MenuRow(19, "RESEARCH ADMIN", "research_admin_2x", "https://my.duke.edu/research_admin", "url", "0"))
        defaultMenuRows.add(MenuRow(20, "DUKE@WORK", "work_at_duke_2x", "https://gwp.duke.edu:8081/sap/bc/ui5_ui5/ui2/ushell/shells/abap/FioriLaunchpad.html", "url", "0"))
        defaultMenuRows.add(MenuRow(21, "STUDENT HEALTH", "health2x", "https://studenthealthapp.studentaffairs.duke.edu", "url", "0"))
        defaultMenuRows.add(MenuRow(22, "1ST YEAR CHECKLIST", "ic_1st_checklist", "StudentChecklistActivity", "intent" ,"0"))
        defaultMenuRows.add(MenuRow(23, "FLYERS", "flyer_menu_icon", "FlyersActivity", "intent", "0"))
        return defaultMenuRows
    }

    /**
     * Inserts each row separately. What happens to an existing id depends on the DAO's insert
     * conflict rule.
     */
    fun cacheMainMenuData(mainMenu: List<MenuRow>, menuDao: MainMenuDao) {
        for (row in mainMenu) {
            menuDao.insert(row)
        }
    }

    /**
     * The alert counter is keyed by the menu row's title text. The title must match the stored
     * title exactly, as getChecklistAlertCount does with "1ST YEAR CHECKLIST".
     */
    fun cacheAlertCount(menuRowTitle: String, count: String, context: Context) {
        val mainMenuDao = DukeMobileRoomDatabase.getDatabase(context).mainMenuDao()
        mainMenuDao.updateMenuRowAlertCounter(menuRowTitle, count)
    }

    /**
     * Refreshes the cached checklist through the authenticated client without telling listeners
     * about success. Only errors reach checklist listeners. The whole checklist cache is replaced
     * when data arrives.
     */
    fun reloadChecklistStatusChanges(type: ViewTypes, context: Context) {
        GraphqlApolloClient.getGraphqlAuthApolloClient(context)?.let {
            it.query(StudentChecklistQuery.builder().type(type).build())
                    ?.httpCachePolicy(HttpCachePolicy.NETWORK_FIRST)?.enqueue(object : ApolloCall.Callback<StudentChecklistQuery.Data>() {
                        override fun onResponse(response: Response<StudentChecklistQuery.Data>) {
                            val data = response.data

                            if (data?.studentChecklist() != null) {
                                val checklistDao = DukeMobileRoomDatabase.getDatabase(context).checklistItemDao()

                                // Mapping runs before the cache is cleared on purpose.
                                // checkForStatusChange compares each task with the stored copy, so
                                // clearing first would make every task look unchanged.
                                val newData = mapChecklistItems(data.studentChecklist()?.tasks(), data.studentChecklist()?.additionalResources(), data.studentChecklist()?.keys(), checklistDao)

                                if (newData != null) {
                                    clearChecklistCacheData(checklistDao)
                                    cacheChecklistData(newData, checklistDao)
                                }
                            } else {
                                // Only the first error is used. If its message is null, nothing is
                                // reported at all.
                                if(response.errors?.isNotEmpty() == true) {
                                    response.errors?.get(0)?.message?.let { errorMessage ->
                                        onNoChecklistData(errorMessage)
                                    }
                                } else onServerError(null)
                            }
                        }

                        override fun onFailure(e: ApolloException) {
                            Log.d("RESPONSE", e.toString())
                            when (e) {
                                is ApolloHttpException -> {
                                    // A 401, and any other code that is not 403 or in the 5xx
                                    // range, asks the OAuth service to refresh tokens for this
                                    // checklist type.
                                    if (e.code() == 401) {
                                        OAuthService.newInstance(context).requestRefreshTokens(type, context)
                                    } else if (e.code() == 403) {
                                        onUnauthorized()
                                    } else if (e.code() in 500..599) {
                                        onServerError(null)
                                    } else {
                                        OAuthService.newInstance(context).requestRefreshTokens(type, context)
                                    }
                                }
                                is ApolloNetworkException -> {
                                    onConnectionError()
                                }
                                else -> {
                                    when {
                                        e.cause is SocketTimeoutException -> {
                                            //Nothing to do on a timeout.
                                        }
                                    }
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Loads the checklist for the listeners. When tasks exist it maps them, replaces the cache and
     * delivers the new list. When the checklist has no tasks, its system message (if any) is
     * reported as Feature Unavailable. When there is no data at all, the first error message, or a
     * generic text, is reported as a server error.
     */
    fun getStudentChecklistData(type: ViewTypes, context: Context) {
        GraphqlApolloClient.getGraphqlAuthApolloClient(context)?.let {
            it.query(StudentChecklistQuery.builder().type(type).build())
                    ?.httpCachePolicy(HttpCachePolicy.NETWORK_FIRST)?.enqueue(object : ApolloCall.Callback<StudentChecklistQuery.Data>() {
                        override fun onResponse(response: Response<StudentChecklistQuery.Data>) {
                            val data = response.data

                            if (data != null) {
                                if (data.studentChecklist()?.tasks() != null) {
                                    val checklistDao = DukeMobileRoomDatabase.getDatabase(context).checklistItemDao()
                                    val newData = mapChecklistItems(data.studentChecklist()?.tasks(), data.studentChecklist()?.additionalResources(), data.studentChecklist()?.keys(), checklistDao)

                                    if(newData != null) {
                                        clearChecklistCacheData(checklistDao)
                                        cacheChecklistData(newData, checklistDao)
                                    }

                                    // Each listener gets the list that was just mapped, including
                                    // the two trailing Additional Resources and Key entries.
                                    for (listener in checklistListeners) {
                                        listener.onStudentChecklistDataLoaded(newData)
                                    }
                                } else {
                                    data.studentChecklist()?.let { checklist ->
                                        checklist.systemMessage()?.let { message ->
                                            onNoChecklistData(message)
                                        }
                                    }
                                }
                            } else {
                                if(response.errors?.isNotEmpty() == true) {
                                    response.errors?.get(0)?.message?.let { errorMessage ->
                                        onServerError(errorMessage)
                                    }
                                } else onServerError(null)
                            }
                        }

                        override fun onFailure(e: ApolloException) {
                            Log.d("RESPONSE", e.toString())
                            when (e) {
                                is ApolloHttpException -> {
                                    if (e.code() == 401) {
                                        OAuthService.newInstance(context).requestRefreshTokens(type, context)
                                    } else if (e.code() == 403) {
                                        onUnauthorized()
                                    } else if (e.code() in 500..599) {
                                        onServerError(null)
                                    } else {
                                        OAuthService.newInstance(context).requestRefreshTokens(type, context)
                                    }
                                }
                                is ApolloNetworkException -> {
                                    onConnectionError()
                                }
                                else -> {
                                    // A timeout is ignored. Any other non-HTTP, non-network
                                    // failure gives checklist listeners a generic error pair.
                                    when {
                                        e.cause is SocketTimeoutException -> {
                                        }
                                        else -> {
                                            for (listener in checklistListeners) {
                                                listener.onStudentChecklistDataFailure(Pair("An Error Has Occured", "Please try again later.") )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Inserts items one at a time, in list order. This follows clearChecklistCacheData in both
     * callers.
     */
    fun cacheChecklistData(checklist: List<ChecklistItem>, checklistDao: ChecklistDao) {
        for (item in checklist) {
            checklistDao.insert(item)
        }
    }

    /**
     * Counts cached checklist items whose status_changed is true and stores that count on the
     * checklist menu row. For example, three cached items with two changes store "2" and return 2.
     * A null status_changed throws at the !!.
     */
    fun getChecklistAlertCount(context: Context): Int {
        var alertCount = 0
        val checklistItems = DukeMobileRoomDatabase.getDatabase(context).checklistItemDao().getChecklistItems()
        for (item in checklistItems) {
            if(item.status_changed!!) alertCount += 1
        }
        cacheAlertCount("1ST YEAR CHECKLIST", alertCount.toString(), context)
        return alertCount
    }

    /**
     * Empties the whole checklist table. Callers refill it right after.
     */
    fun clearChecklistCacheData(checklistDao: ChecklistDao) {
        checklistDao.deleteAll()
    }

    /**
     * Fetches flyer records network-only. For each registered flyers listener it delivers the
     * record list, and a null list goes to the server-error path instead. With no flyers listeners
     * registered, the response is dropped.
     */
    fun getFlyersData() {
        GraphqlApolloClient.getGraphqlApolloClient(cachingDir)?.let {
            it.query(FlyersQuery.builder().type(LocationTypes.FLYERS).build())
                    ?.httpCachePolicy(HttpCachePolicy.NETWORK_ONLY)?.enqueue(object : ApolloCall.Callback<FlyersQuery.Data>() {
                        override fun onResponse(response: Response<FlyersQuery.Data>) {
                            for (listener in flyersListeners) {
                                response.data()?.search()?.locations()?.records()?.let { flyersList ->
                                    if(flyersList.isEmpty()) {
                                        onFlyersServerError(null)
                                    }
                                    listener.onFlyersDataLoaded(flyersList)
                                } ?: onFlyersServerError(null)
                            }
                        }
                        // Only HTTP codes 500 to 599 are reported as server errors. Other HTTP
                        // codes go to no listener, and timeouts are ignored.
                        override fun onFailure(e: ApolloException) {
                            when(e) {
                                is ApolloHttpException -> {
                                    if (e.code() in 500..599) {
                                        onFlyersServerError(null)
                                    }
                                }
                                is ApolloNetworkException -> {
                                    onConnectionError()
                                }
                                else -> {
                                    when {
                                        e.cause is SocketTimeoutException -> {
                                        }
                                        else -> {
                                            for (listener in flyersListeners) {
                                                listener.onFlyersDataFailure(Pair("An Error Has Occured", "Please try again later.") )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Converts tasks into ChecklistItems in server order, marking each with whether its status
     * changed since the cached copy. Two synthetic entries always follow, Additional Resources and
     * then Key. For example, three tasks give five items, and a null task list gives just the two
     * trailing items.
     */
    private fun mapChecklistItems(checklist: List<StudentChecklistQuery.Task>?, additionalResources: List<StudentChecklistQuery.AdditionalResource>?, key: List<StudentChecklistQuery.Key>?, checklistDao: ChecklistDao): List<ChecklistItem>? {
        val checklistItems = ArrayList<ChecklistItem>()

        checklist?.forEach {
            // A null title becomes an empty string. The same empty string is the key
            // checkForStatusChange uses to look up the stored copy.
            val title = it.title() ?: ""
            val iconUrl = it.statusImage()
            val message = it.message()
            val status = it.status()
            val actionUrl = it.actionUrl()
            val actionLabel = it.actionLabel()
            val key = it.key()
            val statusChanged = checkForStatusChange(it, checklistDao)
            checklistItems.add(ChecklistItem(title, iconUrl, message, status, actionUrl, actionLabel, key, statusChanged))
        }

        //Add Additional Resources and Key to the end of the checklist.
        checklistItems.add(ChecklistItem("Additional Resources", "https://my.duke.edu/assets/checklist_icons/dp_optional.png", "", "","","", "", false).apply {
            if (additionalResources != null) {
                this.additionalResources = additionalResources
            }
        })
        checklistItems.add(ChecklistItem("Key", "" , "","", "", "", "", false).apply {
            if (key != null) {
                this.checklistKey = key
            }
        })
        return checklistItems
    }

    /**
     * Looks up the stored item by title. The result is true only when a stored status exists and
     * differs from the new one. For example, stored "pending" and new "done" gives true. A stored
     * null status gives false, and a task that is not in the cache gives false when first() throws
     * NoSuchElementException. If several items share a title, only the first is compared.
     */
    private fun checkForStatusChange(checklistItem: StudentChecklistQuery.Task, checklistDao: ChecklistDao)  :Boolean{
        var statusChange: Boolean = false
        try {
            //Check to see if this item exists in the database. If it does, then it will return the previous status of that checklist item.
            val previousStatus = checklistDao.getChecklistItem(checklistItem.title() ?: "").first()
            if(previousStatus.status != checklistItem.status() && previousStatus.status != null) {
                //There is a real status and it changed!
                statusChange = true
            }
        } catch(e: NoSuchElementException) {
            //This checklist item was not found in the cache.
            e.printStackTrace()
        }

        return statusChange
    }

    /**
     * Sends the title "Server Error" to every checklist listener, with the given message or a
     * default text when it is null.
     */
    fun onServerError(errorMessage: String?) {
        val errorTitle = "Server Error"
        val error = errorMessage ?: "This feature is currently unavailable."

        for (listener in checklistListeners) {
            listener.onStudentChecklistDataFailure(Pair(errorTitle, error))
        }
    }

    /**
     * Same pair as onServerError, sent to the flyers listeners instead.
     */
    fun onFlyersServerError(errorMessage: String?) {
        val errorTitle = "Server Error"
        val error = errorMessage ?: "This feature is currently unavailable."

        for (listener in flyersListeners) {
            listener.onFlyersDataFailure(Pair(errorTitle, error))
        }
    }

    /**
     * Sent for HTTP 403 responses to checklist queries.
     */
    fun onUnauthorized() {
        val errorTitle = "Unauthorized"
        val message = "You do not have access to this feature."

        for (listener in checklistListeners) {
            listener.onStudentChecklistDataFailure(Pair(errorTitle, message))
        }
    }

    /**
     * Sends an OAuth-unavailable pair to checklist listeners. No method in this class calls it.
     */
    fun onOAuthUnavailable() {
        val errorTitle = "Authorization Temporarily Unavailable"
        val message = "Please try again later."
        for (listener in checklistListeners) {
            listener.onStudentChecklistDataFailure(Pair(errorTitle, message))
        }
    }

    /**
     * The pair has an empty title and an empty message. Listeners have to recognise this empty
     * pair as the connection-error case.
     */
    fun onConnectionError() {

        for (listener in checklistListeners) {
            listener.onStudentChecklistDataFailure(Pair("", ""))
        }
    }

    /**
     * Used for the server's systemMessage and for GraphQL error messages in
     * reloadChecklistStatusChanges.
     */
    fun onNoChecklistData(message: String) {
        val errorTitle = "Feature Unavailable"

        for (listener in checklistListeners) {
            listener.onStudentChecklistDataFailure(Pair(errorTitle, message) )
        }
    }

    //******************Section End: Checklist/OAuth Specific Methods *************************************

    internal fun getLocationDataFromCache() {
        // CACHE_ONLY answers only from the HTTP cache filled by an earlier network-first
        // InitialDataQuery with the same variables and caching directory. Each location listener
        // gets the BuildingData records, which can be null, and a cache miss comes back as
        // onFailure.
        GraphqlApolloClient.getGraphqlApolloClient(cachingDir)?.let {
            it.query(InitialDataQuery.builder().location("").build())
                    ?.httpCachePolicy(HttpCachePolicy.CACHE_ONLY)?.enqueue(object : ApolloCall.Callback<InitialDataQuery.Data>() {
                        override fun onResponse(response: Response<InitialDataQuery.Data>) {
                            val data = response?.data()
                            for (listener in listeners) {
                                val locationList = data?.BuildingData()?.locations()?.records()
                                listener.onLocationDataLoaded(locationList)
                            }
                        }
                        override fun onFailure(e: ApolloException) {
                            Log.d("RESPONSE", e.toString())
                            for (listener in listeners) {
                                listener.onLocationDataFailure()
                            }
                        }
                    })
        }
    }

    /**
     * Reads one category's favourite locations from Room on the caller's thread. The result is
     * cast to ArrayList, so the DAO must return one. With a null context the callback is never
     * invoked.
     */
    fun getPlacesFavoriteLocations(category: String, context: Context?, matchedLocations: (ArrayList<PlaceFavoriteLocation>) -> Unit) {
        if(context != null) {
            val locations = DukeMobileRoomDatabase.getDatabase(context)
                    .placesFavoritesDao()
                    .getPlacesFavoritesLocations(category)

            matchedLocations(locations as ArrayList<PlaceFavoriteLocation>)
        }
    }

    /**
     * Runs on the IO scope and calls back on that thread. The answer is true when no stored
     * location in the category is selected, and an empty category also gives true.
     */
    fun noLocationFavoritesSelected(context: Context?, category: String, noFavoritesSelected: (Boolean) -> Unit) {
        if(context != null) {
            val dao = DukeMobileRoomDatabase.getDatabase(context).placesFavoritesDao()
            scope.launch(Dispatchers.IO) {
                val favoriteLocations = dao.getPlacesFavoritesLocations(category)
                val noUserFavoritesSelected = !favoriteLocations.any { it.is_selected}
                noFavoritesSelected((noUserFavoritesSelected))
            }

        }
    }

    /**
     * Calls back on an IO thread with false when there are no stored routes or none of them is
     * selected.
     */
    fun anyRouteFavoritesSelected(context: Context?, anyRouteFavoritesSelected: (Boolean) -> Unit) {
        if(context != null) {
            val dao = DukeMobileRoomDatabase.getDatabase(context).transitRoutesDao()
            scope.launch(Dispatchers.IO) {
                val favoriteTransitRoutes = dao.getTransitRoutes()
                val anyRoutesSelected = favoriteTransitRoutes.any {it.is_selected}
                anyRouteFavoritesSelected(anyRoutesSelected)
            }
        }
    }

    /**
     * Synchronous read of all stored routes. The cast to ArrayList requires the DAO to return one,
     * and a null context means no callback.
     */
    fun getTransitRoutesFavoriteLocations(context: Context?, matchedTransitRoutes: (ArrayList<Route>) -> Unit) {
        if(context != null) {
            val userTransitRoutes = DukeMobileRoomDatabase.getDatabase(context)
                    .transitRoutesDao()
                    .getTransitRoutes()

            matchedTransitRoutes(userTransitRoutes as ArrayList<Route>)
        }
    }

    /**
     * Maps the initial data into per-category favourites, replaces each of those categories in the
     * cache and passes the map on. Categories missing from the response keep their old cached
     * rows. All work runs on the caller's thread.
     */
    fun getSearchPlacesLocations(favoriteLocations: InitialDataQuery.Data?, context: Context?, matchedPlacesLocations: (HashMap<String, ArrayList<PlaceFavoriteLocation>>) -> Unit){
        val mappedLocationFavorites = mapFavoriteLocations(favoriteLocations, context)

        // Mapping has already read each location's saved interaction and selection flags, so
        // clearing and reinserting here carries those flags over.
        for((key, value) in mappedLocationFavorites) {
            clearPlacesFavoritesLocationsData(key, context)
            cachePlacesFavoritesLocationsData(value, context)
        }

        matchedPlacesLocations(mappedLocationFavorites)

    }

    /**
     * Builds a map keyed "Dining", "DukeCard", "Duke Stores", "Duke Gardens" and "Lactation room".
     * A category is present only when its record list is non-null. These keys become the category
     * argument of the cache deletes in getSearchPlacesLocations.
     */
    private fun mapFavoriteLocations(favoriteLocations: InitialDataQuery.Data?, context: Context?):  HashMap<String, ArrayList<PlaceFavoriteLocation>> {
        val originalDataSet = HashMap<String, ArrayList<PlaceFavoriteLocation>>()

        val diningLocations = favoriteLocations?.Dining()?.locations()?.records()
        val dukeCardLocations = favoriteLocations?.DukeCard()?.locations()?.records()
        val gardenLocations = favoriteLocations?.Gardens()?.locations()?.records()
        val lactationLocations = favoriteLocations?.Lactation()?.locations()?.records()
        val storeLocations = favoriteLocations?.Stores()?.locations()?.records()

        val mappedDiningLocations = ArrayList<PlaceFavoriteLocation>()
        val mappedDukeCardLocations = ArrayList<PlaceFavoriteLocation>()
        val mappedStoreLocations = ArrayList<PlaceFavoriteLocation>()
        val mappedGardenLocations = ArrayList<PlaceFavoriteLocation>()
        val mappedLactationLocations = ArrayList<PlaceFavoriteLocation>()

        if (diningLocations != null) {
            for (location in diningLocations)
            {
                // Each category's records are read through its own Place (or Room) fragment of
                // InitialDataQuery.
                val openNow = (location as? InitialDataQuery.AsPlace)?.attrOpenNow()
                val address =  (location as? InitialDataQuery.AsPlace)?.attrAddress()
                val roomNumber = ""
                val description = ""
                val mappedDiningLocation = mapLocationFavoritesQueryRecord(location?.type(), location?.id(), location?.nameDisplay(),
                        location?.hexColor(), location?.coordinates(), location?.category(), openNow, address, roomNumber, description, true, context)
                mappedDiningLocations.add(mappedDiningLocation)

            }
            originalDataSet.put("Dining", mappedDiningLocations)
        }

        if (dukeCardLocations != null) {

            for (location in dukeCardLocations)
            {
                // DukeCard records are read through the AsPlace1 fragment.
                val openNow = (location as? InitialDataQuery.AsPlace1)?.attrOpenNow()
                val address = (location as? InitialDataQuery.AsPlace1)?.attrAddress()
                val roomNumber = ""
                val description = ""

                val mappedDukeCardLocation = mapLocationFavoritesQueryRecord(location?.type(), location?.id(), location?.nameDisplay(),
                        location?.hexColor(), location?.coordinates(), location?.category(), openNow, address, roomNumber, description, true, context)
                mappedDukeCardLocations.add(mappedDukeCardLocation)
            }
            originalDataSet.put("DukeCard", mappedDukeCardLocations)
        }

        if(storeLocations != null) {

            for(location in storeLocations) {

                // Store records are read through the AsPlace3 fragment.
                val openNow = (location as? InitialDataQuery.AsPlace3)?.attrOpenNow()
                val address = (location as? InitialDataQuery.AsPlace3)?.attrAddress()
                val roomNumber = ""
                val description = ""

                val mappedStoreLocation = mapLocationFavoritesQueryRecord(location?.type(), location?.id(), location?.nameDisplay(),
                location?.hexColor(), location?.coordinates(), location?.category(), openNow, address, roomNumber, description, true, context)
                mappedStoreLocations.add(mappedStoreLocation)
            }
            originalDataSet.put("Duke Stores", mappedStoreLocations)
        }

        if (gardenLocations != null) {

            for (location in gardenLocations)
            {
                //Gardens don't have open now or hours to worry about.
                val openNow = false
                val address = ""
                val roomNumber = ""
                val description = ""

                val mappedGardenLocation = mapLocationFavoritesQueryRecord(location?.type(), location?.id(), location?.nameDisplay(),
                        location?.hexColor(), location?.coordinates(), location?.category(), openNow, address, roomNumber, description, true, context)
                mappedGardenLocations.add(mappedGardenLocation)
            }
            originalDataSet.put("Duke Gardens", mappedGardenLocations)
        }
        if (lactationLocations != null) {

            for (location in lactationLocations)
            {
                val openNow = false
                val address = ""
                // Lactation rooms take their room number and description from AsRoom. A null value
                // ends up as an empty string.
                val roomNumber = (location as? InitialDataQuery.AsRoom)?.attrRoomNumber()
                val description = (location as? InitialDataQuery.AsRoom)?.description()

                val mappedLactationLocation = mapLocationFavoritesQueryRecord(location?.type(), location?.id(), location?.nameDisplay(),
                    location?.hexColor(), location?.coordinates(), location?.category(), openNow, address, roomNumber, description, true, context)
                mappedLactationLocations.add(mappedLactationLocation)
            }
            originalDataSet.put("Lactation room", mappedLactationLocations)
        }

        return originalDataSet
    }

    /**
     * Builds one cached favourite record. Nulls default to empty strings, the colour to "ffffff"
     * and open to true. Every caller in this class passes isFavorite true, so the menu state is
     * always looked up. The interaction flag is read under runBlocking on IO, while the menu state
     * is read on the caller's thread.
     */
    private fun mapLocationFavoritesQueryRecord(type: String?, id: String?, name: String?, color: String?, coordinates: String?, category: String?, open: Boolean?,  address: String?, roomNumber: String?, description: String?, isFavorite: Boolean, context: Context?): PlaceFavoriteLocation  {
        val userInteractionStatus = getFavoriteLocationUserInteraction(id, context)
        val menuSelectionStatus = if(isFavorite) getFavoriteLocationMenuState(id, context) else false

        return PlaceFavoriteLocation(id.orEmpty(), name.orEmpty(), color ?: "ffffff", coordinates.orEmpty(), address.orEmpty(), type.orEmpty(), category.orEmpty()
                , roomNumber.orEmpty(), description.orEmpty(), open ?: true, userInteractionStatus, menuSelectionStatus)
    }

    /**
     * Inserts one record per location. A null context skips the whole write.
     */
    fun cachePlacesFavoritesLocationsData(placeFavoriteLocations: ArrayList<PlaceFavoriteLocation>, context: Context?) {
        if(context != null) {
            val placesFavoritesDao = DukeMobileRoomDatabase.getDatabase(context).placesFavoritesDao()
            for (placeFavoriteLocation in placeFavoriteLocations) {
                placesFavoritesDao.insert(placeFavoriteLocation)
            }
        }
    }

    /**
     * Deletes only the rows of the given category, and does nothing when the context is null.
     */
    fun clearPlacesFavoritesLocationsData(category: String, context: Context?) {
        if(context != null) {
            DukeMobileRoomDatabase.getDatabase(context).placesFavoritesDao()
                    .deleteAll(category)
        }
    }

    /**
     * Looks up one stored location on the IO scope and calls back on that thread with the first
     * match, or null when none is stored.
     */
    fun getPlaceFavoriteLocation(locationId: String, context: Context?, matchedPlaceFavoriteLocation: (PlaceFavoriteLocation?) -> Unit) {
        if(context != null) {
            val dao = DukeMobileRoomDatabase.getDatabase(context).placesFavoritesDao()
            scope.launch(Dispatchers.IO) {
                val userFavoriteLocation = dao.getPlaceFavoriteLocation(locationId).firstOrNull()
                matchedPlaceFavoriteLocation(userFavoriteLocation)
            }
        }
    }

    /**
     * Maps a search record into a PlaceFavoriteLocation. Open status and address are read only for
     * type "Places", and room number and description only for "Rooms", both as exact strings. For
     * example, a Rooms record keeps open true, because openNow stays null and defaults to true.
     * Other types get only the shared fields.
     */
    fun mapQueryRecord(searchResult: SearchQuery.Record, isFavorite: Boolean, context: Context?): PlaceFavoriteLocation {
        var openNow: Boolean? = null
        var address: String? = null
        var roomNumber: String? = null
        var description: String? = null

        if(searchResult.type() == "Places") {
            openNow = (searchResult as? SearchQuery.AsPlace)?.attrOpenNow()
            address = (searchResult as? SearchQuery.AsPlace)?.attrAddress()
        } else if(searchResult.type() == "Rooms") {
            roomNumber = (searchResult as? SearchQuery.AsRoom)?.attrRoomNumber()
            description = (searchResult as? SearchQuery.AsRoom)?.description()
        }

        return PlaceFavoriteLocation(searchResult.id().orEmpty(), searchResult.nameDisplay().orEmpty(), searchResult.hexColor() ?: "ffffff",
                searchResult.coordinates().orEmpty(), address.orEmpty(), searchResult.type().orEmpty(), searchResult.category().orEmpty(),
                roomNumber.orEmpty(), description.orEmpty(), openNow ?: true , getFavoriteLocationUserInteraction(searchResult.id(), context),
                if(isFavorite) getFavoriteLocationMenuState(searchResult.id(), context) else false)
    }

    private fun getFavoriteLocationUserInteraction(locationId: String?, context: Context?):Boolean {
        var userInteractionStatus = false
        if(context != null) {
            // runBlocking keeps the caller's thread waiting until the IO read finishes, so the
            // result is ready on return.
            runBlocking(Dispatchers.IO) {
                userInteractionStatus = DukeMobileRoomDatabase.getDatabase(context).placesFavoritesDao()
                        .getFavoriteLocationUserInteractionStatus(locationId)
            }
        }

        return userInteractionStatus
    }

    /**
     * Decides whether a location starts selected in the menu. Once the user has interacted with
     * it, the stored selection wins. Otherwise the ids in defaultMenuSelections are selected, and
     * any other id uses the stored flag. For example, "380" with no interaction gives true even if
     * false is stored. A null context gives false.
     */
    private fun getFavoriteLocationMenuState(locationId: String?, context: Context?): Boolean {
        val defaultMenuSelections = arrayOf("20095-PL", "21014-PL", "21055-PL", "21136-PL", "380")
        var menuSelectionStatus: Boolean

        if(context != null) {
            val dao = DukeMobileRoomDatabase.getDatabase(context).placesFavoritesDao()
            //First check if the user has interacted with this individual location.
            val userInteractionStatus = dao.getFavoriteLocationUserInteractionStatus(locationId)
            menuSelectionStatus = if(userInteractionStatus) {
                dao.getFavoriteLocationSelectionStatus(locationId)
            } else {
                //User has not interacted with this location, so check if this is one of the locations that we should select by default.
                if(defaultMenuSelections.contains(locationId)) true else dao.getFavoriteLocationSelectionStatus(locationId)
            }
        } else {
            menuSelectionStatus = false
        }
        return menuSelectionStatus
    }


    @JvmOverloads
    fun searchLocationData(searchStr: String, page: Int?,rows: Int? = ROWS_PER_PAGE, completionHandler: (SearchQuery.Locations?) -> Unit) {
        GraphqlApolloClient.getGraphqlApolloClient(cachingDir)?.let {
            it.query(SearchQuery.builder().location(searchStr).rows(rows).page(page).build())
                    ?.httpCachePolicy(HttpCachePolicy.NETWORK_FIRST)?.enqueue(object : ApolloCall.Callback<SearchQuery.Data>() {
                        override fun onResponse(response: Response<SearchQuery.Data>) {
                            val data = response.data()
                            // A successful response passes its locations, which can be null, to
                            // the handler. Failures go to the location listeners instead, and the
                            // handler is not called.
                            completionHandler(data?.search()?.locations())
                        }
                        override fun onFailure(e: ApolloException) {
                            Log.d("RESPONSE", e.toString())
                            for (listener in listeners) {
                                listener.onLocationDataFailure()
                            }

                        }
                    })
        }
    }

    //Loc data Listeners
    fun registerListener(listener: Listener) {
        // Registering the same listener twice throws, for this list and for the checklist and
        // flyers lists below.
        if (listeners.contains(listener)) {
            throw IllegalStateException("Listener is already registered.")
        }
        listeners.add(listener)
    }

    fun registerChecklistListener(checklistListener: ChecklistListener) {
        if (checklistListeners.contains(checklistListener)) {
            throw IllegalStateException("Listener is already registered.")
        }
        checklistListeners.add(checklistListener)
    }

    fun registerFlyersListener(flyersListener: FlyersListener) {
        if (flyersListeners.contains(flyersListener)) {
            throw IllegalStateException("Listener is already registered.")
        }
        flyersListeners.add(flyersListener)
    }

    fun registerBuildingDetailsListener(buildingPlacesDetailsListener: BuildingPlacesDetailsListener) {
        // Clearing first replaces any earlier building listener, so only the newest one is
        // notified.
        unregisterBuildingPlacesDetailsListeners()
        if (buildingPlacesDetailsListeners.contains(buildingPlacesDetailsListener)) {
            throw IllegalStateException("Listener is already registered.")
        }
        buildingPlacesDetailsListeners.add(buildingPlacesDetailsListener)
    }

    fun unregisterBuildingPlacesDetailsListeners() {
        buildingPlacesDetailsListeners.clear()
    }

    fun registerPlaceDetailListener(placeDataListener: PlaceDataListener) {
        // As with building listeners, only the most recently registered place-data listener is
        // kept.
        unregisterPlaceDetailsListeners()
        if (placeDataListeners.contains(placeDataListener)) {
            throw IllegalStateException("Listener is already registered.")
        }
        placeDataListeners.add(placeDataListener)

    }

    fun unregisterPlaceDetailsListeners() {
        placeDataListeners.clear()
    }

    //Transit Data
    fun loadTransitRouteData(route_id: String, getRouteData: (TranslocRouteQuery.Data) -> Unit ) {
        // Fetches one route network-only. The callback runs only when data is non-null, and
        // failures are only logged.
        GraphqlApolloClient.getGraphqlApolloClient(cachingDir)?.let {
            it.query(TranslocRouteQuery.builder().route(route_id).build())
                    ?.httpCachePolicy(HttpCachePolicy.NETWORK_ONLY)?.enqueue(object : ApolloCall.Callback<TranslocRouteQuery.Data>() {
                        override fun onResponse(response: Response<TranslocRouteQuery.Data>) {
                            response.data()?.let { routeData ->
                                getRouteData(routeData)
                            }
                        }

                        override fun onFailure(e: ApolloException) {
                            Log.d("RESPONSE", e.toString())
                        }
                    })
        }
    }

    /**
     * Synchronous Room read of the selected routes. A null result skips the callback.
     */
    fun getSelectedTransitRoutes(context: Context, selectedRoutes: (ArrayList<Route>) -> Unit) {
        val routes = DukeMobileRoomDatabase.getDatabase(context).transitRoutesDao().getSelectedTransitRoutes()
        routes?.let {
            selectedRoutes(it as ArrayList<Route>)
        }
    }

    /**
     * Maps the fetched routes, replaces the whole route cache with them and returns them through
     * foundRoutes. Mapping reads each route's saved interaction and selection before the cache is
     * cleared, so those flags carry over.
     */
    fun getTransitRoutes(routes: InitialDataQuery.AllTranslocRoutes?, context: Context?, foundRoutes: (ArrayList<Route>) -> Unit) {
        var newTransitRoutes = ArrayList<Route>()

            val freshData = mapTransitRoutes(routes, context)
            val clearingTransitRoutesCache = freshData != null
            newTransitRoutes = freshData

            if(clearingTransitRoutesCache) {
                clearTransitRoutesData(context)
                cacheTransitRoutesData(freshData, context)
            }

        foundRoutes(newTransitRoutes)
    }

    fun cacheTransitRoutesData(transitRoutes: ArrayList<Route>, context: Context?) {
        if(context != null) {
            val transitRoutesDao = DukeMobileRoomDatabase.getDatabase(context).transitRoutesDao()
            for (transitRoute in transitRoutes) {
                transitRoutesDao.insert(transitRoute)
            }
        }
    }

    fun clearTransitRoutesData(context: Context?) {
        if(context != null) {
            DukeMobileRoomDatabase.getDatabase(context).transitRoutesDao()
                    .deleteAll()
        }
    }

    /**
     * Builds one Route per entry. Each route's type() is stored in the agencyId position, and the
     * colour defaults to "ffffff". A null route list, or null data, gives an empty list.
     */
    fun mapTransitRoutes(transitRoutes: InitialDataQuery.AllTranslocRoutes?, context: Context?): ArrayList<Route> {
        val originalDataSet = ArrayList<Route>()
        if(transitRoutes != null && transitRoutes.data() != null) {
            val routesData = transitRoutes.data()

            routesData?.forEach {
                val routeId = it.routeId()
                val fullName = it.longName()
                val agencyId = it.type()
                val color = it.color()

                val route = Route(routeId.orEmpty(), fullName.orEmpty(), agencyId.orEmpty(), color ?: "ffffff",
                        getTransitRouteUserInteractionDefault(routeId, context) ?: false, getRouteMenuState(routeId, context) ?: false)
                originalDataSet.add(route)
            }
        }

        return originalDataSet
    }

    /**
     * With a null context the route counts as never touched by the user.
     */
    private fun getTransitRouteUserInteractionDefault(routeId: String?, context: Context?): Boolean? {
        return if(context != null) {
            DukeMobileRoomDatabase.getDatabase(context).transitRoutesDao().getTransitRouteUserInteractionStatus(routeId)
        } else {
            false
        }
    }

    /**
     * Uses the same rule as location favourites. If the user has interacted with the route, the
     * stored selection is used. Otherwise route "4008330" starts selected and every other route
     * uses its stored flag. A null context gives false.
     */
    private fun getRouteMenuState(routeId: String?, context: Context?): Boolean? {
        var routeSelectionStatus: Boolean

        if(context != null) {
            val transitRoutesDao = DukeMobileRoomDatabase.getDatabase(context).transitRoutesDao()
            val userInteraction = transitRoutesDao.getTransitRouteUserInteractionStatus(routeId)

            routeSelectionStatus = if(userInteraction) {
                transitRoutesDao.getTransitRouteSelectionStatus(routeId)
            } else {
                if(routeId == "4008330") {
                    true
                } else {
                    transitRoutesDao.getTransitRouteSelectionStatus(routeId)
                }
            }
        } else {
            routeSelectionStatus = false
        }

        return routeSelectionStatus
    }

    /**
     * Creates a new RoutesApi for each request. The delegating object forwards every
     * OpenTripCallback method to the caller's callback.
     */
    fun getItinerary(from: LatLng, to: LatLng, mode: String, openTripCallback: OpenTripCallback) {
        routesApi = RoutesApi()
        routesApi?.let {
            it.getItinerary(from, to, mode, object : OpenTripCallback by openTripCallback {})
        }
    }
    //Emergency Data
    fun getEmergencyFeed(emergencyFeedCallback: EmergencyFeedCallback) {
        // Creates a new feed helper on every call, sharing this class's executors. The callback is
        // wrapped by delegation in the same way as in getItinerary.
        emergencyFeed = EmergencyFeed(mExecutors)
        emergencyFeed?.let {
            it.fetchEmergencyFeed(object : EmergencyFeedCallback by emergencyFeedCallback {})
        }
    }
    //Listeners
    fun unregisterListener(listener: Listener) {
        // Removing a listener that is not registered leaves the list unchanged.
        listeners.remove(listener)
    }

    //OAuth Service
    fun isAuthenticated(context: Context): Boolean {
        // This helper and the OAuth helpers below each get the service from
        // OAuthService.newInstance with the given context and forward the call to it.
        return OAuthService.newInstance(context).isAuthenticated()
    }

    fun authenticate(context: Context) {
        OAuthService.newInstance(context).getAuthTokenWithWebLogin()
    }

    fun getAccessToken(context: Context): String? {
        return OAuthService.newInstance(context).getAccessToken()
    }

    fun setAccessToken(context: Context, token: String) {
        OAuthService.newInstance(context).setAccessToken(token)
    }

    fun setSessionToken(context: Context, token: String) {
        OAuthService.newInstance(context).setSessionToken(token)
    }

    fun clearStoredOAuthTokens(context: Context) {
        OAuthService.newInstance(context).clearStoredTokens()
    }

    //Public Listener Interfaces
    interface Listener {
        /**
         * The list can be null, for example when the cached data holds no building records.
         */
        fun onLocationDataLoaded(locationList: List<InitialDataQuery.Record?>?)
        fun onSearchDataLoaded(searchData: SearchQuery.Locations)
        fun onLocationDataFailure()
    }

    interface ChecklistListener {
        /**
         * The pair is (title, message). Both strings are empty when the error comes from
         * onConnectionError.
         */
        fun onStudentChecklistDataFailure(message: Pair<String, String>)
        /**
         * Includes the two trailing Additional Resources and Key items that mapChecklistItems
         * adds.
         */
        fun onStudentChecklistDataLoaded(checklist: List<ChecklistItem>?)
    }

    interface FlyersListener {
        fun onFlyersDataFailure(message: Pair<String, String>)
        /**
         * Also called with an empty list when the server returns no flyers.
         */
        fun onFlyersDataLoaded(flyers: List<FlyersQuery.Record>?)
    }

    interface BuildingPlacesDetailsListener {
        /**
         * Rows are ordered by section rank, with consecutive path numbers.
         */
        fun onBuildingPlacesDataLoaded(buildingPlacesData: ArrayList<LocationDetail>)
        /**
         * Called for a transport failure, missing data, or a first record that is not a building.
         */
        fun onBuildingPlacesDataFailure()
    }

    interface PlaceDataListener {
        /**
         * Receives both the raw place and the rows built by mapPlaceDetailsData.
         */
        fun onPlaceDataLoaded(placeData: PlaceDetailsQuery.AsPlace, mappedPlaceDetails: ArrayList<PlaceInfo>)
        /**
         * Called for query failures and for responses whose first record is missing or not a
         * place.
         */
        fun onPlaceDataLoadFailure()
    }

}
