/*
 * Reports through a callback whether any favorite location is selected in one category; invoking
 * the instance runs the DAO query once and passes the result.
 */
package edu.duke.dukemobile3.api

import edu.duke.dukemobile3.data.placefavoritesocations.PlaceFavoriteLocation
import edu.duke.dukemobile3.data.placefavoritesocations.PlacesFavoritesDao

internal class NoLocationFavoritesSelectedCheck(
    private val placesFavoritesDao: PlacesFavoritesDao,
    private val repository: Repository,
    private val category: String,
    private val noFavoritesSelected: (Boolean) -> Unit
) {
    //Check to see if any favorites are selected in the category
    operator fun invoke() {
        val selected = placesFavoritesDao.favoriteLocationsSelected(category) as ArrayList<PlaceFavoriteLocation>
        // True is passed when the query returns an empty list, so true means nothing is selected.
        noFavoritesSelected(selected.size <= 0)
    }

}
