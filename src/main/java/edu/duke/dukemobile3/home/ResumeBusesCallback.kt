package edu.duke.dukemobile3.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ResumeBusesCallback(private val fragment: HomeFragment) : (Boolean) -> Unit {

    /**
     * On failure the progress bar is left as it is.
     */
    override fun invoke(p1: Boolean) {
        // Completion handler for resuming the active buses:
        // hides the progress bar on the main thread when it succeeded
        if (p1) {
            // Launched in the fragment's scope, so it runs only while that scope is active.
            fragment.scope.launch(Dispatchers.Main) {
                fragment.hideProgressBar()
            }
        }
    }
}
