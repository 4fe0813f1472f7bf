/*
 * Renders checklist items as three row kinds, chosen by each item's title. getItemViewType picks
 * the kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the holder
 * from the item at the same position. Icons load through Glide with the activity, and action links
 * open in a Custom Tab.
 */
package edu.duke.dukemobile3.studentchecklist

import android.app.Activity
import android.content.ActivityNotFoundException
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.checklist.ChecklistItem

/**
 * The first-year checklist: one row per task (status icon, title, message, status and its action link), then the
 * "Additional Resources" row listing its links and the "Key" row explaining the status icons. A null list shows
 * no rows.
 */
class ChecklistAdapter(
    private val items: List<ChecklistItem>?,
    private val activity: Activity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null list counts as zero rows. This is what keeps the !! in getItemViewType and
     * onBindViewHolder from ever running on a null list.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * The title match is exact and case-sensitive, so an item titled "key" becomes a task row.
     */
    override fun getItemViewType(position: Int): Int = when (items!![position].title) {
        ADDITIONAL_RESOURCES -> TYPE_RESOURCES
        KEY -> TYPE_KEY
        else -> TYPE_TASK
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Each view type maps to one holder class, and onBindViewHolder's when relies on that to
        // decide which fields to fill.
        return when (viewType) {
            TYPE_RESOURCES -> ResourcesViewHolder(inflater.inflate(R.layout.checklist_resources_row, parent, false))
            TYPE_KEY -> KeyViewHolder(inflater.inflate(R.layout.checklist_key_row, parent, false))
            else -> TaskViewHolder(inflater.inflate(R.layout.checklist_task_row, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items!![position]
        when (holder) {
            is TaskViewHolder -> {
                holder.title.text = item.title
                holder.message.text = item.message
                holder.status.text = item.status
                // Only a true status_changed shows the marker. False or null hides it, which also
                // resets a recycled row.
                holder.statusChanged.visibility = if (item.status_changed == true) View.VISIBLE else View.GONE
                loadIcon(item.statusImage, holder.icon)
                holder.action.text = item.actionlabel
                // The link is hidden when actionurl is null or empty. The click listener is still
                // set, but openUrl ignores such urls.
                holder.action.visibility = if (item.actionurl.isNullOrEmpty()) View.GONE else View.VISIBLE
                holder.action.setOnClickListener { openUrl(item.actionurl) }
            }
            is ResourcesViewHolder -> {
                holder.title.text = item.title
                holder.list.layoutManager = LinearLayoutManager(activity)
                // A new nested adapter is built on every bind from this item's
                // additionalResources.
                holder.list.adapter = AdditionalResAdapter(item.additionalResources, activity)
            }
            is KeyViewHolder -> {
                holder.title.text = item.title
                // A recycled holder still contains the key views from its previous bind, so
                // without clearing them first the keys would pile up.
                holder.keys.removeAllViews()
                for (key in item.checklistKey) {
                    val keyView = LayoutInflater.from(activity).inflate(R.layout.checklist_key_item, holder.keys, false)
                    keyView.findViewById<TextView>(R.id.checklist_key_name).text = key.name()
                    loadIcon(key.image(), keyView.findViewById(R.id.checklist_key_image))
                    holder.keys.addView(keyView)
                }
            }
        }
    }

    /**
     * A missing url clears the image, so a recycled row does not keep showing another item's icon.
     */
    private fun loadIcon(url: String?, imageView: ImageView) {
        if (url.isNullOrEmpty()) {
            imageView.setImageDrawable(null)
        } else {
            Glide.with(activity).load(url).into(imageView)
        }
    }

    private fun openUrl(url: String?) {
        if (url.isNullOrEmpty()) return
        val customTabsIntent = CustomTabsIntent.Builder().setToolbarColor(Color.parseColor("#001A57")).build()
        // With no app on the device able to open the url, ActivityNotFoundException is caught and
        // the tap only prints the stack trace.
        try {
            customTabsIntent.launchUrl(activity, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.checklist_status_image)
        val title: TextView = itemView.findViewById(R.id.checklist_title)
        val message: TextView = itemView.findViewById(R.id.checklist_message)
        val status: TextView = itemView.findViewById(R.id.checklist_status)
        val statusChanged: TextView = itemView.findViewById(R.id.checklist_status_changed)
        val action: TextView = itemView.findViewById(R.id.checklist_action)
    }

    class ResourcesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.checklist_section_title)
        val list: RecyclerView = itemView.findViewById(R.id.checklist_resources_list)
    }

    class KeyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.checklist_section_title)
        val keys: LinearLayout = itemView.findViewById(R.id.checklist_key_items)
    }

    companion object {
        /**
         * getItemViewType compares item titles against these strings, so a row's layout depends on
         * the title matching them exactly.
         */
        private const val ADDITIONAL_RESOURCES = "Additional Resources"
        private const val KEY = "Key"
        /**
         * These are the view type ids; any value other than 1 or 2 falls through to the task
         * layout in onCreateViewHolder.
         */
        private const val TYPE_TASK = 0
        private const val TYPE_RESOURCES = 1
        private const val TYPE_KEY = 2
    }
}
