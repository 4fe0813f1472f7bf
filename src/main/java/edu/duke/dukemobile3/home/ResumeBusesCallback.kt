package edu.duke.dukemobile3.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ResumeBusesCallback(private val fragment: HomeFragment) : (Boolean) -> Unit {

    /**
     * On failure the progress bar is left as it is.
     */
    override fun invoke(connected: Boolean) {
        // Completion handler for resuming the active buses:
        // hides the progress bar on the main thread when a route's socket connected
        if (connected) {
            // Launched in the fragment's scope, so it runs only while that scope is active.
            fragment.scope.launch(Dispatchers.Main) {
                fragment.hideProgressBar()
            }
        }
    }
}
