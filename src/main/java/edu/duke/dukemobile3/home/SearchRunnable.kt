package edu.duke.dukemobile3.home

/**
 *  runnable searching location data for the query if it is still the latest search
 */
class SearchRunnable(val presenter: HomePresenter, private val query: String) : Runnable {
    override fun run() {
        // Only the newest query hits the repository, so searches that are superseded before they
        // run are dropped.
        if (presenter.lastSearchStr == query) { // avoid multiple requests
            presenter.repository?.searchLocationData(query, HomePresenter.START_PAGE) { SearchResultCallback(this)(it) }
        }
    }
}
