/*
 * Builds the feedback screen's view and forwards its taps to the presenter. The presenter is
 * injected through setPresenter. Each listener passes the fragment's current context, which is
 * null while the fragment is detached, so the presenter decides what a tap does then.
 */
package edu.duke.dukemobile3.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import edu.duke.dukemobile3.R

class FeedbackFragment : Fragment(), FeedbackContract.View {

    private var feedbackPresenter: FeedbackContract.FeedbackPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only if a presenter was injected before this callback; otherwise the call is
        // skipped.
        feedbackPresenter?.init()
    }

    override fun setPresenter(presenter: FeedbackContract.FeedbackPresenter) {
        feedbackPresenter = presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_feedback, container, false)

        //set up click listeners
        root.findViewById<TextView>(R.id.faq_tv)?.setOnClickListener {
            feedbackPresenter?.showFaq(this.context)
        }

        root.findViewById<TextView>(R.id.email_feedback)?.setOnClickListener {
            feedbackPresenter?.sendFeedbackEmail(this.context)
        }

        root.findViewById<TextView>(R.id.about_tv)?.setOnClickListener {
            feedbackPresenter?.showAbout(this.context)
        }

        //set the version
        val textView = root.findViewById<TextView>(R.id.about_tv)
        textView?.text = "About Duke Mobile - Version #7.4.4"
        return root
    }
}
