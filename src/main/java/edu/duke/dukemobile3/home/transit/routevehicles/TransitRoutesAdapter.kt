/*
 * Shows transit routes as rows, each with a color swatch and a checkbox labelled with the route
 * name. The constructor sorts the given list in place, so the caller's list is reordered as well.
 * On each bind, the checkbox state is read from the Room database on an IO coroutine and then set
 * on the main thread. A click passes the route and the box's checked state to the routeSelected
 * callback. When context is null no stored state is read, and a recycled box keeps its previous
 * checked state.
 */
package edu.duke.dukemobile3.home.transit.routevehicles

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import edu.duke.dukemobile3.data.transit.Route

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TransitRoutesAdapter(val routes: ArrayList<Route>, val context: Context?, val routeSelected: (Route, Boolean) -> Unit): RecyclerView.Adapter<TransitRoutesAdapter.ResultsViewHolder>() {
    inner class ResultsViewHolder(val item: View): RecyclerView.ViewHolder(item){
        val routeColor = item.findViewById<TextView>(R.id.route_color_textView)
        val routeName = item.findViewById<CheckBox>(R.id.transit_route_name)
    }

    init {
        // Routes are shown sorted by name
        if(routes.size > 1)
            // sortBy reorders the caller's list itself and keeps routes with equal names in their
            // given order, so positions match the sorted list.
            routes.sortBy { it.name }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultsViewHolder {
        return ResultsViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.transit_route_row,parent,false)
                        )
    }

    override fun getItemCount(): Int {
        return routes.size
    }

    override fun onBindViewHolder(holder: ResultsViewHolder, position: Int) {
        val route = routes[position]

        if (route != null) {
            holder.routeName.text = route.name
            // route.color is expected without a leading '#', e.g. "1F4E9C" becomes "#1F4E9C";
            // parseColor throws IllegalArgumentException for text it cannot read.
            holder.routeColor.setBackgroundColor(Color.parseColor("#${route.color}"))

            if(context != null){
                val dbTransitRoutes = DukeMobileRoomDatabase.getDatabase(context).transitRoutesDao()
                val job = Job()
                val scope = CoroutineScope(Dispatchers.IO + job)

                // A new scope and Job are created on every bind and never cancelled. The lookup
                // may finish after this holder has been rebound to another route; that holder is
                // then left to its own lookup.
                scope.launch (Dispatchers.IO) {
                    // This local hides the constructor's routeSelected callback only inside the
                    // coroutine; the click listener below still calls the callback.
                    val routeSelected =
                        dbTransitRoutes.getTransitRouteSelectionStatus(route.route_id)

                    // A holder now bound to another position, or to none (-1), drops this stale
                    // result.
                    withContext(Dispatchers.Main) { if (holder.adapterPosition == position) holder.routeName.isChecked = routeSelected }
                }
            }

            holder.routeName.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // CheckBox toggles before onClick runs, so isChecked is the state the user
                    // just chose.
                    routeSelected(route, holder.routeName.isChecked)
                }
            })
        }
    }
}
