/*
 * Pairs a view that receives a building's places with a presenter that fetches them. The presenter
 * also copies and collapses location detail lists and picks the overview text from a list.
 */
package edu.duke.dukemobile3.home.bottomsheet.buildingdetail

import android.content.Context
import edu.duke.dukemobile3.BasePresenter
import edu.duke.dukemobile3.BaseView
import edu.duke.dukemobile3.data.LocationDetail

interface BuildingInfoContract {
    interface View : BaseView<Presenter> {
        fun setLocationPlacesData(buildingPlacesData: ArrayList<LocationDetail>)
    }

    interface Presenter : BasePresenter {
        fun defaultLocationDetailsData(locationDetails: ArrayList<LocationDetail>, allLocationDetail: ArrayList<LocationDetail>): ArrayList<LocationDetail>
        fun getBuildingPlacesData(locationId: String, context: Context)
        fun copyLocationDetailsData(locationDetails: ArrayList<LocationDetail>): ArrayList<LocationDetail>
        /**
         * Returns the text shown as the building's overview, taken from the given list.
         */
        fun getOverviewInfoText(locationDetails: ArrayList<LocationDetail>): String
    }
}
