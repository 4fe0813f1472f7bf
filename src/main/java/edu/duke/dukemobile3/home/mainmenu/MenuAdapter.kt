/*
 * Displays the main-menu rows in order of their stored position and saves the new order after the
 * user drags a row. The row list is sorted once at construction, bound to MenuRowViewHolder views,
 * and reordered in place by onViewMoved, which the touch-helper contract calls during a drag.
 * After each move the whole menu table is cleared and rewritten on an IO coroutine with positions
 * renumbered from zero, through the DAO obtained from the passed context.
 */
package edu.duke.dukemobile3.home.mainmenu

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import edu.duke.dukemobile3.data.mainmenu.MainMenuDao
import edu.duke.dukemobile3.data.mainmenu.MenuRow
import edu.duke.dukemobile3.utils.RecyclerViewtemTouchHelper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MenuAdapter(
    val menuitems: ArrayList<MenuRow>,
    context: Context,
    val listener: OnItemClickListener
) : RecyclerView.Adapter<MenuRowViewHolder>(), RecyclerViewtemTouchHelper.ActionCompletionContract {
    
    private var touchHelper: ItemTouchHelper? = null

    val mainMenuDao: MainMenuDao =
        DukeMobileRoomDatabase.getDatabase(context).mainMenuDao()

    //sorting menuitems by position
    init {
        // Sorts the caller's list in place, so whoever passed menuitems sees the same order.
        menuitems.sortBy { it.position }
    }

    // UI thread
    private var viewAdapterJob: Job = Job()
    /**
     * Combines the adapter's job with the main dispatcher, and work launched in this scope stays a
     * child of viewAdapterJob even when it switches dispatcher.
     */
    private val coroutineContext: CoroutineContext
        get() = viewAdapterJob + Dispatchers.Main
    private val viewAdapterScope = CoroutineScope(coroutineContext)

    interface OnItemClickListener {
        fun onItemClick(menuRow: MenuRow)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuRowViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.menu_row, parent, false)
        return MenuRowViewHolder(itemView)
    }

    override fun getItemCount() = menuitems.size

    override fun onBindViewHolder(holder: MenuRowViewHolder, position: Int) {
        holder.bind(menuitems[position], listener)
    }

    fun setTouchHelper(touchHelper: ItemTouchHelper) {
        this.touchHelper = touchHelper

    }

    /**
     * Example: rows A, B, C, D moved from 0 to 2 become B, C, A, D and are saved with positions 0
     * to 3.
     */
    override fun onViewMoved(oldPosition: Int, newPosition: Int) {
        val targetItem = menuitems[oldPosition]

        val tempMenuRow = MenuRow(targetItem.position, targetItem.title,
            targetItem.icon, targetItem.actTarget, targetItem.type,
            targetItem.alertCount)

        menuitems.removeAt(oldPosition)

        menuitems.add(newPosition, tempMenuRow)

        notifyItemMoved(oldPosition, newPosition)

        val alteredMenu  = arrayListOf<MenuRow>()
        // Copies of the rows in their new order, taken here on the main thread: a later move or
        // refresh changes menuitems while the background rewrite below is still running.
        val movedMenu = menuitems.map { it.copy() }

        viewAdapterScope.launch(Dispatchers.IO) {
            // Clearing the table before inserting means the saved menu holds exactly the copied
            // rows in their new order.
            mainMenuDao.deleteAll()

            for (item in movedMenu) {
                item.position = movedMenu.indexOf(item)
                alteredMenu.add(item)
            }

            mainMenuDao.batchInsert(alteredMenu)

        }

    }


}
