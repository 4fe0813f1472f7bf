/*
 * Shows the favorite places for a category as a list and saves each checkbox change. Before
 * onCreateView runs, the presenter must be set through setPresenter. onCreateView then asks the
 * presenter for the list. The presenter calls back showFavoriteLocationsSelection, which builds an
 * adapter. Each toggle in that adapter writes the selection to the Room DAO on an IO coroutine and
 * tells the parent HomeFragment to add or remove that place's marker.
 */
package edu.duke.dukemobile3.home.placesfavorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import edu.duke.dukemobile3.data.placefavoritesocations.PlaceFavoriteLocation
import edu.duke.dukemobile3.home.HomeFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PlacesFavoritesFragment : Fragment(), PlacesFavoritesContract.View {

    private var placesFavoritesPresenter : PlacesFavoritesContract.Presenter? = null
    private val job = Job()
    val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * Category sent to the presenter when the view is created, so it must be assigned before
     * onCreateView to take effect.
     */
    var category: String = ""

    override fun setPresenter(presenter: PlacesFavoritesContract.Presenter) {
        this.placesFavoritesPresenter = presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate( R.layout.fragment_dining_favorites, container, false)

        val placesFavoritesLocations =  view.findViewById<RecyclerView>(R.id.dining_favorites_results)
        placesFavoritesLocations.layoutManager = LinearLayoutManager(this.context);


        // Loading is asynchronous; results arrive later through showFavoriteLocationsSelection.
        // Without a presenter set beforehand, nothing is requested.
        placesFavoritesPresenter?.getPlacesFavoritesLocations(category, this.context)
        return view;
    }

    /**
     * A null list is ignored, so any adapter already attached stays in place.
     */
    override fun showFavoriteLocationsSelection(placeFavoriteLocations: ArrayList<PlaceFavoriteLocation>?) {
        if (placeFavoriteLocations != null) {

            val mAdapter = PlacesFavoritesAdapter(placeFavoriteLocations, this.context) {
                    favoritePlaceLocation : PlaceFavoriteLocation, isChecked : Boolean ->


                val db = this@PlacesFavoritesFragment.context?.let {
                    DukeMobileRoomDatabase.getDatabase(
                        it
                    ).placesFavoritesDao()
                };

                // The database write runs on the IO dispatcher. The marker update below runs
                // straight away without waiting for it. If the fragment has no context, db is null
                // and both writes are skipped.
                scope.launch(Dispatchers.IO) {
                    // Remember that the user changed one of the default favorites
                    if (!favoritePlaceLocation.user_interaction) {
                        // Only ids on the built-in default list get the user-interaction flag, and
                        // only while it is still false, so the flag is written at most once per
                        // location.
                        if (isDefaultFavoriteLocation(favoritePlaceLocation.location_id)) {
                            db?.updateFavoriteFavoriteUserInteraction(true, favoritePlaceLocation.location_id);
                        }
                    }
                    db?.updateFavoriteFavoritesSelection(isChecked, favoritePlaceLocation.location_id);
                }

                // The parent fragment is cast to HomeFragment, so this fragment must be hosted
                // inside one.
                if (isChecked) {
                    (parentFragment as HomeFragment).showFavoritePlace(favoritePlaceLocation);
                } else {
                    (parentFragment as HomeFragment).removeFavoritePlaceMarker(favoritePlaceLocation.location_id);
                }
            }
            // The RecyclerView is looked up again because the callback can arrive later. If the
            // view is gone, the adapter is not attached.
            scope.launch(Dispatchers.Main) {
                view?.findViewById<RecyclerView>(R.id.dining_favorites_results)?.adapter = mAdapter;
            }

        }
    }

    /**
     * Returns true only for the five listed ids. Any other id, including an empty one, gives
     * false.
     */
    internal fun isDefaultFavoriteLocation(locationId: String): Boolean {
        return when(locationId) {
            "21055-PL",
            "21014-PL",
            "20095-PL",
            "21136-PL",
            "380" -> true
            else -> false };
    }

    companion object {
        /**
         * Only the arguments bundle is set here. The presenter and category must be supplied
         * separately.
         */
        fun newInstance() = PlacesFavoritesFragment().apply {
            arguments = Bundle()
        }
    }


}
