package edu.duke.dukemobile3.home

import edu.duke.dukemobile3.SearchQuery

/**
 * Stateless singleton, so one instance serves every page request.
 */
internal object LoadNextPageCallback : (SearchQuery.Locations?) -> Unit {

    // No action is needed for this callback
    override fun invoke(locations: SearchQuery.Locations?) {}
}
