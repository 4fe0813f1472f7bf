/*
 * Room access to the MenuRow table. Rows come back sorted by position and are changed in place by
 * title or by position.
 */
package edu.duke.dukemobile3.data.mainmenu

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MainMenuDao {
    @Query("SELECT * FROM MenuRow WHERE title = :title")
    fun getMenuRow(title: String): List<MenuRow>

    @Query("SELECT * FROM MenuRow ORDER BY position")
    fun getMenuRows(): List<MenuRow>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(menuRow: MenuRow)

    @Query("DELETE FROM MenuRow")
    fun deleteAll()

    /**
     * This does nothing if no row has rowTitle.
     */
    @Query("UPDATE MenuRow SET alertCount = :newCount WHERE title = :rowTitle")
    fun updateMenuRowAlertCounter(rowTitle: String, newCount: String)

    /**
     * This moves every row at fromPosition to toPosition without shifting the others, so two rows
     * can end up sharing a position.
     */
    @Query("UPDATE MenuRow SET position = :toPosition WHERE position = :fromPosition")
    fun updateMenuRow(toPosition:Int, fromPosition:Int)

    /**
     * A row whose title already exists replaces the stored row, position included.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun batchInsert(menuRows: List<MenuRow>)
}
