package edu.duke.dukemobile3.flyers

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import edu.duke.dukemobile3.FlyersQuery
import edu.duke.dukemobile3.R
import edu.duke.giving_to_duke.AppExecutors

/**
 * The RecyclerView is populated by retrieving the Flyers from the API.
 */
class FlyersFragment : Fragment(), FlyersContract.View {

    /**
     * Keeps track of the FlyersPresenter object.
     */
    var flyersPresenter: FlyersContract.FlyersPresenter? = null
    private var flyersProgressBar: ProgressBar? = null

    /**
     * Get instances of other classes, including the FlyersAdapter.
     */
    val flyersAdapter = FlyersAdapter()
    /**
     * Used to post adapter updates to the main thread, since results may arrive on another thread.
     */
    val executors: AppExecutors? = AppExecutors.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handler for when the Fragment is being re-created.
        if (savedInstanceState != null) {
            // After re-creation the activity does not attach a presenter, so the fragment asks for
            // one itself. This cast throws if the host is not FlyersActivity.
            val flyersActivity = activity as FlyersActivity
            flyersActivity.setFlyersPresenter(this)
        }

        // The progress bar lives in the activity layout, not in this fragment's view.
        flyersProgressBar = activity?.findViewById(R.id.flyersProgressBar)
        flyersProgressBar?.visibility = ProgressBar.VISIBLE

        // Does nothing while no presenter has been set.
        flyersPresenter?.getFlyers()
        // Implement a custom on click handler for each flyer in the RecyclerView.
        // When clicked, shows the flyer images.
        flyersAdapter.registerFlyerClickedListener(object: FlyersAdapter.FlyerClickedListener {

            override fun onFlyerClicked(imageUrls: ArrayList<String>) {
                (activity as? FlyersActivity)?.goToPagerFragment(imageUrls)
            }
        })

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_flyers, container, false)
        // The font is loaded in the activity's onCreate after setContentView, so it may still be
        // null here, leaving the default typeface.
        val typeface = (activity as FlyersActivity).garamondFont

        val title = view.findViewById<TextView>(R.id.flyersBanner)
        title.typeface = typeface


        val recyclerView = view.findViewById<RecyclerView>(R.id.flyersRecyclerView)
        recyclerView.adapter = flyersAdapter
        view.findViewById<RecyclerView>(R.id.flyersRecyclerView).layoutManager = LinearLayoutManager(context)
        return view
    }

    companion object {

        @JvmStatic
        fun newInstance() = FlyersFragment().apply { arguments = Bundle() }
    }

    override fun setPresenter(presenter: FlyersContract.FlyersPresenter?) {
        // A null presenter throws here.
        flyersPresenter = presenter!!
    }

    // Sets the Flyers data retrieved from the API.
    override fun setFlyersResults(flyers: List<FlyersQuery.Record>) {
        // Filtering happens on the caller's thread; only the adapter update is posted.
        val newFlyerList = ArrayList<FlyersQuery.Record>()
        for (flyer in flyers) {
            // Remove flyers without photos as they can't be interacted with.
            if (flyer.media() != null) {
                newFlyerList.add(flyer)
            }
        }
        executors?.mainThread()?.execute {
            // When updating the UI make sure you're running on the main thread.
            flyersProgressBar?.visibility = ProgressBar.GONE
            // The view may be gone by the time this runs, so the update is skipped rather than
            // calling requireView on a missing view.
            if (view?.findViewById<RecyclerView>(R.id.flyersRecyclerView) != null) {
                val adapter = requireView().findViewById<RecyclerView>(R.id.flyersRecyclerView).adapter as? FlyersAdapter
                adapter?.setData(newFlyerList)
                requireView().findViewById<RecyclerView>(R.id.flyersRecyclerView).adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun showFailureMessage(message: Pair<String, String>) {
        // When updating the UI make sure you're running on the main thread.
        activity?.runOnUiThread {
            flyersProgressBar?.visibility = ProgressBar.GONE
            // If the title or message is empty, the activity closes without showing a dialog.
            if (message.first.isEmpty() || message.second.isEmpty()) {
                activity?.finish()
            } else {
                val alert = AlertDialog.Builder(context)
                        .setTitle(message.first)
                        .setMessage(message.second)
                        .setPositiveButton("OK", object: DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // Dismissing the alert closes the whole activity, not just the
                                // dialog.
                                activity?.finish()
                            }

                        })
                alert.create().show()
            }
        }

    }

}
