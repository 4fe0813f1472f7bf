package edu.duke.dukemobile3.home

import edu.duke.dukemobile3.SearchQuery

// Callback for search results that are not needed
object NoOpLocationsCallback : (SearchQuery.Locations?) -> Unit {
    /**
     * Used where a search callback is required but its results are ignored.
     */
    override fun invoke(locations: SearchQuery.Locations?) {
        // No-op
    }
}
