/*
 * Lists one building's dining places under a "Dining" header with a food icon. newInstance puts
 * the full detail list in the arguments bundle and the listener in a field. onCreate filters the
 * list and passes it to the base fragment, whose onCreateView builds the adapter from it.
 * onViewCreated then attaches the listener to that adapter.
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

class BuildingDiningListFragment : BuildingListCategoryFragment() {
    private var onPlaceItemClickListener: BuildingListCategoryAdapter.OnItemClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws when the arguments or this entry are missing, so instances have to come
        // from newInstance.
        val data = arguments?.get(ARG_STR) as ArrayList<LocationDetail>

        // Must run before the base onCreateView, which reads this lateinit list to build the
        // adapter.
        super.setData(processData(data))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.findViewById<ImageView>(R.id.headerIcon)
            ?.setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.food_icon) })
        // Replaces the header text after the base has applied its bold typeface.
        view?.findViewById<TextView>(R.id.headerTitle)?.text = "Dining"
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        super.setAdapterOnClickListener(onPlaceItemClickListener)
    }

    /**
     * Keeps, in input order, entries whose section is exactly "Dining" and whose type is not
     * "header": [Dining/header, Dining/item, Stores/item] gives [Dining/item].
     */
    private fun processData(details: ArrayList<LocationDetail>): ArrayList<LocationDetail> {
        val output = ArrayList<LocationDetail>()
        details.forEach {
            if(it.section == "Dining" && it.type != "header") {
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
        ): BuildingDiningListFragment =
            BuildingDiningListFragment()
                .also {
                    val bundle = Bundle()
                    bundle.putSerializable(ARG_STR, locationDetails)
                    it.arguments = bundle
                    it.onPlaceItemClickListener = placeItemClickListener
                }

    }

}
