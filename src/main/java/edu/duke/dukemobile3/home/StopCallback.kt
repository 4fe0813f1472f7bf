package edu.duke.dukemobile3.home

// Completion handler used when the fragment stops
internal object StopCallback : (Boolean) -> Unit {

    // We do not need to take action for this callback
    override fun invoke(removed: Boolean) {}
}
