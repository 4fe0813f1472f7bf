package edu.duke.dukemobile3.home.generalsearch

/**
 * Listener for performing general search task.
 */
interface OnGeneralSearchListener {
    /**
     * Called with the full result list to show, replacing any earlier results.
     */
    fun onGeneralSearch(results: List<String>)
}
