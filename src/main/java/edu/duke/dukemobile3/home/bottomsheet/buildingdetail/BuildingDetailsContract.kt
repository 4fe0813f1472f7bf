/*
 * Declares the view and presenter pair for building details. The presenter loads a location's rows
 * by id and hands them to the view through setLocationPlacesData. It also has helpers that copy a
 * row list and build the default shown list from the full one.
 */
package edu.duke.dukemobile3.home.bottomsheet.buildingdetail

import android.content.Context
import edu.duke.dukemobile3.BasePresenter
import edu.duke.dukemobile3.BaseView
import edu.duke.dukemobile3.data.LocationDetail

interface BuildingDetailsContract {
    interface View: BaseView<Presenter>{
        fun setLocationPlacesData(buildingPlacesData: ArrayList<LocationDetail>)
    }

    interface Presenter: BasePresenter {
        fun getBuildingPlacesData(locationId : String, context: Context)
        fun copyLocationDetailsData(locationDetails: ArrayList<LocationDetail>) : ArrayList<LocationDetail>
        fun defaultLocationDetailsData(locationDetails: ArrayList<LocationDetail>, allLocationDetail: ArrayList<LocationDetail>): ArrayList<LocationDetail>
    }
}
