/*
 * Shows the entries of the "The Link" section as a list category under a building's details.
 * newInstance stores the location list in the arguments bundle and keeps the click listener on the
 * instance. onCreate reads the list back, filters it and hands it to the base class, onCreateView
 * sets the header icon and title, and onViewCreated passes the listener to the base adapter.
 */
package edu.duke.dukemobile3.home.bottomsheet.buildingdetail.listcategory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.LocationDetail

class BuildingTheLinkListFragment : BuildingListCategoryFragment()  {
    /**
     * Kept as a plain field rather than in the arguments bundle, so it is set only through
     * newInstance.
     */
    private var onPlaceItemClickListener: BuildingListCategoryAdapter.OnItemClickListener? = null

    companion object {
        const val ARG_STR = "locationDetails"

        fun newInstance(
            locationDetails: ArrayList<LocationDetail>,
            placeItemClickListener: BuildingListCategoryAdapter.OnItemClickListener?
        ): BuildingTheLinkListFragment {
            val fragment = BuildingTheLinkListFragment()


            val args = Bundle()

             args.putSerializable(ARG_STR, locationDetails)
            fragment.arguments = args
            fragment.onPlaceItemClickListener = placeItemClickListener

            return fragment

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requires the arguments written by newInstance; if they are absent, the cast of null to a
        // non-null list throws.
        val locationDetails = this.arguments?.get(ARG_STR) as ArrayList<LocationDetail>
        val updatedDetails = this.processData(locationDetails)

        super.setData(updatedDetails)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        view?.findViewById<ImageView?>(R.id.headerIcon)?.let {
            // If the fragment has no context, the icon is set to null.
            it.setImageDrawable(context?.let { ct -> ContextCompat.getDrawable(ct, R.drawable.link_header_icon) })
        }

        view?.findViewById<TextView>(R.id.headerTitle)?.let {
            it.setText("The Link")
        }

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        super.setAdapterOnClickListener(onPlaceItemClickListener)
    }


    /*
            keeps only the entries of the "The Link" section that are not headers
        */
    private fun processData(
        details: ArrayList<LocationDetail>
    ): ArrayList<LocationDetail> {
        val detailsArray = ArrayList<LocationDetail>()

        for (detail in details) {
            // Order is kept: for input of a "The Link" header, two "The Link" items and an item
            // from another section, only the two items are returned, in their original order.
            if (detail.section == "The Link" && detail.type != "header") {
               detailsArray.add(detail)
            }
        }

        return detailsArray
    }


}
