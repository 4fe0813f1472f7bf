/*
 * Fetches the favorites stored for one location id and passes the first entry to the callback as
 * an untyped value.
 */
package edu.duke.dukemobile3.api

import edu.duke.dukemobile3.data.placefavoritesocations.PlacesFavoritesDao

suspend fun matchPlaceFavoriteLocation(placesFavoritesDao: PlacesFavoritesDao, locationId: String, matchedPlaceFavoriteLocation: (Any) -> Unit) {
    val placeFavoriteLocation = placesFavoritesDao.getPlaceFavoriteLocation(locationId)
    matchedPlaceFavoriteLocation(placeFavoriteLocation.first())
}
