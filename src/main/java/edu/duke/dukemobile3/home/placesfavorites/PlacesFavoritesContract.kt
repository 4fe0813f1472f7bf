/*
 * Pairs a presenter that loads favorite places for a category, with an optional context, with a
 * view that shows the resulting list, which may be null.
 */
package edu.duke.dukemobile3.home.placesfavorites

import android.content.Context
import edu.duke.dukemobile3.BasePresenter
import edu.duke.dukemobile3.BaseView
import edu.duke.dukemobile3.data.placefavoritesocations.PlaceFavoriteLocation

class PlacesFavoritesContract {

    interface Presenter: BasePresenter {
        fun getPlacesFavoritesLocations(category: String, context: Context?)
        override fun init()
    }

    interface View: BaseView<Presenter> {
        fun showFavoriteLocationsSelection(placeFavoriteLocations: ArrayList<PlaceFavoriteLocation>?)
    }
}
