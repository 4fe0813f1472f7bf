/*
 * Lists one building's stores under a "Stores" header with a stores icon. Its data enters through
 * newInstance, which serializes the detail list into the arguments and keeps the listener in a
 * field. onCreate filters by section and passes the result to the base, and the base view builds
 * the adapter. onViewCreated then attaches the listener.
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

class BuildingStoresListFragment : BuildingListCategoryFragment() {
    private var onPlaceItemClickListener: BuildingListCategoryAdapter.OnItemClickListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads the list serialized by newInstance; a missing entry makes the cast fail.
        val data = arguments?.get(ARG_STR) as ArrayList<LocationDetail>

        super.setData(processData(data))

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Header icon and text are set on the view the base inflated; with no context the icon
        // stays empty.
        view?.findViewById<ImageView>(R.id.headerIcon)
            ?.setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.stores_header_icon) })
        view?.findViewById<TextView>(R.id.headerTitle)?.text = "Stores"
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The base finds the adapter through the fragment's view, which exists only from this
        // point.
        super.setAdapterOnClickListener(onPlaceItemClickListener)
    }

    private fun processData(details: ArrayList<LocationDetail>): ArrayList<LocationDetail> {
        val output = ArrayList<LocationDetail>()
        details.forEach {
            // The section label matched here is "Duke Stores", not "Stores". Entries of type
            // "header" are left out, and input order is kept.
            if(it.section == "Duke Stores" && it.type != "header") {
                output.add(it)
            }
        }
        return output
    }

    companion object {
        const val ARG_STR = "locationDetails"


        fun newInstance(
            locationDetails: ArrayList<LocationDetail>,
            placeItemClickListener: BuildingListCategoryAdapter.OnItemClickListener?
        ): BuildingStoresListFragment =
            BuildingStoresListFragment()
                .also {
                    val bundle = Bundle()
                    bundle.putSerializable(ARG_STR, locationDetails)
                    it.arguments = bundle
                    it.onPlaceItemClickListener = placeItemClickListener
                }

    }

}
