/*
 * Binds flyer records to rows that show each record's display name, and turns a row tap into that
 * flyer's image URL list for every registered listener. setData only swaps the list without
 * notifying, so callers must refresh the adapter afterwards.
 */
package edu.duke.dukemobile3.flyers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import edu.duke.dukemobile3.FlyersQuery
import edu.duke.dukemobile3.R

class FlyersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The list is null until data is set, which gives zero rows.
     */
    var flyers: List<FlyersQuery.Record>? = null
    private val flyerListeners = ArrayList<FlyerClickedListener>()

    interface FlyerClickedListener {
        fun onFlyerClicked(imageUrls: ArrayList<String>)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.flyer_list_item, parent, false)
        return FlyerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val flyer = flyers?.get(position)
        if (holder is FlyerViewHolder) {
            holder.title?.text = flyer?.nameDisplay()
            // The handler uses the position captured at bind time and re-reads the record when
            // tapped. It skips listeners if the record has no media, and it expects every media
            // entry to have a non-null URL.
            holder.item.setOnClickListener( object: View.OnClickListener  {
                override fun onClick(view: View) {
                    for (listener in flyerListeners) {
                        val urls = ArrayList<String>()
                        // The record is re-read from the current list, so a setData call after
                        // binding changes which record a tap resolves to.
                        val flyer = flyers?.get(position) as FlyersQuery.Record
                        val media = flyer.media()
                        if (media != null) {
                            for (flyerImage in media) {
                                urls.add(flyerImage.url()!!)
                            }
                            listener.onFlyerClicked(urls)
                        }
                    }
                }
            } )

        }
    }
    override fun getItemCount(): Int {
        return flyers?.size ?: 0
    }
    fun registerFlyerClickedListener(flyerListener: FlyerClickedListener) {
        // Registering the same listener instance twice throws IllegalStateException.
        if (flyerListeners.contains(flyerListener)) { throw IllegalStateException("Listener is already registered.") }
        flyerListeners.add(flyerListener)
    }
    fun setData(flyers: List<FlyersQuery.Record>) {
        this.flyers = flyers
    }

    inner class FlyerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView? = itemView.findViewById(R.id.flyerTitle)
        val item: View = itemView
    }
}
