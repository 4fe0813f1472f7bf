/*
 * Binds a place's details to a RecyclerView as section header rows and opening-hours rows.
 * placeDetails is the visible list and is changed in place; allPlaceDetails is the full list used
 * to rebuild a section when it is expanded again. Tapping the "hours" header calls toggleSection,
 * which either removes that section's rows from placeDetails or copies them back from
 * allPlaceDetails, and stores the result in the header's collapsed flag. Tapping any other header
 * passes its menuUrl to callback.
 */
package edu.duke.dukemobile3.home.bottomsheet.buildingdetail.placedetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.placedetails.PlaceInfo

class PlaceDetailsAdapter(
    val placeDetails: ArrayList<PlaceInfo>,
    val allPlaceDetails: ArrayList<PlaceInfo>,
    var context: Context?,
    val callback: (url: String?) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set by toggleSection on each tap and read only there.
     */
    private var expanded: Boolean = false
    private val SECTION_HEADER_TYPE = 1
    private val PLACE_HOURS_TYPE = 2
    //Inflates custom layout for each place details item
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            SECTION_HEADER_TYPE -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.place_details_section_header, parent, false)
                SectionHeaderViewHolder(view)
            }

            PLACE_HOURS_TYPE -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.place_open_close_time, parent, false)
                PlaceHoursViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.place_details_section_header, parent, false)
                SectionHeaderViewHolder(view)
            }
        }
    }

    inner class SectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //Holds views from place_details_section_header.xml layout
        internal var sectionContainer: LinearLayout = itemView.findViewById(R.id.place_section_header)
        internal var sectionTitle: TextView = itemView.findViewById(R.id.section_title)
        internal var sectionToggle: ImageView = itemView.findViewById(R.id.section_toggle_imageView)
    }

    inner class PlaceHoursViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var openDate: TextView = itemView.findViewById(com.blackboard.android.central.duke.R.id.open_date)
        internal var openTime: TextView = itemView.findViewById(com.blackboard.android.central.duke.R.id.open_time)
    }

    //Returns how much data is being displayed in the adapter
    override fun getItemCount(): Int {
        return placeDetails?.size ?: 0
    }

    /*
    Header entries use view type 1, all other entries use view type 2
     */
    override fun getItemViewType(position: Int): Int {
        return if (placeDetails?.get(position)?.type == "header") {
            SECTION_HEADER_TYPE
        } else {
            PLACE_HOURS_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // check if the view type matches
        if (getItemViewType(position) == SECTION_HEADER_TYPE) {
            val sectionHeaderViewHolder = holder as SectionHeaderViewHolder
            val section = placeDetails[position]?.section
            // expandItems treats this value as the header's index in allPlaceDetails, not in the
            // visible list.
            var positionDefault: Int = placeDetails[position]?.position!!
            //Hides the hours header when there is at most one other entry
            if(section == "hours" && allPlaceDetails.size <= 2){
                // drops any listener left from a recycled view
                sectionHeaderViewHolder.sectionContainer.setOnClickListener(null)
                sectionHeaderViewHolder.sectionTitle.text = ""
                // Resource id 0 clears the image, so a recycled row does not keep its old caret.
                sectionHeaderViewHolder.sectionToggle.setImageResource(0)
            }
            else {
                //replaces any listener left from a recycled view
                sectionHeaderViewHolder.sectionContainer.setOnClickListener { }

                // set title of the section header
                sectionHeaderViewHolder.sectionTitle.text =
                    placeDetails[position]?.title

                // The caret shows the stored state: collapsed shows accordion_caret_icon, and
                // expanded shows accordion_caret_icon_down.
                val collapsed = placeDetails[position]?.collapsed!!
                val sectionToggle =
                    if (collapsed) R.drawable.accordion_caret_icon else R.drawable.accordion_caret_icon_down
                if (context != null) {
                    sectionHeaderViewHolder.sectionToggle.setImageDrawable(
                        ContextCompat.getDrawable(context!!, sectionToggle)
                    )
                }

                // listener to handle expanding/collapsing section header
                sectionHeaderViewHolder.sectionContainer.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Only the "hours" header expands and collapses; every other header
                            // hands its menuUrl, which may be null, to callback.
                            if(section == "hours"){
                                if (section != null) {
                                    // Uses the position and positionDefault captured when this row
                                    // was bound.
                                    val sectionToggle = toggleSection(position, positionDefault, section)
                                    // set toggle icon when needing to expand a section of details
                                    if (context != null) {
                                        sectionHeaderViewHolder.sectionToggle.setImageDrawable(
                                            ContextCompat.getDrawable(context!!, sectionToggle)
                                        )
                                    }
                                }
                            } else {
                                callback(placeDetails[position]?.menuUrl)
                            }
                        }
                    }
                )

            }
            return
        }

        // Hours rows show only the formatted date and time range.
        if(getItemViewType(position) == PLACE_HOURS_TYPE) {
            val placeHoursViewHolder = holder as PlaceHoursViewHolder
            // set opening date and time range of the place details item
            placeHoursViewHolder.openDate.text =
                placeDetails[position]?.dateFormatted
            placeHoursViewHolder.openTime.text =
                placeDetails[position]?.timeRangeFormatted
        }
    }

    /**
     * Judges the current state from the row after the header. If that row belongs to the same
     * section, the section is open and is collapsed; otherwise it is expanded. For example, with
     * placeDetails = [hours header, Mon, Tue, menu header], a tap at 0 sees Mon in "hours" and
     * removes Mon and Tue. A second tap sees the menu header at index 1 and so expands.
     */
    fun toggleSection(position: Int, positionDefault: Int, section: String): Int {
        val sectionTmp = placeDetails.getOrNull(position+1)?.section
        expanded = sectionTmp == section
        var sectionToggle = 0

        if (expanded) {
            collapseItems(position + 1, section)
            sectionToggle = (R.drawable.accordion_caret_icon)
            placeDetails[position]?.collapsed = true
        } else {
            expandItems(position + 1, positionDefault, section)
            sectionToggle = (R.drawable.accordion_caret_icon_down)
            placeDetails[position]?.collapsed = false
        }
        return sectionToggle
    }

    /**
     * Removes the item at the same index again and again, because each removal shifts the next row
     * down. It stops at the first row from another section or at the end of the list. The loop
     * bound limits the number of removals to allPlaceDetails.size minus position.
     */
    fun collapseItems(position: Int, section: String) {
        var count = 0
        // removes items for section from array and increments counter to notify the adapter to remove from UI
        for (i in position until allPlaceDetails.size) {
            if (placeDetails?.getOrNull(position)?.section != section) break
            count++
            placeDetails.removeAt(position)
        }
        notifyItemRangeRemoved(position, count)
        notifyDataSetChanged()
    }

    /**
     * Copies rows from allPlaceDetails, starting after positionDefault, for as long as they belong
     * to section. Each row is inserted one slot after the previous one, so the order is kept. For
     * example, with positionDefault 0 and allPlaceDetails = [header, Mon, Tue, menu header], Mon
     * goes to position, Tue goes to position + 1, and count ends at 2.
     */
    fun expandItems(position: Int, positionDefault: Int, section: String) {
        var count = 0
        var tempPos = position
        // display all items for section starting at user selection
        for (i in positionDefault+1 until allPlaceDetails.size) {
            if (allPlaceDetails.getOrNull(i)?.section != section) break
            count++
            if (allPlaceDetails[i] != null) {
                placeDetails.add(tempPos, allPlaceDetails[i])
                tempPos++
            }
        }
        notifyItemRangeInserted(position, count)
        notifyDataSetChanged()
    }
}
