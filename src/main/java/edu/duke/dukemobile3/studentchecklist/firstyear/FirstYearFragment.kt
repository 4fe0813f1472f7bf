/*
 * Shows the first-year checklist. When its view is created it shows a spinner and asks the
 * presenter to load data. When results arrive it fills the RecyclerView and hides the spinner; on
 * failure it shows a dialog and closes the activity. The presenter is injected through
 * setPresenter, which must happen before onCreateView, because loading starts there and is skipped
 * while the presenter is null. The logout label clears stored tokens and finishes the activity.
 */
package edu.duke.dukemobile3.studentchecklist.firstyear

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.checklist.ChecklistItem
import edu.duke.dukemobile3.studentchecklist.ChecklistAdapter
import edu.duke.dukemobile3.studentchecklist.ChecklistContract
import edu.duke.giving_to_duke.AppExecutors
import kotlin.Pair

/**
 * A fragment that shows the first year student checklist.
 */
class FirstYearFragment : Fragment(), ChecklistContract.View {
    /**
     * This is set in onCreate and used to post result updates to the main thread. Results
     * delivered before onCreate are dropped because it is still null.
     */
    private var mExecutors: AppExecutors? = null
    private var checklistPresenter: ChecklistContract.ChecklistPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mExecutors = AppExecutors.getInstance()
        // This only runs if setPresenter came first, and on ChecklistPresenter the call does
        // nothing.
        checklistPresenter?.init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Spinner
        val view = inflater.inflate(R.layout.fragment_first_year, container, false)
        val bar = view.findViewById<ProgressBar>(R.id.first_year_checklist_progressbar)
        bar?.visibility = View.VISIBLE
        // Every view creation, such as after rotation, starts a new fetch. With no context, the
        // fetch is skipped.
        this.context?.let { checklistPresenter?.getStudentChecklist(it) }

        val tv = view.findViewById<TextView>(R.id.checklist_logout_tv)
        tv?.setOnClickListener {
            // Reset OAuth tokens
            this.context?.let { ctx ->
                checklistPresenter?.logoutOAuth(ctx)

                activity?.finish()
            }
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager is set here because setChecklistResults only assigns the adapter.
        view.findViewById<RecyclerView>(R.id.student_checklist)?.layoutManager = LinearLayoutManager(context)
    }

    fun onButtonPressed(uri: Uri) {
    }

    companion object {
        /**
         * Creates a new instance of this fragment with an empty argument bundle.
         *
         * @return A new instance of fragment FirstYearFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): FirstYearFragment {
            // Neither param1 nor param2 is stored, so the argument bundle stays empty.
            val fragment = FirstYearFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun setChecklistResults(results: List<ChecklistItem>?) {
        // This runs on the main thread. The listener of a closed or rotated screen stays registered,
        // so a fragment whose view is gone by then skips the update.
        mExecutors?.mainThread()?.execute {
            // view is null after onDestroyView, so this guard keeps requireView from throwing when
            // results arrive late.
            if (view == null) return@execute
            // A new adapter is built for each delivery, and null results are passed straight to
            // ChecklistAdapter.
            requireView().findViewById<RecyclerView>(R.id.student_checklist)?.adapter = ChecklistAdapter(results, requireActivity())

            // Hide spinner
            val bar = requireView().findViewById<ProgressBar>(R.id.first_year_checklist_progressbar)
            bar?.visibility = View.GONE
        }
    }

    override fun showFailureMessage(message: Pair<String, String>) {
        this.activity?.runOnUiThread {
            // If either the title or the message is empty, the activity closes without a dialog.
            if (message.first.isNotEmpty() && message.second.isNotEmpty()) {
                // Pressing OK also finishes the activity, so every failure path ends the screen.
                AlertDialog.Builder(context)
                    .setTitle(message.first)
                    .setMessage(message.second)
                    .setPositiveButton("OK") { _, _ ->
                        this.activity?.finish()
                    }
                    .create()
                    .show()
            } else {
                this.activity?.finish()
            }
        }
    }

    override fun setPresenter(presenter: ChecklistContract.ChecklistPresenter) {
        // The presenter's constructor calls this, and the rest of the fragment reaches the
        // presenter only through this field.
        this.checklistPresenter = presenter
    }
}
