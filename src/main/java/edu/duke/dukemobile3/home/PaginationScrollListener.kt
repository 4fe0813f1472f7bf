package edu.duke.dukemobile3.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Listener class for infinite scroll implementation in list views
 **/
abstract class PaginationScrollListener(internal var layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {
    
    /**
     * Number of items before the end at which the next page is requested.
     */
    private val LOAD_NEXT_PAGE_OFFSET = 10
    
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // childCount is the number of items now laid out, not the adapter total.
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        
        // load the next page once the visible items come near the end of the list
        if (!isLoading() && !isLastPage()) {
            // For example, with 30 items, 10 shown from position 11, 21 >= 20, so the next page
            // loads. The check against 0 skips the -1 that findFirstVisibleItemPosition returns
            // when no item is visible.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - LOAD_NEXT_PAGE_OFFSET
                && firstVisibleItemPosition >= 0) {
                // trigger data load
                loadMoreItems()
            }
        }
    
        // show progress when the end is reached while still loading
        if (isLoading() && !isLastPage()) {
            // Compares against the real end with no offset, so the progress bar shows only when
            // the last item is reached during a load.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                showProgressBar()
            }
        }
    }

    /**
     * Implementations should call setLoading(true) here, otherwise every scroll event near the end
     * calls this again.
     */
    protected abstract fun loadMoreItems()
    /* load more items */

    abstract fun showProgressBar()
    /* view progression bar */
    

    /* set loading state */

    abstract fun setLoading(isLoading: Boolean)

    /* true while loading */

    abstract fun isLoading(): Boolean

    /* set if reached end of list */

    abstract fun setLastPage(isLastPage: Boolean)

    /* true if reached end of list */

    abstract fun isLastPage(): Boolean
}
