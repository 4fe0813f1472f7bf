/*
 * Presenter for the building info fragment. init() must run first: it creates the repository,
 * keeps the view as a BuildingInfoFragment and registers itself with it. Before init(), both
 * fields are null, and a places fetch does nothing. Loaded places go to the fragment through a
 * listener. The helpers copy a list, collapse headers by removing their sections' rows in place,
 * and pick the overview text.
 */
package edu.duke.dukemobile3.home.bottomsheet.buildingdetail

import android.content.Context
import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.data.LocationDetail

class BuildingInfoPresenter(var view: BuildingInfoContract.View) : BuildingInfoContract.Presenter {
    var repository: Repository? = null
    var buildingInfoView: BuildingInfoFragment? = null

    override fun init() {
        repository = Repository.newInstance()
        // Throws ClassCastException if the view passed to the constructor is another
        // implementation of BuildingInfoContract.View.
        buildingInfoView = view as BuildingInfoFragment
        buildingInfoView?.setPresenter(this)
    }


    override fun getBuildingPlacesData(locationId: String, context: Context) {
        // The listener is registered before the fetch starts, so a quick reply reaches it.
        repository?.registerBuildingDetailsListener(object: Repository.BuildingPlacesDetailsListener {
            override fun onBuildingPlacesDataLoaded(buildingPlacesData: ArrayList<LocationDetail>) {
                buildingInfoView?.setLocationPlacesData(buildingPlacesData)
            }

            // A failed load shows the building's overview without its places.
            override fun onBuildingPlacesDataFailure() {
                buildingInfoView?.setLocationPlacesData(ArrayList())
            }
        })
        // With both calls made through ?., a missing repository skips them silently and the view
        // never hears back.
        repository?.getBuildingPlacesData(locationId, context)
    }

    override fun copyLocationDetailsData(locationDetails: ArrayList<LocationDetail>): ArrayList<LocationDetail> {
        // Shallow copy: the new list holds the same element objects. Removals from one list don't
        // change the other.
        val oldData = ArrayList<LocationDetail>()
        for (i in 0 until locationDetails.size) {
            if (locationDetails[i] != null)
                oldData.add(locationDetails[i])
        }
        return oldData
    }

    override fun defaultLocationDetailsData(
        locationDetails: ArrayList<LocationDetail>,
        allLocationDetail: ArrayList<LocationDetail>
    ): ArrayList<LocationDetail> {
        // Collects the position fields of collapsed header rows. The rows are matched again later
        // by this field, since removals shift indices.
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
            val current = locationDetails.firstOrNull { it.position == headers[i] }
            val index = locationDetails.indexOf(current)
            if (index >= 0) {
                // The rows are removed from locationDetails itself, and fullData is that same
                // list. Example: [A header (collapsed), a1, B header, b1] becomes [A header, B
                // header, b1].
                fullData =
                    removeLocationDetailsDataItems(index + 1, current?.section ?: "", locationDetails, allLocationDetail)
            }
        }
        return fullData
    }

    override fun getOverviewInfoText(locationDetails: ArrayList<LocationDetail>): String {
        var overviewInfo = ""
        // Takes the title of the first non-header row in the "Building Information" section. If
        // there is none, the result is "". Example: [header, row titled "Opened 1930"] gives
        // "Opened 1930".
        for (i in 0 until locationDetails.size) {
            if (locationDetails[i].section == "Building Information" && locationDetails[i].type != "header") {
                overviewInfo = locationDetails[i].title
                break
            }
        }
        return overviewInfo
    }

    fun removeLocationDetailsDataItems(position: Int, section: String, locationDetails: ArrayList<LocationDetail>,
                                       allLocationDetail: ArrayList<LocationDetail>
    ): ArrayList<LocationDetail> {
        // Each match is removed at the fixed index position, which the following row then fills.
        // The loop ends at a row from another section, at the end of the list (getOrNull gives
        // null), or after allLocationDetail.size - position steps.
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
