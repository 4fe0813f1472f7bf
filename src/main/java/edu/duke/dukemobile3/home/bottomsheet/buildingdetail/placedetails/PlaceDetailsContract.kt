/*
 * Defines the view and presenter pair for place details. The presenter loads the details for a
 * place id in a suspend call and gives the view the query result together with the mapped
 * PlaceInfo list. The helpers build the default visible list and copy the list.
 */
package edu.duke.dukemobile3.home.bottomsheet.buildingdetail.placedetails

import edu.duke.dukemobile3.BasePresenter
import edu.duke.dukemobile3.BaseView
import edu.duke.dukemobile3.PlaceDetailsQuery
import edu.duke.dukemobile3.data.placedetails.PlaceInfo

interface PlaceDetailsContract {

    interface View: BaseView<Presenter> {
        fun setPlaceData(placeData: PlaceDetailsQuery.AsPlace?, mappedPlaceDetails: java.util.ArrayList<PlaceInfo>)
    }

    interface Presenter: BasePresenter {
        suspend fun getPlaceDetails(placeId: String)
        fun defaultPlaceDetailsData(placeDetails: java.util.ArrayList<PlaceInfo>, allPlaceDetails: java.util.ArrayList<PlaceInfo>): ArrayList<PlaceInfo>
        fun copyPlaceDetailsData(placeDetails: java.util.ArrayList<PlaceInfo>): java.util.ArrayList<PlaceInfo>
    }


}
