/*
 * Lists one stop's upcoming arrivals, one row per route, with the route's color, its name and up
 * to three arrival times. A null list gives no rows. Each row's color is set through a coroutine
 * on a main-thread scope shared by the whole adapter, while the name and times are set directly
 * during binding.
 */
package edu.duke.dukemobile3.home.transit.stoparrivalestimates

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.transit.StopArrival

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class StopArrivalEstimatesAdapter(val stopEstimates : ArrayList<StopArrival>?): RecyclerView.Adapter<StopArrivalEstimatesAdapter.ResultsViewHolder>() {

    private var context: Context? = null
    private val job = Job()
    /**
     * All color updates run as children of this one Job on the main dispatcher.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    inner class ResultsViewHolder(val item: View): RecyclerView.ViewHolder(item){
        val routeColor = item.findViewById<TextView>(R.id.route_color)
        val routeName = item.findViewById<TextView>(R.id.route_name)
        val estimate1 = item.findViewById<TextView>(R.id.arrival_time_1)
        val estimate2 = item.findViewById<TextView>(R.id.arrival_time_2)
        val estimate3 = item.findViewById<TextView>(R.id.arrival_time_3)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultsViewHolder {
        context = parent.context
        return ResultsViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.route_arrival_estimates,parent,false)
        )
    }

    override fun getItemCount(): Int {
        // With a null list the count is 0, so onBindViewHolder is never called and the null list
        // is never indexed.
        return stopEstimates?.size ?: 0
    }

    override fun onBindViewHolder(holder: ResultsViewHolder, position: Int) {
        val estimate = stopEstimates?.get(position)

        // A null estimate sets the text to null, which a TextView shows as empty.
        holder.routeName.text = estimate?.routeName

        if(estimate != null){
            // The color is set on the main thread, as views must be.
            scope.launch(Dispatchers.Main) {
                holder.routeColor.setBackgroundColor(Color.parseColor("#${estimate.routeColor}"))
            }

            // Only the first three arrival times are shown; the fields this route has no time for are
            // emptied, so a recycled row keeps none of another route's times.
            holder.estimate1?.text = ""
            holder.estimate2?.text = ""
            holder.estimate3?.text = ""
            var i = 0
            // Example: times ["2 min", "9 min", "15 min", "22 min"] fill the three fields, and at
            // i = 3 the when has no matching branch, so "22 min" is skipped.
            for(arrivalTimes in estimate.arrivalAtTimes){
                when(i){
                    0 -> holder.estimate1?.text = arrivalTimes
                    1 -> holder.estimate2?.text = arrivalTimes
                    2 -> holder.estimate3?.text = arrivalTimes

                }
                i += 1
            }
        }
    }
}
