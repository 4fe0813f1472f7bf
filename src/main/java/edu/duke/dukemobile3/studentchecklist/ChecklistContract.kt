/*
 * Defines both sides of the checklist screen. The presenter loads checklist data and clears OAuth
 * tokens given a Context, and the view receives either the item list or a title and message pair
 * describing a failure.
 */
package edu.duke.dukemobile3.studentchecklist

import android.content.Context
import edu.duke.dukemobile3.BasePresenter
import edu.duke.dukemobile3.BaseView
import edu.duke.dukemobile3.data.checklist.ChecklistItem
import kotlin.Pair

/**
 * This specifies the contract between the Checklist view and presenter.
 */
interface ChecklistContract {
    interface View : BaseView<ChecklistPresenter> {
        fun setChecklistResults(results: List<ChecklistItem>?)
        fun showFailureMessage(message: Pair<String, String>)
    }

    interface ChecklistPresenter : BasePresenter {
        fun getStudentChecklist(context: Context)
        override fun init()
        fun logoutOAuth(context: Context)
    }
}
