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
 * Lists the checklist: a row per task, then the "Additional Resources" row and the "Key" row that
 * Repository.mapChecklistItems appends.
 */
class ChecklistAdapter(
        private val checklistItems: List<ChecklistItem>?,
        private val parentContext: Activity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = checklistItems?.size ?: 0

    override fun getItemViewType(position: Int): Int = when (checklistItems?.get(position)?.title) {
        ADDITIONAL_RESOURCES -> RESOURCES_ROW
        KEY -> KEY_ROW
        else -> TASK_ROW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TASK_ROW) {
            TaskViewHolder(inflater.inflate(R.layout.checklist_task_item, parent, false))
        } else {
            ListViewHolder(inflater.inflate(R.layout.checklist_list_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = checklistItems?.get(position) ?: return
        when (holder) {
            is TaskViewHolder -> {
                holder.title.text = item.title
                holder.message.text = item.message
                holder.status.text = item.status
                holder.statusChanged.visibility = if (item.status_changed == true) View.VISIBLE else View.GONE
                loadImage(item.statusImage, holder.statusImage)
                holder.action.text = item.actionlabel
                holder.action.visibility = if (item.actionurl.isNullOrEmpty()) View.GONE else View.VISIBLE
                holder.action.setOnClickListener { openUrl(item.actionurl) }
            }
            is ListViewHolder -> {
                holder.title.text = item.title
                holder.list.removeAllViews()
                if (getItemViewType(position) == RESOURCES_ROW) {
                    val resources = RecyclerView(parentContext)
                    resources.layoutManager = LinearLayoutManager(parentContext)
                    resources.adapter = AdditionalResAdapter(item.additionalResources, parentContext)
                    holder.list.addView(resources)
                } else {
                    item.checklistKey.forEach { key ->
                        val row = LayoutInflater.from(parentContext).inflate(R.layout.checklist_key_item, holder.list, false)
                        row.findViewById<TextView>(R.id.key_name).text = key.name()
                        loadImage(key.image(), row.findViewById(R.id.key_image))
                        holder.list.addView(row)
                    }
                }
            }
        }
    }

    private fun loadImage(url: String?, image: ImageView) {
        if (!url.isNullOrEmpty()) {
            Glide.with(parentContext).load(url).into(image)
        }
    }

    private fun openUrl(url: String?) {
        // Chrome custom web page visit, as in AdditionalResAdapter
        val customTabsIntent = CustomTabsIntent.Builder().setToolbarColor(Color.parseColor("#001A57")).build()
        try {
            customTabsIntent.launchUrl(parentContext, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.task_title)
        val message: TextView = itemView.findViewById(R.id.task_message)
        val status: TextView = itemView.findViewById(R.id.task_status)
        val statusImage: ImageView = itemView.findViewById(R.id.task_status_image)
        val statusChanged: View = itemView.findViewById(R.id.task_status_changed)
        val action: TextView = itemView.findViewById(R.id.task_action)
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.list_title)
        val list: LinearLayout = itemView.findViewById(R.id.list_container)
    }

    companion object {
        private const val ADDITIONAL_RESOURCES = "Additional Resources"
        private const val KEY = "Key"
        private const val TASK_ROW = 0
        private const val RESOURCES_ROW = 1
        private const val KEY_ROW = 2
    }
}
