/*
 * Requests trip itineraries between two coordinates from an OpenTripPlanner server and hands the
 * parsed response to an OpenTripCallback. Each getItinerary call builds its own Gson and Retrofit
 * client, fills a query map with the mode, both places and sometimes a walking limit, and then
 * enqueues the request asynchronously. Answers are posted through a main-looper Handler, so the
 * callback methods run on the UI thread.
 */
package edu.duke.dukemobile3.api

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import edu.duke.dukemobile3.BuildConfig
import edu.duke.dukemobile3.data.OpenTripResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RoutesApi {

    companion object {
        internal const val TAG = "RoutesApi"
    }

    fun getItinerary(
        from: LatLng,
        to: LatLng,
        mode: String,
        openTripCallback: OpenTripCallback
    ) {
        // Each place is sent as "latitude,longitude" using the doubles' default string form, for
        // example 36.0,-78.9.
        val fromPlaceStr = "" + from.latitude + "," + from.longitude
        val toPlaceStr = "" + to.latitude + "," + to.longitude
        // IDENTITY keeps JSON keys exactly as the field names, so the fields of OpenTripResponse
        // must match the server's keys.
        val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create()
        //Set the base URL for OpenTripPlanner
        val retrofit = Retrofit.Builder().baseUrl(BuildConfig.OPENTRIPPLANNER_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            // answers on the main thread, as Retrofit does by default on Android (not on a plain JVM)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.build()
        val otpService = retrofit.create(OpenTripPlannerService::class.java)
        val callObj: Call<OpenTripResponse>
        val queries: MutableMap<String, String> = HashMap()
        queries["mode"] = mode
        // The comparison is against text that is already percent-encoded, so only a caller passing
        // exactly this string gets the walk limit.
        if (mode == "TRANSIT%2CWALK") {
            queries["maxWalkDistance"] = "482.8032"
        }
        queries["toPlace"] = toPlaceStr
        queries["fromPlace"] = fromPlaceStr
        callObj = otpService.listItineraries(queries)
        callObj.enqueue(object : Callback<OpenTripResponse> {
            override fun onResponse(
                call: Call<OpenTripResponse>,
                response: Response<OpenTripResponse>
            ) {
                // Retrofit leaves the body null for non-2xx responses; in that case only a log
                // line is written and neither callback method is called.
                val body = response.body()
                if (body != null) {
                    openTripCallback.onLoadFinished(body)
                } else {
                    Log.e(TAG, "Empty itinerary response: " + response.code())
                }
            }

            // Network or parse failures are logged and passed to the caller's onError.
            override fun onFailure(call: Call<OpenTripResponse>, t: Throwable) {
                Log.e(
                    TAG,
                    Log.getStackTraceString(
                        t
                    )
                )
                openTripCallback.onError(t)
            }
        })
    }
}
