package edu.duke.dukemobile3.home

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Given a Presenter and a Context, we fetch the main menu rows on a background thread, and post the result to a Main thread.
 */
class RefreshMainMenuRowsTask(
    private val presenter: HomePresenter,
    private val context: Context
) {

    /**
     * Given a Presenter and a Context, we fetch the main menu rows on a background thread, and post the result to a Main thread.
     */
    suspend fun run() {
        // A null repository gives null here, which the cast below turns into an early return with
        // no refresh.
        val result = withContext(Dispatchers.IO) {
            presenter.repository?.getMainMenuRows(context)
        } as? ArrayList<ExploreMenuRow> ?: return
        // Views may only be touched on the main thread, so the refresh is posted to Main through
        // the presenter's scope.
        presenter.scope.launch(Dispatchers.Main) {
            presenter.mView.refreshMainMenu(result)
        }
    }
}
