/*
 * Connects a checklist view to a Repository. Constructing it hands the presenter to the view, and
 * getStudentChecklist registers a listener, then requests first-year data and forwards either
 * outcome to the view. The fragment's callbacks post to the UI thread themselves.
 */
package edu.duke.dukemobile3.studentchecklist

import android.content.Context
import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.data.checklist.ChecklistItem
import edu.duke.dukemobile3.type.ViewTypes
import kotlin.Pair

/**
 * The ChecklistPresenter updates the view when the Repository delivers checklist data.
 */
class ChecklistPresenter(view: ChecklistContract.View) : ChecklistContract.ChecklistPresenter {
    var mainRepository: Repository? = Repository.newInstance()
    var checklistView: ChecklistContract.View? = view

    init {
        // This must run in the constructor so the view holds a presenter before it starts loading.
        // Without it, the fragment's presenter stays null and nothing loads.
        checklistView?.setPresenter(this)
    }

    override fun getStudentChecklist(context: Context) {
        // Register listener for the checklist data
        mainRepository?.registerChecklistListener(object: Repository.ChecklistListener {
            override fun onStudentChecklistDataFailure(message: Pair<String, String>) {
                checklistView?.showFailureMessage(message)
            }
            override fun onStudentChecklistDataLoaded(checklist: List<ChecklistItem>?) {
                checklistView?.setChecklistResults(checklist)
            }
        })
        // The view type is fixed to first year, whichever view is attached.
        mainRepository?.getStudentChecklistData(ViewTypes.FIRSTYEAR, context)
    }

    override fun init() {

    }

    override fun logoutOAuth(context: Context) {
        // Only the stored tokens are cleared here. The fragment closes the screen afterwards.
        mainRepository?.clearStoredOAuthTokens(context)
    }
}
