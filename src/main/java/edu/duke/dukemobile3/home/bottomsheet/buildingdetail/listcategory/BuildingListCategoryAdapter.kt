/*
 * Binds each location detail to a row showing its title and an open status colored by value. Row
 * taps are reported to a listener that the fragment sets after the adapter is created.
 */
package edu.duke.dukemobile3.home.bottomsheet.buildingdetail.listcategory

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.LocationDetail

class BuildingListCategoryAdapter(private val values: List<LocationDetail>) :
    RecyclerView.Adapter<BuildingListCategoryAdapter.ViewHolder>() {

    /**
     * Read at tap time, so a listener set after rows are bound still receives their clicks; null
     * means taps do nothing.
     */
    private var onPlaceItemClickListener: OnItemClickListener? = null

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rowView: RelativeLayout = view.findViewById(R.id.buildingListCategoryRow)
        val name: TextView = view.findViewById(R.id.itemName)
        val status: TextView = view.findViewById(R.id.openStatus)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.building_list_category_recycler_item, parent, false)
        )


    override fun getItemCount(): Int = values.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        holder.name.text = item.title
        val openTxt = item.placeStatus
        holder.status.text = openTxt
        // Only the exact string "Open" is green; any other status, such as "Closed" or "open", is
        // shown in red.
        val color = if (openTxt == "Open") "#008800" else "#CC3300"
        holder.status.setTextColor(Color.parseColor(color))



        holder.rowView.setOnClickListener {
            // Passes the tapped entry's title and id to the listener.
            onPlaceItemClickListener?.onItemClick(item.title, item.id)
        }
    }

    /**
     * Does not rebind rows; the new listener is picked up on the next tap.
     */
    fun setAdapterOnClickListener(placeItemClickListener: OnItemClickListener?) {
        onPlaceItemClickListener = placeItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(place: String, placeId: String)
    }
}
