/*
 * Defines the view and presenter pair for the Explore Duke panel. The view receives its presenter
 * through BaseView. The presenter forwards tile choices to the home screen and answers favorites
 * queries through callbacks instead of return values.
 */
package edu.duke.dukemobile3.home.bottomsheet.exploreduke

import android.app.Fragment
import android.content.Context

import edu.duke.dukemobile3.BasePresenter
import edu.duke.dukemobile3.BaseView
import edu.duke.dukemobile3.home.HomeFragment

interface ExploreDukeContract {
    interface View : BaseView<ExploreDukePresenter> {
        fun setParentFragment(parentFragment: Fragment)
    }
    interface ExploreDukePresenter : BasePresenter {
        fun setParentFragment(parentFragment: HomeFragment)
        fun showTransitRouteSelection()
        fun showDiningFavoritesSelection()
        fun showStoresFavoritesSelection()
        fun showLactationFavoritesSelection()
        fun showGardensFavoritesSelection()
        fun showDukeCardFavoritesSelection()
        /**
         * The callback gets true when the category has no favorites, which is the opposite sense
         * to anyRouteFavoritesSelected below.
         */
        fun noLocationFavoritesSelected(context: Context?, category: String, noFavoritesSelected: (Boolean) -> Unit)
        fun anyRouteFavoritesSelected(context: Context?, anyFavoritesSelected: (Boolean) -> Unit)
    }
}
