/*
 * Turns Explore Duke tile clicks into HomeFragment calls, each with a fixed category string.
 * Favorites queries go to Repository, and their answers are posted back to the view on the main
 * thread. Building it registers it with the view. Its show methods do nothing until
 * setParentFragment supplies the HomeFragment.
 */
package edu.duke.dukemobile3.home.bottomsheet.exploreduke

import android.content.Context

import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.home.HomeFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ExploreDukePresenter(view: ExploreDukeContract.View): ExploreDukeContract.ExploreDukePresenter {
    var exploreDukeView: ExploreDukeContract.View = view
    var homeFragment: HomeFragment? = null
    var mainRepository: Repository? = Repository.newInstance()
    /**
     * Gives each callback hand-off a main-thread coroutine; the Job ties those coroutines to this
     * presenter's scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    init {
        view.setPresenter(this)
    }

    override fun setParentFragment(parentFragment: HomeFragment) {
        homeFragment = parentFragment
    }

    override fun init() {

    }

    /**
     * Each show method is a no-op while homeFragment is null.
     */
    override fun showTransitRouteSelection() {
        homeFragment?.showTransitRoutes()
    }

    override fun showDiningFavoritesSelection(){
        // These category strings match the ones the fragment queries in onViewCreated, such as
        // "Dining" and "DukeCard".
        homeFragment?.showPlacesFavoritesSelection("Dining")
    }

    override fun showStoresFavoritesSelection(){
        homeFragment?.showPlacesFavoritesSelection("Duke Stores")
    }

    override fun showLactationFavoritesSelection(){
        homeFragment?.showPlacesFavoritesSelection("Lactation room")
    }

    override fun showGardensFavoritesSelection(){
        homeFragment?.showPlacesFavoritesSelection("Duke Gardens")
    }

    override fun showDukeCardFavoritesSelection(){
        homeFragment?.showPlacesFavoritesSelection("DukeCard")
    }

    /**
     * Passes the repository's result through unchanged; if mainRepository is null the callback
     * never fires and the icon stays default. The repository answers on its IO thread; the view
     * callbacks touch views, so both are handed over on the main thread.
     */
    override fun noLocationFavoritesSelected(context: Context?, category: String, noFavoritesSelected: (Boolean) -> Unit) {
        mainRepository?.noLocationFavoritesSelected(context, category) {
            scope.launch(Dispatchers.Main) { noFavoritesSelected(it) }
        }
    }

    /**
     * This uses the same main-thread hand-off as above; here true means at least one route
     * favorite exists.
     */
    override fun anyRouteFavoritesSelected(context: Context?, anyFavoritesSelected: (Boolean) -> Unit) {
        mainRepository?.anyRouteFavoritesSelected(context) {
            scope.launch(Dispatchers.Main) { anyFavoritesSelected(it) }
        }
    }

}
