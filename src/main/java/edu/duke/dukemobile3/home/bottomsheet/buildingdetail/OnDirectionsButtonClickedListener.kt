package edu.duke.dukemobile3.home.bottomsheet.buildingdetail

/**
 * Asked for directions to a destination: a building Polygon or a LatLng.
 */
interface OnDirectionsButtonClickedListener {
    /**
     * Typed Any? so one method takes either kind; implementers must check the runtime type.
     */
    fun getDirections(destination: Any?)
}
