/*
 * Shows a checklist item's extra resources as tappable titles in a RecyclerView, and tapping a
 * title opens that resource's URL in a custom tab launched from the hosting Activity. Rows are
 * read from the list on every bind, so replacing the list only shows after a notify call.
 */
package edu.duke.dukemobile3.studentchecklist

import android.app.Activity
import android.content.ActivityNotFoundException
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.RecyclerView
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.StudentChecklistQuery

/**
 * Lists the additional resources of a checklist item.
 * Tapping a resource opens its URL in a custom tab.
 */
class AdditionalResAdapter(
        var additionalResources: List<StudentChecklistQuery.AdditionalResource>,
        var parentContext: Activity
) : RecyclerView.Adapter<AdditionalResAdapter.AdditionalResourceViewHolder>() {

    /**
     * The row count follows the list size, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return additionalResources.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdditionalResourceViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.checklist_additional_resource, parent, false)

        return AdditionalResourceViewHolder(v)
    }

    override fun onBindViewHolder(holder: AdditionalResAdapter.AdditionalResourceViewHolder, position: Int) {
        // RecyclerView passes positions from 0 until getItemCount, so elementAt stays in range
        // while the list is unchanged.
        val resource = additionalResources.elementAt(position)

        holder.name?.text = resource.name()
        // The listener captures this bind's resource, so a recycled holder gets a fresh listener
        // for its new item on each rebind.
        holder.name?.setOnClickListener {
            // Chrome custom web page visit
            val builder = CustomTabsIntent.Builder()
            builder.setToolbarColor(Color.parseColor("#001A57"))

            val customTabsIntent = builder.build()
            customTabsIntent?.let {
                try {
                    // The URL is parsed only at tap time. If no app can handle the intent, the
                    // exception is only logged and the tap has no visible effect.
                    it.launchUrl(parentContext,
                            Uri.parse(resource.url()))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    inner class AdditionalResourceViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {
        var name:TextView? = null
        init {
            // The cast fails when the holder is created if the layout's title view is missing or
            // is not a TextView.
            name = itemView.findViewById(R.id.title) as TextView
        }
    }
}
