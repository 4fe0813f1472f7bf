package edu.duke.dukemobile3.data.mainmenu

interface MainMenuDao {
    fun getMenuRow(title: String): List<MenuRow>

    fun getMenuRows(): List<MenuRow>

    fun insert(menuRow: MenuRow)

    fun deleteAll()

    /**
     * The new count is a String, matching MenuRow.alertCount.
     */
    fun updateMenuRowAlertCounter(rowTitle: String, newCount: String)

    /**
     * The target position comes first, so swapping the arguments moves the wrong way.
     */
    fun updateMenuRow(toPosition:Int, fromPosition:Int)

    fun batchInsert(menuRows: List<MenuRow>)
}
