/*
 * Singleton completion handler for a Boolean result that ignores the result.
 */
package edu.duke.dukemobile3.home

internal object DirectionsCallback : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
    }
}
