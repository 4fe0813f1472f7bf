package edu.duke.dukemobile3.home

import android.content.Context
import edu.duke.dukemobile3.data.mainmenu.MenuRow

/**
 * Reads the main menu rows from the repository (the cached rows, else the defaults); null without a repository.
 */
class InitMainMenuRowsFetcher(private val presenter: HomePresenter, private val context: Context) {
    /**
     * Null when presenter.repository is null, so callers must handle a missing list.
     */
    fun run(): List<MenuRow>? = presenter.repository?.getMainMenuRows(context)
}
