/*
 * One main menu row, keyed by title. Its position sets the order from getMenuRows and need not be
 * unique.
 */
package edu.duke.dukemobile3.data.mainmenu

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class MenuRow(
    var position: Int,
    @PrimaryKey
    var title: String,
    var icon:String,
    var actTarget:String,
    var type:String,
    var alertCount:String
)
