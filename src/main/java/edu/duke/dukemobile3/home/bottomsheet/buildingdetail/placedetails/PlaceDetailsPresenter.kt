/*
 * Fetches one place through the repository, flattens it into a list of PlaceInfo rows for the
 * view, and trims rows under collapsed section headers. getPlaceDetails passes the raw query
 * result and the mapped rows to the view together. The mapped list holds an "Hours" header, one
 * "datarow" per schedule entry and, if a more-info URL exists, a "Menu" header. Each row's
 * position is one more than the row before it. defaultPlaceDetailsData edits the list it is given
 * instead of building a new one.
 */
package edu.duke.dukemobile3.home.bottomsheet.buildingdetail.placedetails

import edu.duke.dukemobile3.PlaceDetailsQuery
import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.data.placedetails.PlaceInfo

class PlaceDetailsPresenter(
    view: PlaceDetailsContract.View
) : PlaceDetailsContract.Presenter{
    var mainRepository: Repository? = Repository.newInstance()
    var placeDetailsView: PlaceDetailsContract.View? = null

    /**
     * Storing the view and calling setPresenter(this) lets the view call back into this presenter
     * as soon as it is constructed.
     */
    init{
        placeDetailsView = view
        placeDetailsView?.setPresenter(this)
    }

    override fun init() {}

    override suspend fun getPlaceDetails(placeId: String){
        // If the repository is null, the result is null, and mapping still yields the lone "Hours"
        // header.
        val receivePlaceDetails: PlaceDetailsQuery.AsPlace? = mainRepository?.getPlaceData(placeId)
        var placeDetails: ArrayList<PlaceInfo> = mapPlaceDetailsData(receivePlaceDetails)
        placeDetailsView?.setPlaceData(receivePlaceDetails, placeDetails)
    }

    /**
     * Example: two schedule entries plus a URL give positions 0 (Hours header), 1 and 2 (data
     * rows) and 3 (Menu header). A missing date or first hour range becomes "".
     */
    fun mapPlaceDetailsData(placeData: PlaceDetailsQuery.AsPlace?): ArrayList<PlaceInfo> {
        val data = ArrayList<PlaceInfo>()
        val schedule = placeData?.attrSchedule()
        var position = 0
        data.add(PlaceInfo(
            position = position,
            dateFormatted = "",
            timeRangeFormatted = "",
            title = "Hours",
            type="header",
            collapsed= true,
            section = "hours",
            menuUrl = "")
        )

        if(schedule != null) {
            for(inSchedule: PlaceDetailsQuery.AttrSchedule? in schedule){
                position = position + 1
                data.add(
                    PlaceInfo(
                        position = position,
                        dateFormatted = inSchedule?.dateFormat() ?: "",
                        timeRangeFormatted = inSchedule?.hours()?.firstOrNull()?.rangeFormat() ?: "",
                        title = "",
                        type="datarow",
                        collapsed= false,
                        section = "hours",
                        menuUrl = "")
                )
            }
        }
        var url =  placeData?.attrMoreInfoUrl()
        if(url != null){
            position = position + 1
            data.add(
                PlaceInfo(
                    position = position,
                    dateFormatted = "",
                    timeRangeFormatted = "",
                    title = "Menu",
                    type="header",
                    collapsed= true,
                    section = "menu",
                    menuUrl = url)
            )
        }

        return data
    }

    override fun defaultPlaceDetailsData(placeDetails: ArrayList<PlaceInfo>, allPlaceDetails: ArrayList<PlaceInfo>): ArrayList<PlaceInfo>{
        var indexList = arrayListOf<Int>()

        // Both headers built by mapPlaceDetailsData start collapsed, so both of their positions
        // are collected.
        for(i in 0 until placeDetails.size){
            if(placeDetails[i].type == "header" && placeDetails[i].collapsed){
                indexList.add(placeDetails[i].position)
            }
        }

        var tempPlaceDetails = placeDetails
        for(i in 0 until indexList.size) {
            val item: PlaceInfo? = placeDetails.find{it.position === indexList[i]}
            var itemIndex = item?.let{ placeDetails.indexOf(it) } ?: -1
            if(itemIndex >= 0){
                val section = item?.section ?: ""
                // Removal works in place, so placeDetails and tempPlaceDetails are the same list.
                // Example: [Hours, row, row, Menu] becomes [Hours, Menu].
                tempPlaceDetails = removeDetailsDataItems(itemIndex + 1, section, placeDetails, allPlaceDetails)
            }
        }

        return tempPlaceDetails
    }

    /**
     * The list is new, but it holds the same PlaceInfo objects.
     */
    override fun copyPlaceDetailsData(placeDetails: ArrayList<PlaceInfo>): ArrayList<PlaceInfo>{
        var data = arrayListOf<PlaceInfo>()

        for(i in placeDetails.indices){
            data.add(placeDetails[i])
        }

        return data
    }

    private fun removeDetailsDataItems(
        position: Int,
        section: String,
        placeDetails: ArrayList<PlaceInfo>,
        allPlaceDetails: ArrayList<PlaceInfo>
    ): ArrayList<PlaceInfo> {
        // Rows are always removed at the same index, stopping at the end of the list or at the
        // first row from another section.
        for(i in position until allPlaceDetails.size){
            if(!placeDetails.getOrNull(position)?.section.equals(section)){
                break
            }

            placeDetails.removeAt(position)
        }

        return placeDetails
    }
}
