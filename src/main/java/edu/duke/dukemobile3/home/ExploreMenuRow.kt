package edu.duke.dukemobile3.home

/**
 * A row of the main menu (the drawer's explore list).
 */
typealias ExploreMenuRow = edu.duke.dukemobile3.data.mainmenu.MenuRow
