/*
 * Room access to the ChecklistItem table: look up by title, read all rows, insert or replace, and
 * clear the table.
 */
package edu.duke.dukemobile3.data.checklist

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ChecklistDao {
    /**
     * Because title is the primary key, this list is either empty or holds one item.
     */
    @Query("SELECT * FROM ChecklistItem WHERE title = :title")
    fun getChecklistItem(title: String): List<ChecklistItem>

    @Query("SELECT * FROM ChecklistItem")
    fun getChecklistItems(): List<ChecklistItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(checklistItem: ChecklistItem)

    @Query("DELETE FROM ChecklistItem")
    fun deleteAll()
}
