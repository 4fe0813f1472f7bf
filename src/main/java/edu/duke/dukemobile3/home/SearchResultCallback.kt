/*
 * Hands location search results, possibly null, from the search runnable to its presenter's
 * loaded-data handler.
 */
package edu.duke.dukemobile3.home

import edu.duke.dukemobile3.SearchQuery

class SearchResultCallback(private val search: SearchRunnable) : (SearchQuery.Locations?) -> Unit {
    override fun invoke(data: SearchQuery.Locations?) {
        search.presenter.onSearchDataLoaded(data)
    }
}
