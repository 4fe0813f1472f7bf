/*
 * Orders location sections by ascending position; an element that is null or not a LocationSection
 * makes the cast throw.
 */
package edu.duke.dukemobile3.api

import edu.duke.dukemobile3.data.LocationSection

class LocationSectionComparator : Comparator<Any> {
    override fun compare(locationSection1: Any?, locationSection2: Any?): Int {
        return compareValues((locationSection1 as LocationSection).position, (locationSection2 as LocationSection).position)
    }
}
