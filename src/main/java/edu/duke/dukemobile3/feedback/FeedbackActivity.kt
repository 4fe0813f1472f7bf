/*
 * Hosts the feedback screen: it inflates the layout, reuses or adds the feedback fragment in the
 * content frame, then binds a new presenter to that fragment.
 */
package edu.duke.dukemobile3.feedback

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.utils.ActivityUtils

class FeedbackActivity : AppCompatActivity() {

    private var feedbackPresenter: FeedbackPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        // Reusing a fragment already in the frame avoids adding a duplicate after the activity is
        // recreated.
        val feedbackFragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as? FeedbackFragment
            ?: FeedbackFragment().also { ActivityUtils.addFragmentToActivity(supportFragmentManager, it, R.id.contentFrame) }

        feedbackPresenter = FeedbackPresenter(feedbackFragment)
    }
}
