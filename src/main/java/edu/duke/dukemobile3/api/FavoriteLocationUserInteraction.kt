/*
 * Looks up one location's user interaction status in the Room database and stores it in the shared
 * boolean holder.
 */
package edu.duke.dukemobile3.api

import android.content.Context
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import kotlin.jvm.internal.Ref

suspend fun checkFavoriteLocationUserInteraction(context: Context, userInteraction: Ref.BooleanRef, locationId: String) {
    // get user interaction status
    val placesFavoritesDao = DukeMobileRoomDatabase.getDatabase(context).placesFavoritesDao()
    // Callers read the result from this same holder after the suspend call returns.
    userInteraction.element = placesFavoritesDao.getFavoriteLocationUserInteractionStatus(locationId)
}
