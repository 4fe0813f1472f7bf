package edu.duke.dukemobile3.home

import edu.duke.dukemobile3.data.placefavoritesocations.PlaceFavoriteLocation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Callback for the Favorite Places.
 * @param presenter - Presenter for the HomeFragment - HomePresenter
 * This is a callback for the Favorite Places
 * It is used to populate the map with the favorite places
 * It will hide the Progress Bar
 */
class FavoritePlacesCallback(
    private val presenter: HomePresenter
) : (HashMap<String, ArrayList<PlaceFavoriteLocation>>?) -> Unit {
    override fun invoke(result: HashMap<String, ArrayList<PlaceFavoriteLocation>>?) {
        result?.let { hm ->
            for (key in hm.keys) {
                // Each key comes from the map's own key set, so its lookup is expected to find a
                // list.
                for (item in hm[key]!!) {
                    // Only selected favorites get a marker; null items and unselected ones are
                    // skipped.
                    if (item?.is_selected == true) {
                        presenter.scope.launch(Dispatchers.Main) {
                            // A reload keeps the markers of the favorites already shown.
                            presenter.favoriteMarkerIsOnMap(item.location_id) { found ->
                                if (!found) presenter.mView.showFavoritePlace(item)
                            }
                        }
                    }
                }
            }
            // This runs on the calling thread, not Main, and only when a result arrived; a null
            // result leaves the progress bar showing.
            presenter.mView.hideProgressBar()
        }
    }
}
