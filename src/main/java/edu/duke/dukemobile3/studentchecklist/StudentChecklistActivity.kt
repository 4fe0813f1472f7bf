package edu.duke.dukemobile3.studentchecklist

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.studentchecklist.firstyear.FirstYearFragment
import edu.duke.dukemobile3.utils.ActivityUtils

/**
 * The UI for the Student Checklists screen. It hosts the first year
 * checklist fragment and connects it to its presenter.
 */
class StudentChecklistActivity : AppCompatActivity() {
    private lateinit var checkListPresenter: ChecklistPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checklist)

        // Reuse the fragment if it is already attached
        var firstYearFragment =
            supportFragmentManager.findFragmentById(R.id.contentFrame) as? FirstYearFragment
        // After recreation the fragment manager restores the fragment, so a new one is created and
        // added only when none is attached.
        if (firstYearFragment == null) {
            // Create the fragment
            firstYearFragment = FirstYearFragment()
            firstYearFragment?.let {
                ActivityUtils.addFragmentToActivity(
                    supportFragmentManager, it,
                    R.id.contentFrame
                )
            }
        }
        // A new presenter is built on every onCreate, and it replaces the restored fragment's
        // presenter through setPresenter. This must happen before the fragment's onCreateView,
        // which asks the presenter for data.
        checkListPresenter = ChecklistPresenter(firstYearFragment)
    }
}
