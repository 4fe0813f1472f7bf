/*
 * Shows favorite places as checkboxes in a RecyclerView, sorted by name once when the adapter is
 * built. Each bind sets the row label, then reads that location's saved selection status from the
 * Room database off the main thread and applies it to the checkbox. Taps don't write to the
 * database here; they hand the location and its new checked state to the constructor's callback.
 */
package edu.duke.dukemobile3.home.placesfavorites

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import edu.duke.dukemobile3.data.placefavoritesocations.PlaceFavoriteLocation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PlacesFavoritesAdapter(private val placeFavoriteLocations: ArrayList<PlaceFavoriteLocation>,
                             val context: Context?,
                             val diningLocationSelected: (diningLocation: PlaceFavoriteLocation, setAsFavorite: Boolean) -> Unit): RecyclerView.Adapter<PlacesFavoritesAdapter.ResultsViewHolder>() {

    inner class  ResultsViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val diningLocationName = itemView.findViewById<CheckBox>(R.id.dining_location_name)!!
        val item = itemView
    }

    //initializer
    init {
        // sortBy sorts in place, so the ArrayList the caller passed in is reordered too, and
        // adapter positions follow the sorted order.
        if(placeFavoriteLocations.size > 1) {
            placeFavoriteLocations.sortBy {it.name} //To alphabetize favorites
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultsViewHolder{
        val inflater = LayoutInflater.from(parent.context)

        // attachToRoot is false because the RecyclerView attaches the row view itself.
        val bookmarkView: View = inflater.inflate(R.layout.dining_location_row,parent,false)
        return ResultsViewHolder(bookmarkView)
    }

    override fun getItemCount() = placeFavoriteLocations.size

    override fun onBindViewHolder(holder: ResultsViewHolder, position: Int) {
        val diningLocation = placeFavoriteLocations[position]
        holder.diningLocationName.text = diningLocation.name

        if(context != null) {
            val placesFavoritesDao = DukeMobileRoomDatabase.getDatabase(context).placesFavoritesDao()
            val parentJob = Job()
            val coroutineScope = CoroutineScope(Dispatchers.IO + parentJob)
            // The database read runs on the IO dispatcher, and the checkbox is set on Main because
            // views may only be touched on the main thread, and only while the holder still shows
            // this row.
            coroutineScope.launch(Dispatchers.IO) {
                val isSelected = placesFavoritesDao.getFavoriteLocationSelectionStatus(diningLocation.location_id)
                coroutineScope.launch(Dispatchers.Main) {
                    // For example, if this holder shows row 2 and is rebound to row 7 before the
                    // read returns, the stale row 2 result is dropped.
                    if (holder.bindingAdapterPosition == position) holder.diningLocationName.isChecked = isSelected
                }
            }
        }

        holder.diningLocationName.setOnClickListener {
            // The CheckBox has already toggled when the click listener runs, so this is the state
            // after the tap.
            val isChecked = holder.diningLocationName.isChecked
            diningLocationSelected(diningLocation, isChecked)
        }
    }
}
