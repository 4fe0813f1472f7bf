/*
 * Asks the fragment's presenter, if set, to resume active buses, reporting completion to a
 * ResumeBusesCallback.
 */
package edu.duke.dukemobile3.home

internal class ResumeActiveBusesAction(private val fragment: HomeFragment) {

    operator fun invoke() {
        fragment.mPresenter?.resumeActiveBuses(fragment.context, ResumeBusesCallback(fragment))
    }
}
