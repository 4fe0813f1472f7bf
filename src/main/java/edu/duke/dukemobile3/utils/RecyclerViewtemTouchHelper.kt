package edu.duke.dukemobile3.utils

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets the rows of a list be dragged up and down (long press); each move is reported to the adapter.
 */
class RecyclerViewtemTouchHelper(
    context: Context,
    private val adapter: ActionCompletionContract
) : ItemTouchHelper.Callback() {

    interface ActionCompletionContract {
        fun onViewMoved(oldPosition: Int, newPosition: Int)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Up and down drags only; the swipe flags are 0, so onSwiped is never called.
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.onViewMoved(viewHolder.adapterPosition, target.adapterPosition)
        // Always true: the move counts as done once the adapter is told.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}
