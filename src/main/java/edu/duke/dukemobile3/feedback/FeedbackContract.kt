/*
 * Pairs the feedback view, which is given its presenter, with a presenter that opens the FAQ,
 * about page or feedback email.
 */
package edu.duke.dukemobile3.feedback

import android.content.Context
import edu.duke.dukemobile3.BasePresenter
import edu.duke.dukemobile3.BaseView

interface FeedbackContract{
    interface View : BaseView<FeedbackPresenter>
    interface FeedbackPresenter : BasePresenter {
        fun showFaq(context: Context?)
        fun showAbout(context: Context?)
        fun sendFeedbackEmail(context: Context?)
    }
}
