/*
 * Shows a flat list of LocationDetail rows as an accordion made of section headers, a building
 * description row and place rows with an open or closed status. It holds two lists:
 * locationDetails is what is shown and gets edited, and allLocationDetail is the full list used to
 * count and restore rows. Tapping a header calls toggleSection, which removes the rows after that
 * header from the shown list or copies the section's rows back from the full list. Tapping a place
 * row passes its title and id to the listener.
 */
package edu.duke.dukemobile3.home.bottomsheet.buildingdetail

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.LocationDetail

/**
 * Only locationDetails is changed, so allLocationDetail must keep every row in order, and each
 * header's position field must be its index in that full list.
 */
class BuildingDetailsAdapter(var locationDetails: ArrayList<LocationDetail>, var allLocationDetail: ArrayList<LocationDetail>,
                             var context: Context?, val listener: OnItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == SECTION_HEADER_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.building_detail_section_header, parent, false)
            return SectionHeaderViewHolder(view)
        } else if (viewType == BUILDING_DESC_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.building_description_row, parent, false)
            return BuildingDescriptionViewHolder(view)
        } else if (viewType == PLACE_STATUS_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.place_open_status_row, parent, false)
            return PlaceStatusViewHolder(view)
        } else {
            // unknown types fall back to a section header
            val view = LayoutInflater.from(parent.context).inflate(R.layout.building_detail_section_header, parent, false)
            return SectionHeaderViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return locationDetails.size
    }

    override fun getItemViewType(position: Int): Int {
        // What type is the data at this position?
        return when {
            // The checks run in order, so a header wins even in "Building Information". Only that
            // section's non-header rows get the description layout, and every other row is a place
            // status row.
            locationDetails[position].type == "header" -> SECTION_HEADER_TYPE
            locationDetails[position].section == "Building Information" -> BUILDING_DESC_TYPE
            else -> PLACE_STATUS_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType: Int = getItemViewType(position)
        if (viewType == SECTION_HEADER_TYPE) {
            // show icon, title and toggle image view
            val sectionHeaderVH = holder as SectionHeaderViewHolder
            val section = locationDetails[position].section
            // This is the header's index in allLocationDetail, which expandItems uses to find the
            // section's rows. Both this and collapsed are force-unwrapped, so header rows must
            // carry them.
            val defaultPosition = this.locationDetails[position].position!!
            // These fields are overwritten on each header bind, so they hold only the last bound
            // header's values.
            this.section = section ?: ""
            sectionCollapsed = locationDetails[position].collapsed!!
            // A section not named here keeps whatever icon the reused view showed before.
            when (section) {
                "Duke Gardens" -> {
                    if (context != null) sectionHeaderVH.sectionIcon.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.gardens_icon))
                }
                "Duke Stores" -> {
                    if (context != null) sectionHeaderVH.sectionIcon.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.stores_icon))
                }
                "The Link" -> {
                    if (context != null) sectionHeaderVH.sectionIcon.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.link_icon))
                }
                "Dining" -> {
                    if (context != null) sectionHeaderVH.sectionIcon.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.food_icon))
                }
                "DukeCard" -> {
                    if (context != null) sectionHeaderVH.sectionIcon.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.card_icon))
                }
                "Building Information" -> {
                    if (context != null) sectionHeaderVH.sectionIcon.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.info_icon))
                }
            }
            // The caret comes from the stored collapsed flag, so a reused header shows the right
            // state after scrolling.
            val imageRes: Int = if (sectionCollapsed) {
                R.drawable.accordion_caret_icon
            } else {
                R.drawable.accordion_caret_icon_down
            }
            if (context != null) sectionHeaderVH.sectionToggle.setImageDrawable(ContextCompat.getDrawable(context!!, imageRes))
            // The listener keeps this bind's position and defaultPosition. toggleSection changes
            // the list and returns the caret drawable to show at once.
            sectionHeaderVH.sectionContainer.setOnClickListener(View.OnClickListener {
                section?.let {
                    val toggleImg = toggleSection(position, defaultPosition, it)
                    if (context != null) sectionHeaderVH.sectionToggle.setImageDrawable(ContextCompat.getDrawable(context!!, toggleImg ))
                }
            })
            sectionHeaderVH.sectionTitle.text = locationDetails[position].title
        } else if (viewType == BUILDING_DESC_TYPE) {
            val buildingDescVH = holder as BuildingDescriptionViewHolder
            buildingDescVH.descriptionTV.text = locationDetails[position].title
        } else if (viewType == PLACE_STATUS_TYPE) {
            // show place name and open status
            val placeStatusVH = holder as PlaceStatusViewHolder
            val placeStatus = locationDetails[position].placeStatus
            placeStatusVH.placeName.text = locationDetails[position].title
            // Any status other than exactly "Closed", null included, is shown in green.
            val statusFontColor = if (placeStatus == "Closed") {
                "#CC3300" // orange with a bit of red
            } else {
                "#008800"
            }
            placeStatusVH.placeStatus.text = placeStatus
            placeStatusVH.placeStatus.setTextColor(Color.parseColor(statusFontColor))
            // A missing title or id is passed as an empty string.
            placeStatusVH.rowContainer.setOnClickListener(View.OnClickListener {
                listener?.onItemClick(locationDetails[position].title?:"", locationDetails[position].id?:"")
            })
        }
    }

    inner class SectionHeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        internal var sectionContainer: LinearLayout = itemView.findViewById(R.id.building_detail_section_header)
        internal var sectionIcon: ImageView = itemView.findViewById(R.id.section_icon_imageView)
        internal var sectionTitle: TextView = itemView.findViewById(R.id.section_title)
        internal var sectionToggle: ImageView = itemView.findViewById(R.id.section_toggle_imageView)
    }

    inner class BuildingDescriptionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        internal var descriptionTV: TextView = itemView.findViewById(com.blackboard.android.central.duke.R.id.description_tv)
    }

    inner class PlaceStatusViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        internal var rowContainer: LinearLayout = itemView.findViewById(R.id.place_open_status_container)
        internal var placeName: TextView = itemView.findViewById(com.blackboard.android.central.duke.R.id.place_name_tv)
        internal var placeStatus: TextView = itemView.findViewById(com.blackboard.android.central.duke.R.id.place_status_tv)
    }

    /**
     * The state is read from the list itself rather than the collapsed flag. If the row after the
     * header is in the same section, the section is open and gets collapsed; otherwise it is
     * expanded. For example, a "Dining" header at 3 with a "Dining" row at 4 collapses from 4 and
     * returns accordion_caret_icon. At the end of the list, getOrNull gives null, so the section
     * expands.
     */
    fun toggleSection(position: Int, defaultPosition: Int, section: String):Int {
        val nextPositionSection: String? = locationDetails.getOrNull(position + 1)?.section
        expanded = nextPositionSection == section

        return if (expanded) {
            collapseItems(position + 1, section)
            locationDetails[position].collapsed = true
            R.drawable.accordion_caret_icon
        } else {
            expandItems(position + 1, defaultPosition, section)
            locationDetails[position].collapsed = false
            R.drawable.accordion_caret_icon_down
        }
    }

    /**
     * This removes the row at the same index again and again, since each removal moves the next
     * row into it. It stops at a row from another section or at the end of the list. For example,
     * three "Dining" rows after a header at 3 mean three removals at 4, so counter ends at 3.
     */
    fun collapseItems(position: Int, section: String) {
        // remove until we find a section that isn't the current one
        var counter = 0
        var i: Int = position
        while (i < allLocationDetail.size && locationDetails.getOrNull(position)?.section == section) {
            counter++
            locationDetails.removeAt(position)
            i++
        }
        // The range notice is followed by a full refresh, so every visible row is bound again and
        // header listeners get their new positions.
        notifyItemRangeRemoved(position, counter)
        notifyDataSetChanged()
    }

    /**
     * Rows are copied from allLocationDetail, starting just after the header's index in it, for as
     * long as they share the section. They go in order right after the header in the shown list.
     * For example, a header at shown index 3 and full index 7, with "Dining" rows at 8 to 10, puts
     * those rows at 4, 5 and 6, and counter ends at 3.
     */
    fun expandItems(position: Int, defaultPosition: Int, section: String){
        var insertPosition: Int = position
        var counter = 0

        var i: Int = defaultPosition + 1
        while (i < allLocationDetail.size && allLocationDetail.getOrNull(i)?.section == section) {
            counter++
            if (allLocationDetail[i] != null) {
                locationDetails.add(insertPosition, allLocationDetail[i])
                insertPosition++
            }
            i++
        }
        notifyItemRangeInserted(position, counter)
        notifyDataSetChanged()
    }

    /**
     * The host implements this to handle a tap on a place row, getting that row's title and id.
     */
    interface OnItemClickListener{
        fun onItemClick(place:String, placeId:String)
    }

    /**
     * These view type ids are returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private val SECTION_HEADER_TYPE = 1
    private val BUILDING_DESC_TYPE = 2
    private val PLACE_STATUS_TYPE = 3

    /**
     * expanded is written and read only inside toggleSection.
     */
    private var expanded = false
    private var section = ""
    private var sectionCollapsed = true

}
