/*
 * Turns an Apollo route query into a plain callback: responses pass their data on, even when it is
 * null, while failures are only logged, so the callback never runs on error.
 */
package edu.duke.dukemobile3.api

import android.util.Log
import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import edu.duke.dukemobile3.TranslocRouteQuery

class TransitRouteDataCallback(private val getRouteData: (TranslocRouteQuery.Data?) -> Unit) : ApolloCall.Callback<TranslocRouteQuery.Data>() {
    override fun onFailure(e: ApolloException) {
        // log the failure
        Log.d("==>onFailure:", "loadTransitRouteData")
        Log.d("==>onFailure:", e.toString())
    }
    override fun onResponse(response: Response<TranslocRouteQuery.Data>) {
        // pass the data from this API call to the callback
        val routeData = response.data()
        getRouteData(routeData)
    }
}
