/*
 * Reads the selected transit routes from the DAO and tells the callback whether at least one route
 * is selected.
 */
package edu.duke.dukemobile3.api

import edu.duke.dukemobile3.data.transit.Route
import edu.duke.dukemobile3.data.transit.TransitRoutesDao

suspend fun checkAnyRouteFavoritesSelected(transitRoutesDao: TransitRoutesDao, anyRouteFavoritesSelected: (Boolean) -> Unit) {
    val selectedTransitRoutes = transitRoutesDao.getSelectedTransitRoutes() as ArrayList<Route>

    anyRouteFavoritesSelected(selectedTransitRoutes.size > 0)
}
