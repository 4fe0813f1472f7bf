/*
 * Shows turn-by-turn directions between an origin and a destination taken from the fragment's
 * arguments, with tabs that switch the travel mode. onCreate reads the pair. onCreateView binds
 * the views, initialises the presenter and requests a walking itinerary. Each tab selection then
 * hides the step list, shows the spinner and requests the same pair in another mode. The presenter
 * answers through setUpdatedRoute, which fills the summaries and the list, asks the parent
 * HomeFragment to draw the paths, and swaps the spinner back for the list.
 */
package edu.duke.dukemobile3.home.routeinstructions

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.Step
import edu.duke.dukemobile3.home.HomeFragment

class RouteInstructionsFragment : Fragment(), RouteContract.View {

    /**
     * Set only through setPresenter, which must happen before onCreateView; every call goes
     * through ?. so nothing is requested while it is null.
     */
    private var mPresenter: RouteContract.Presenter? = null

    private var routeAdapter: RouteAdapter? = null

    private var mRecyclerView: RecyclerView? = null

    private var routeStepsContainer: LinearLayout? = null

    private var routeProgressbar: ProgressBar? = null

    private var directionsMode: TabLayout? = null

    private var durationSummaryTv: TextView? = null

    private var distanceSummaryTv: TextView? = null

    /*
    Origin and Destination latlng objects
    */
    private var origin_destination: List<LatLng>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the list stored by newInstance(orig_dest); after newInstance() with no arguments
        // it stays null, so no itinerary is loaded and no tab listener is attached.
        if(arguments!=null)  origin_destination = arguments?.getParcelableArrayList("orig_dest")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_route_instructions, container, false)

        routeProgressbar = view.findViewById(R.id.route_progressbar)
        routeStepsContainer = view.findViewById(R.id.route_steps_container)
        mRecyclerView = view.findViewById(R.id.route_instructions)
        mRecyclerView?.layoutManager = LinearLayoutManager(context)
        // The adapter is created empty here and attached to the RecyclerView only in updateRoute,
        // once steps arrive.
        routeAdapter = RouteAdapter(context)
        directionsMode = view.findViewById(R.id.directions_mode)
        durationSummaryTv = view.findViewById(R.id.duration_summary)
        distanceSummaryTv = view.findViewById(R.id.distance_summary)
        // init has to run before the loadItinerary calls below, since the presenter makes its
        // request through what init sets up.
        mPresenter?.init()

        // Element 0 is passed as the origin and element 1 as the destination.
        origin_destination?.let {
            // The first request uses walking, which matches tab position 0.
            mPresenter?.loadItinerary(it[0], it[1], "WALK")

            directionsMode?.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    routeProgressbar?.visibility = View.VISIBLE
                    (parentFragment as HomeFragment).setSearchViewFocusable(false)
                    // The list stays hidden and the spinner visible until updateRoute reverses
                    // both.
                    routeStepsContainer?.visibility = View.GONE

                    // Each tab position maps to a mode string that is passed to the presenter
                    // unchanged; a position outside 0 to 3 requests nothing and leaves the spinner
                    // showing.
                    when (tab.position) {
                        0 -> {
                            mPresenter?.loadItinerary(it[0], it[1], "WALK")
                        }
                        1 -> {
                            mPresenter?.loadItinerary(it[0], it[1], "CAR")
                        }
                        2 -> {
                            mPresenter?.loadItinerary(it[0], it[1], "BICYCLE")
                        }
                        3 -> {
                            mPresenter?.loadItinerary(it[0], it[1], "TRANSIT%2CWALK")
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }

            })
        }
        return view
    }

    override fun setUpdatedRoute(
        duration: String,
        distance: String,
        steps: List<Step>?,
        decodedPaths: List<List<LatLng>>
    ) {
        updateRoute(duration, distance, steps, decodedPaths)
    }

    override fun setPresenter(presenter: RouteContract.Presenter) {
        mPresenter = presenter
    }

    internal fun updateRoute(duration: String, distance: String, steps: List<Step>?, decodedPaths: List<List<LatLng>>) {
        // Null steps means no route: a dialog appears and the summaries, list and map keep their
        // previous contents. A non-null empty list takes the else branch and shows an empty list.
        when(steps) {
            null-> {
                AlertDialog.Builder(context).apply {
                    setTitle("No Route Found")
                    setMessage("Could not find a route")
                    // The listener does nothing; pressing the positive button still closes the
                    // dialog.
                    setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which -> null })
                }.create()
                    .show()
            }
            else -> {

                durationSummaryTv?.text = duration
                distanceSummaryTv?.text = distance

                routeAdapter?.setData(steps)
                // The adapter is reattached on every result, not only the first.
                mRecyclerView?.adapter = routeAdapter

                //update the polylines on the maps
                (parentFragment as HomeFragment).drawPolyLine(decodedPaths)
            }
        }

        // Runs after both branches, so every answer from the presenter clears the spinner.
        routeStepsContainer?.visibility = View.VISIBLE
        routeProgressbar?.visibility = View.GONE
    }

    companion object {
        private val TAG = "RouteInstructionsFrag"

        fun newInstance(orig_dest: List<LatLng>) = RouteInstructionsFragment().apply {
            arguments = Bundle().apply {
                // onCreate reads the list back under the same "orig_dest" key.
                putParcelableArrayList("orig_dest", orig_dest as ArrayList<LatLng>)
            }
        }

        fun newInstance() = RouteInstructionsFragment()
    }
}
