package edu.duke.dukemobile3.home

/**
 * Doing absolutely nothing for transit routes callback
 */
object NoOpTransitRoutesCallback : (Boolean) -> Unit {
    /**
     * Route loading reports a flag that needs no handling here.
     */
    override fun invoke(done: Boolean) {
        // do nothing
    }
}
