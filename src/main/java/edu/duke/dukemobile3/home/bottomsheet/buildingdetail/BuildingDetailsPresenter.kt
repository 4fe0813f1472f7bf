/*
 * Presenter for the building details view. Its constructor gets a repository from
 * Repository.newInstance(), keeps the view and hands itself to that view. A places fetch goes
 * through the repository, and a listener passes the loaded list back to the view. The list helpers
 * collapse headers by removing the rows of their sections from the given list in place.
 */
package edu.duke.dukemobile3.home.bottomsheet.buildingdetail

import android.content.Context
import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.data.LocationDetail

class BuildingDetailsPresenter(view: BuildingDetailsContract.View) : BuildingDetailsContract.Presenter {
    var mainRepository: Repository? = null
    var buildingDetailsView: BuildingDetailsContract.View? = null

    init {
        mainRepository = Repository.newInstance()
        buildingDetailsView = view
        buildingDetailsView?.setPresenter(this)
    }

    override fun init() {

    }

    override fun getBuildingPlacesData(locationId: String, context: Context) {
        // The listener is registered before the fetch starts, so a quick reply reaches it.
        mainRepository?.registerBuildingDetailsListener(object: Repository.BuildingPlacesDetailsListener {
            override fun onBuildingPlacesDataLoaded(buildingPlacesData: ArrayList<LocationDetail>) {
                buildingDetailsView?.setLocationPlacesData(buildingPlacesData)
            }

            override fun onBuildingPlacesDataFailure() {
                TODO("not implemented")
            }
        })
        mainRepository?.getBuildingPlacesData(locationId, context)
    }

    override fun defaultLocationDetailsData(
        locationDetails: ArrayList<LocationDetail>,
        allLocationDetail: ArrayList<LocationDetail>
    ): ArrayList<LocationDetail> {
        // Holds the position field values, not list indices, of every header row marked collapsed.
        val headers = ArrayList<Int>()
        var fullData = locationDetails
        for (i in 0 until locationDetails.size) {
            if (locationDetails[i] != null) {
                if (locationDetails[i].type == "header" && locationDetails[i].collapsed) {
                    headers.add(locationDetails[i].position)
                }
            }
        }
        for (i in 0 until headers.size) {
            // Each header is looked up again by its position field, because removals made for
            // earlier headers shift indices in this same list.
            val current: LocationDetail? = locationDetails.firstOrNull { it.position == headers[i] }
            val index = locationDetails.indexOf(current)
            if (index >= 0) {
                // fullData is the same object as locationDetails, so the input list changes.
                // Example: [A header (collapsed), a1, a2, B header, b1] becomes [A header, B
                // header, b1].
                fullData = removeLocationDetailsDataItems(index+1, current?.section ?: "", locationDetails, allLocationDetail)
            }
        }
        return fullData
    }

    override fun copyLocationDetailsData(locationDetails: ArrayList<LocationDetail>): ArrayList<LocationDetail> {
        // A new list with the same element objects. Removing rows from it leaves the input list's
        // length untouched, but changes made to the elements are seen by both.
        val oldData = ArrayList<LocationDetail>()
        for (i in 0 until locationDetails.size) {
            if (locationDetails[i] != null)
                oldData.add(locationDetails[i])
        }
        return oldData
    }

    fun removeLocationDetailsDataItems(position: Int, section: String, locationDetails: ArrayList<LocationDetail>,
        allLocationDetail: ArrayList<LocationDetail>
    ): ArrayList<LocationDetail> {

        // The check always reads the same index, because removeAt shifts the next row into it. The
        // loop runs at most allLocationDetail.size - position times. It stops at the first row of
        // another section, or past the end, where getOrNull gives null.
        for (i in position until allLocationDetail.size) {
            val nextLocationSection = locationDetails.getOrNull(position)?.section
            if (nextLocationSection == section) {
                locationDetails.removeAt(position)
            }
            else {
                return locationDetails
            }
        }
        return locationDetails
    }
}
