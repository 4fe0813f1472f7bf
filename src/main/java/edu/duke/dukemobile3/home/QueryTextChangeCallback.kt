package edu.duke.dukemobile3.home

import edu.duke.dukemobile3.SearchQuery

// Action handler for query text change
internal object QueryTextChangeCallback : (SearchQuery.Locations?) -> Unit {

    /**
     * Result is ignored whether null or not; the singleton holds no state.
     */
    override fun invoke(locations: SearchQuery.Locations?) {
        // We do not need to take action for this callback
    }
}
