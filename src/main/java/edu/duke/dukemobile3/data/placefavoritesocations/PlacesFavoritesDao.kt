/*
 * Reads and writes the favorite-location table through blocking calls, with each query scoped
 * either by location_id or by category. Rows are inserted whole, and then their is_selected and
 * user_interaction flags are read or flipped one location at a time.
 */
package edu.duke.dukemobile3.data.placefavoritesocations

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PlacesFavoritesDao {
    /**
     * REPLACE means inserting an existing location_id overwrites the whole row, including its
     * current is_selected and user_interaction flags.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(placeFavoriteLocation: PlaceFavoriteLocation)

    @Query("SELECT is_selected FROM placefavoritelocation WHERE location_id = :locationId")
    fun getFavoriteLocationSelectionStatus(locationId: String?): Boolean

    @Query("SELECT user_interaction FROM placefavoritelocation WHERE location_id = :locationId")
    fun getFavoriteLocationUserInteractionStatus(locationId: String?): Boolean

    @Query("SELECT * FROM placefavoritelocation WHERE category = :category")
    fun getPlacesFavoritesLocations(category: String): List<PlaceFavoriteLocation>

    /**
     * The query matches on the primary key, so the list holds zero or one row.
     */
    @Query("SELECT * FROM placefavoritelocation WHERE location_id = :locationId")
    fun getPlaceFavoriteLocation(locationId: String): List<PlaceFavoriteLocation>

    /**
     * Only rows in the given category are removed, and other categories stay intact.
     */
    @Query("DELETE FROM placefavoritelocation WHERE category = :category")
    fun deleteAll(category: String)

    /**
     * The flag is stored as an integer, so 1 matches rows whose is_selected is true.
     */
    @Query("SELECT * FROM placefavoritelocation WHERE is_selected = 1 AND category = :category")
    fun favoriteLocationsSelected(category: String): List<PlaceFavoriteLocation>

    @Query("UPDATE placefavoritelocation SET user_interaction = :user_interaction WHERE location_id = :locationId")
    fun updateFavoriteFavoriteUserInteraction(user_interaction: Boolean, locationId: String)

    @Query("UPDATE placefavoritelocation SET is_selected = :is_selected WHERE location_id = :locationId")
    fun updateFavoriteFavoritesSelection(is_selected: Boolean, locationId: String)
}
