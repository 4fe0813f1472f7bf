package edu.duke.dukemobile3.home

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This class is responsible for running the background task for fetching the main menu rows.
 * Given a Presenter and a Context, we fetch the main menu rows on a background thread, and post the result to a Main thread.
 */
class InitMainMenuRowsTask(
    private val presenter: HomePresenter,
    private val context: Context
) {

    /**
     * Given a Presenter and a Context, we fetch the main menu rows on a background thread, and post the result to a Main thread.
     */
    suspend fun run() {
        // The fetch runs on the IO dispatcher so this suspend call never blocks the caller's
        // thread while the rows load.
        val result = withContext(Dispatchers.IO) {
            InitMainMenuRowsFetcher(presenter, context).run()
        } as? ArrayList<ExploreMenuRow> ?: return
        presenter.scope.launch(Dispatchers.Main) {
            ApplyInitMainMenuRows(presenter, result).run()
        }
    }
}
