/*
 * Asks the fragment's presenter, when one is set, to add its locations to the stored map.
 */
package edu.duke.dukemobile3.home

import com.google.android.gms.maps.GoogleMap

internal class LocationDataLoadedAction(private val map: GoogleMap, private val fragment: HomeFragment) {

    operator fun invoke() {
        fragment.mPresenter?.addLocationsToMap(map)
    }
}
