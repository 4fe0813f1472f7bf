package edu.duke.dukemobile3.home

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import edu.duke.dukemobile3.InitialDataQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Callback for the Initial Data Query.
 * @param presenter - Presenter for the HomeFragment - HomePresenter
 * @param map - Google Map - GoogleMap
 * @param context - Context - Context
 * This is a callback for the Initial Data Query
 * It is used to populate the map with the locations from the query
 * It is used to populate the transit routes
 * It is used to populate the favorite places
 * It will hide the Progress Bar
 * It will show the Explore Bottom Sheet
 */
class InitialDataCallback(
    private val presenter: HomePresenter,
    private val map: GoogleMap?,
    private val context: Context?
) : (InitialDataQuery.Data?) -> Unit {
    override fun invoke(data: InitialDataQuery.Data?) {
        // Any missing level of the response falls back to an empty list, so the presenter always
        // holds a non-null list.
        val locations = data?.BuildingData()?.locations()?.records() ?: emptyList()
        presenter.locations = locations

        val allTranslocRoutes = data?.AllTranslocRoutes()

        // With no map yet, markers are skipped while routes and favorites still load.
        map?.let {
            presenter.scope.launch(Dispatchers.Main) {
                presenter.addLocationsToMap(it)
            }
        }
        presenter.getTransitRoutes(allTranslocRoutes, context, NoOpTransitRoutesCallback)
        // The whole response, possibly null, is passed on so the favorites lookup can read it
        // directly.
        presenter.repository?.getSearchPlacesLocations(
            data,
            context,
            FavoritePlacesCallback(presenter)
        )
        // The bottom sheet is shown even when the query returned no data.
        presenter.scope.launch(Dispatchers.Main) {
            presenter.mView.showExploreBottomSheet()

        }
    }
}
