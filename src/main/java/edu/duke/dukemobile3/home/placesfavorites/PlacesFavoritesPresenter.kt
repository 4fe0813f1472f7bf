/*
 * Fetches the favorite places for a category from the Repository and hands them to the view. The
 * constructor registers this presenter with the view through setPresenter. A load starts the
 * repository call on the IO dispatcher. The result callback is then posted back to the Main
 * dispatcher, so the view can update its UI safely from that thread.
 */
package edu.duke.dukemobile3.home.placesfavorites

import android.content.Context
import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.data.placefavoritesocations.PlaceFavoriteLocation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PlacesFavoritesPresenter(view: PlacesFavoritesContract.View) :
    PlacesFavoritesContract.Presenter {

    private val job = Job()
    val scope = CoroutineScope(Dispatchers.Main + job)

    var mainRepository: Repository? = Repository.newInstance()
    var placesFavoritesView: PlacesFavoritesContract.View? = view;

    /**
     * The presenter must be built before the fragment creates its view, or onCreateView has no
     * presenter to ask.
     */
    init {
        placesFavoritesView?.setPresenter(this);
    }

    override fun init() {}

    override fun getPlacesFavoritesLocations(category: String, context: Context?) {
        scope.launch(Dispatchers.IO) {

            // The list passed to the callback may be null. The view then leaves its display
            // unchanged.
            mainRepository?.getPlacesFavoriteLocations(category, context) {
                list : ArrayList<PlaceFavoriteLocation>? ->
                scope.launch(Dispatchers.Main) {
                    placesFavoritesView?.showFavoriteLocationsSelection(list);
                }
            }

        }
    }

}
