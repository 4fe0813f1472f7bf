package edu.duke.dukemobile3.home

import edu.duke.dukemobile3.data.mainmenu.MenuRow

/**
 * Builds the main menu in the view from the first rows read.
 */
class ApplyInitMainMenuRows(private val presenter: HomePresenter, private val rows: ArrayList<MenuRow>) {
    fun run() {
        // Hands the same list to the view, without copying it.
        presenter.mView.setupMainMenu(rows)
    }
}
