package edu.duke.dukemobile3.home

/**
 * Told which search result the user tapped, by its display name.
 */
interface OnSearchResultClickListener {
    /**
     * Gets the display name, not an id, so results with equal names can't be told apart.
     */
    fun onResultClicked(result: String)
}
