/*
 * Reads and writes the Route table through blocking calls, and tracks per-route selection and user
 * interaction.
 */
package edu.duke.dukemobile3.data.transit

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TransitRoutesDao {
    /**
     * REPLACE overwrites a route with the same route_id, and that resets both of its stored flags
     * to the values passed in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(route: Route)

    @Query("SELECT * FROM Route")
    fun getTransitRoutes(): List<Route>

    @Query("SELECT * FROM Route WHERE route_id = :routeId")
    fun getTransitRoute(routeId: String): List<Route>

    /**
     * This removes every route, because the query has no filter.
     */
    @Query("DELETE FROM Route")
    fun deleteAll()

    @Query("SELECT user_interaction FROM Route WHERE route_id = :routeId")
    fun getTransitRouteUserInteractionStatus(routeId: String?): Boolean

    @Query("SELECT is_selected FROM Route WHERE route_id = :routeId")
    fun getTransitRouteSelectionStatus(routeId: String?): Boolean

    /**
     * The flag is stored as an integer, so 1 selects the routes whose is_selected is true.
     */
    @Query("SELECT * FROM Route WHERE is_selected = 1")
    fun getSelectedTransitRoutes(): List<Route>

    /**
     * The update touches only the row with a matching route_id, and it does nothing if that id is
     * absent.
     */
    @Query("UPDATE Route SET user_interaction = :user_interaction WHERE route_id = :route_id")
    fun updateRouteUserInteraction(user_interaction: Boolean, route_id: String)

    @Query("UPDATE Route SET is_selected = :is_selected WHERE route_id = :route_id")
    fun updateRouteSelection(is_selected: Boolean, route_id: String)
}
