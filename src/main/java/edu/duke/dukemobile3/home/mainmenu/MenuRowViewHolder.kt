/*
 * Holds the views of one menu row and fills them from a MenuRow: it looks up the icon by name
 * among the app's drawables, shows the alert badge only when the count is not "0", and forwards
 * row taps to the adapter's listener.
 */
package edu.duke.dukemobile3.home.mainmenu

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.mainmenu.MenuRow

class MenuRowViewHolder(menuRowView: View) : RecyclerView.ViewHolder(menuRowView) {
    //Root view of the menu row
    var menuRowView = menuRowView
    val row: LinearLayout = menuRowView.findViewById(R.id.menu_row)
    val icon: ImageView = menuRowView.findViewById(R.id.menu_row_icon)
    val title: TextView = menuRowView.findViewById(R.id.menu_row_title)
    val alertCounter: TextView = menuRowView.findViewById(R.id.alert_counter)

    fun bind (menuRow: MenuRow, listener: MenuAdapter.OnItemClickListener){
        title.text =  menuRow.title
        title.contentDescription = menuRow.title
        val iconName: String = menuRow.icon.toString()
        // getIdentifier returns 0 when no drawable has this name.
        val imageResource: Int = menuRowView.context.resources.getIdentifier(iconName, "drawable", menuRowView.context.packageName)
        icon.setImageResource(imageResource)

        // The check compares text, so only the exact string "0" hides the badge, and a value such
        // as "00" is still shown.
        if (menuRow.alertCount == "0") {
            alertCounter.visibility = View.GONE
        } else {
            alertCounter.text = menuRow.alertCount
            alertCounter.visibility = View.VISIBLE
        }

        row.setOnClickListener {
            listener.onItemClick(menuRow)
        }
    }
}
