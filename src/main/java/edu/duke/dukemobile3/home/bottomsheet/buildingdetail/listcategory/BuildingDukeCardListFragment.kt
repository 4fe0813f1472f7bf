/*
 * Lists one building's DukeCard places under a "DukeCard" header and card icon, following the same
 * lifecycle path as the other category fragments. The caller's list travels in the arguments
 * bundle under "locationDetails" and the listener in a field. onCreate narrows the list before the
 * base builds its adapter, and onViewCreated wires the listener once the adapter exists.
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

class BuildingDukeCardListFragment : BuildingListCategoryFragment() {
    private var onPlaceItemClickListener: BuildingListCategoryAdapter.OnItemClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments bundle this casts null and throws.
        val data = arguments?.get(ARG_STR) as ArrayList<LocationDetail>

        // The filtered list is what the base onCreateView hands to the adapter, so this has to run
        // first.
        super.setData(processData(data))

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.findViewById<ImageView>(R.id.headerIcon)
            ?.setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.card_header_icon) })
        view?.findViewById<TextView>(R.id.headerTitle)?.text = "DukeCard"
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An earlier call would find no view or adapter, and the base would skip it without
        // effect.
        super.setAdapterOnClickListener(onPlaceItemClickListener)
    }

    private fun processData(details: ArrayList<LocationDetail>): ArrayList<LocationDetail> {
        val output = ArrayList<LocationDetail>()
        details.forEach {
            // Exact, case-sensitive match on "DukeCard" with header rows dropped, so an input
            // holding only a DukeCard header yields an empty list.
            if(it.section == "DukeCard" && it.type != "header") {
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
        ): BuildingDukeCardListFragment =
            BuildingDukeCardListFragment()
                .also {
                    val bundle = Bundle()
                    bundle.putSerializable(ARG_STR, locationDetails)
                    it.arguments = bundle
                    it.onPlaceItemClickListener = placeItemClickListener
                }

    }

}
