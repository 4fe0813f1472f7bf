package edu.duke.dukemobile3.api

import edu.duke.dukemobile3.data.OpenTripResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * OpenTripPlanner's plan request. The query values arrive already encoded (e.g. "TRANSIT%2CWALK").
 */
interface OpenTripPlannerService {
    /**
     * Values are not encoded a second time, so "%2C" goes out unchanged.
     */
    @GET("otp/routers/default/plan")
    fun listItineraries(@QueryMap(encoded = true) queries: Map<String, String>): Call<OpenTripResponse>
}
