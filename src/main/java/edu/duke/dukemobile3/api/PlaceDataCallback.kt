package edu.duke.dukemobile3.api

import android.util.Log
import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import edu.duke.dukemobile3.PlaceDetailsQuery
import java.net.SocketTimeoutException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes the continuation with the first record as a place, or with null when there is none.
 */
class PlaceDataCallback(private val continuation: Continuation<PlaceDetailsQuery.AsPlace?>, private val repository: Repository, private val placeId: String) :
    ApolloCall.Callback<PlaceDetailsQuery.Data>() {
    override fun onResponse(response: Response<PlaceDetailsQuery.Data>) {
        val recordCount = response.data()?.search()?.locations()?.records()?.size ?: 0
        // With zero records, or a record that is not a place, the continuation is resumed with
        // null, so the suspended caller goes on.
        if (recordCount > 0) {
            val location: PlaceDetailsQuery.Record? = response.data()?.search()?.locations()?.records()?.get(0)

            // get the full data using the query, and continue on in the suspend function
            continuation.resume(location as? PlaceDetailsQuery.AsPlace) // calls the return statement
        } else {
            continuation.resume(null)
        }
    }
    /**
     * Failures take the repository path below, then resume the continuation with the exception.
     */
    override fun onFailure(e: ApolloException) {
        Log.d("RESPONSE", e.toString())

        // on a timeout, fall back to the cached data
        if (e.cause is SocketTimeoutException) {
            repository.getLocationDataFromCache()
        } else {
            // notify listeners of the failure
            for (listener in repository.listeners) {
                listener.onLocationDataFailure()
            }
        }
        continuation.resumeWithException(e)
    }
}
