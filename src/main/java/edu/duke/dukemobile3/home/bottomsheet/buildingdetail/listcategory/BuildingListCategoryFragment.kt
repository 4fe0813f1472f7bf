/*
 * Base list fragment that inflates a header and a RecyclerView and fills the list with a
 * BuildingListCategoryAdapter over data a subclass supplies. A subclass must call setData in
 * onCreate, before onCreateView runs. It may call setAdapterOnClickListener only once the view
 * exists, as the subclasses do in onViewCreated. Subclasses then set the header icon and text on
 * the returned view.
 */
package edu.duke.dukemobile3.home.bottomsheet.buildingdetail.listcategory

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.LocationDetail

import kotlin.jvm.JvmStatic

/**
 * A fragment representing a list of Items.
 */
open class BuildingListCategoryFragment : Fragment() {
    private lateinit var locationDetails: ArrayList<LocationDetail>
    private var columnCount = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 when the key is absent, as in the subclasses' bundles, which still
            // gives a single-column list.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_building_list_category, container, false)
        view.findViewById<TextView>(R.id.headerTitle).typeface =
            Typeface.createFromAsset(context?.assets, "fonts/OpenSans-Bold.ttf")

        // Set the adapter
        with(view.findViewById<RecyclerView>(R.id.list)) {
            layoutManager = when {
                // Values of 1 or less, including 0, give a vertical list; 3 gives a three-column
                // grid.
                columnCount <= 1 -> LinearLayoutManager(context)
                else -> GridLayoutManager(context, columnCount)
            }
            // Takes the list reference that setData stored at this moment; a later setData call
            // replaces the field but does not reach this adapter.
            adapter = BuildingListCategoryAdapter(locationDetails)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
        return view
    }

    fun setData(locationDetails: ArrayList<LocationDetail>) {
        this.locationDetails = locationDetails
    }

    fun setAdapterOnClickListener(placeItemClickListener: BuildingListCategoryAdapter.OnItemClickListener?) {
        // Does nothing if the view is not yet created or the list holds a different kind of
        // adapter.
        val v = view?.findViewById<RecyclerView>(R.id.list)
        val adapter = v?.adapter
        if (adapter != null && adapter is BuildingListCategoryAdapter)
            adapter.setAdapterOnClickListener(placeItemClickListener)
    }

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) = BuildingListCategoryFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_COLUMN_COUNT, columnCount)
            }
        }
    }
}
