/*
 * Turns a stream of realtime stop-arrival messages into per-route arrival lists for the view.
 * Constructing the presenter registers it with the view. getStopArrivalEstimates then attaches a
 * fragment-scoped ViewModel, observes its string payloads and opens a socket whose client is kept
 * per stop id. Each non-empty payload is parsed by createArrivalObjects, which formats each time
 * through getArrivalEstimate, and the result is pushed to the view. closeArrivalEstimatesWebSocket
 * cancels and forgets every stored socket.
 */
package edu.duke.dukemobile3.home.transit.stoparrivalestimates

import android.content.Context
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.api.WebSocketClient
import edu.duke.dukemobile3.data.transit.StopArrival
import org.json.JSONArray
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

class TransitStopArrivalEstimatesPresenter(
    val view: TransitStopArrivalEstimatesContract.View): TransitStopArrivalEstimatesContract.TransitStopArrivalEstimatesPresenter {

    private var transitArrivalEstimates: ArrayList<StopArrival> = ArrayList()
    var mainRepository: Repository? = Repository.newInstance()
    var transitRouteStopArrivalEstimatesView: TransitStopArrivalEstimatesContract.View?

    // Open arrival estimate websocket clients, keyed by stop id
    private var arrivalEstimatesSocketClientMap: HashMap<String, WebSocketClient>? = null
    var transitStopViewModel: TransitStopViewModel? = null

    init {
    transitRouteStopArrivalEstimatesView = view
    // The view receives this presenter during construction, so the fragment needs no separate
    // wiring call once the presenter exists.
    view.setPresenter(this)
    arrivalEstimatesSocketClientMap = HashMap()
    transitArrivalEstimates = ArrayList()
}
    override fun init() {
    }

    override fun getStopArrivalEstimates(stopId: String,
                                         context: Context,
                                         fragment: StopArrivalEstimatesFragment,
                                         completionHandler: (webSocket: Boolean) -> Unit
    ): Unit {
            view.showProgressBar()
            // Scoped to the fragment, so repeated calls from the same fragment get the same
            // ViewModel instance.
            transitStopViewModel = ViewModelProviders.of(fragment).get(TransitStopViewModel::class.java)
            transitStopViewModel?.stopArrivalEstimates?.observe(fragment, Observer {
                // Null or empty payloads are ignored, so the view keeps its last list. Each payload
                // gets a new list: the one shown stays with the view's adapter as it was.
                if(it?.isNotEmpty()==true)
                {
                    transitArrivalEstimates = createArrivalObjects(it)
                    view.updateTransitStopArrivalEstimates(transitArrivalEstimates)
                }
            })
            // A second call for the same stop id replaces the stored client, and a null client is
            // not stored.
            transitStopViewModel?.getRealtimeStopArrivalEstimates(stopId) {
                it?.let {
                    arrivalEstimatesSocketClientMap?.put(stopId, it)
                }
            }
    }

    override fun closeArrivalEstimatesWebSocket() {
        // Removal goes through the iterator so the map can be emptied while it is walked;
        // afterwards it holds no clients.
        arrivalEstimatesSocketClientMap?.iterator()?.let { iterator ->
            while (iterator.hasNext()) {
                val client = iterator.next().value
                client?.socket?.cancel()
                iterator.remove()
            }
        }
    }

    private fun createArrivalObjects(responseDataString: String) :ArrayList<StopArrival> {
        val arrivalMap: HashMap<String, StopArrival> = HashMap()
        var stopArrivals = ArrayList<StopArrival>()
        try{
            // The payload is an array whose element at index 4 holds a JSON object. Inside it,
            // result.data.translocArrivalEstimates.data is a string that itself holds a JSON
            // array, and only the arrivals of that array's first element are read.
            val jArray = JSONArray(responseDataString)
            val trimmedResponse = jArray.get(4).toString()
            val jsonObj = JSONObject(trimmedResponse)
            val resultObj = jsonObj.getJSONObject("result")
            val dataObj = resultObj.getJSONObject("data")
            val translocArrivalEstimatesObj = dataObj.getJSONObject("translocArrivalEstimates")
            val translocArrivalEstimatesDataString = translocArrivalEstimatesObj.getString("data")

            val jArray2 = JSONArray(translocArrivalEstimatesDataString)
            val data = jArray2.getJSONObject(0)
            val arrivalsArray = data.getJSONArray("arrivals")
            for (i in 0..arrivalsArray.length()-1){
                val arrivalDataString = arrivalsArray.getString(i)
                val arrivalDataObj = JSONObject(arrivalDataString)
                val routeName = arrivalDataObj.getString("routeName")
                val routeId = arrivalDataObj.getString("routeId")
                val vehicleId = arrivalDataObj.getString("vehicleId")
                val type = arrivalDataObj.getString("type")
                val arrivalAt = arrivalDataObj.getString("arrivalAt")
                val arrivalAtTime = getArrivalEstimate(arrivalAt)
                val routeColor = arrivalDataObj.getString("routeColor")
                // Arrivals are grouped by route name. The first one seen fixes the route id,
                // color, vehicle and type, and later ones only add their time, so two buses on
                // route A give one entry with two times.
                val arrivalObject = arrivalMap[routeName]
                if (arrivalObject == null){
                    val times : ArrayList<String> = ArrayList()
                    times.add(arrivalAtTime)
                    val color = routeColor ?: "FFFFFF"
                    val arrivalObject = StopArrival(routeName, routeId, color, vehicleId, type, times)
                    arrivalMap[routeName]= arrivalObject
                } else{
                    arrivalObject.arrivalAtTimes.add(arrivalAtTime)
                }
            }
            // The result follows HashMap order, not the order in which the arrivals came in.
            for(entry in arrivalMap.toList()){
                stopArrivals.add(entry.second)
            }

        } catch(e: Exception){
            // Any parse error, such as a missing key or a short array, yields an empty list,
            // because entries are copied out only after the loop. The observer still passes that
            // empty list on, so the view shows its no-data text.
            print(e.toString())
        }

        return stopArrivals
    }

    private fun getArrivalEstimate(dateStamp: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        val cal = Calendar.getInstance()
        val current = cal.getTime()
        var arrivalAtTime: Date
        var difference: Long
        var minutes: Long
        var arrivalEstimateString: String = ""
        try {
            arrivalAtTime = format.parse(dateStamp)
            // Whole minutes to the arrival: 90 minutes ahead gives 5400 s, 90 minutes, ">1 hr".
            difference = (arrivalAtTime.time - current.time)/1000
            minutes = TimeUnit.SECONDS.toMinutes(difference)
            // Past arrivals give zero or negative minutes and fall under "<1 min". toMinutes
            // truncates, so 119 s reads "1 mins", and exactly 60 minutes still reads "60 mins".
            if (minutes.compareTo(1) < 0){
                arrivalEstimateString = "<1 min"
            } else if (minutes.compareTo(60) > 0) {
                arrivalEstimateString = ">1 hr"
            } else {
                arrivalEstimateString = "$minutes mins"
            }
        } catch (e: ParseException) {
            // On a parse failure the estimate is an empty string, which is still added to the
            // route's times.
            e.printStackTrace()
        }

        return arrivalEstimateString
    }

    override fun setTransitStopArrivalEstimatesSheetState(isBottomSheetScrolling: Boolean) {
        // Only forwarded; the view uses the flag to skip non-empty updates while the sheet
        // scrolls.
        view.updateTransitStopArrivalEstimatesSheetState(isBottomSheetScrolling)
    }

}
