/*
 * Shows upcoming bus arrivals for one stop, with a spinner while loading and a no-data message
 * when a list comes back empty. The host must set stopId and hand in a presenter through
 * setPresenter before the view is built, because onCreateView reads both once to start the
 * request. The presenter then pushes lists back through updateTransitStopArrivalEstimates. A
 * scrolling flag, set through the presenter, holds back new non-empty lists so the RecyclerView
 * keeps its rows while the bottom sheet moves.
 */
package edu.duke.dukemobile3.home.transit.stoparrivalestimates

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
import edu.duke.dukemobile3.data.transit.StopArrival
import java.util.ArrayList

class StopArrivalEstimatesFragment : Fragment(), TransitStopArrivalEstimatesContract.View {
    private var mAdapter: StopArrivalEstimatesAdapter? = null
    private var transitRouteStopsArrivalEstimatesPresenter:
            TransitStopArrivalEstimatesContract.TransitStopArrivalEstimatesPresenter? = null
    /**
     * Read only once, in onCreateView, so changing it afterwards does not restart the request.
     */
    var stopId: String = ""
    private var progressBar : ProgressBar? = null
    private var noDataTextView: TextView? = null
    /**
     * While true, non-empty updates are dropped rather than queued, so the list stays as it was
     * until an update arrives with the flag cleared.
     */
    private var isBottomSheetScrolling: Boolean = false

    companion object {
        fun newInstance() = StopArrivalEstimatesFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.fragment_stop_arrival_estimates, container, false)
        progressBar = root.findViewById(R.id.arrival_estimates_progressbar)
        noDataTextView = root.findViewById(R.id.no_arrival_data)
        noDataTextView?.visibility = View.GONE
        val recyclerView: RecyclerView = root.findViewById(R.id.stop_arrival_estimates)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // If no presenter has been set yet, this does nothing and no estimates are requested.
        getContext()?.let {
            transitRouteStopsArrivalEstimatesPresenter?.getStopArrivalEstimates(stopId, it, this){
            }
        }
        return root
    }

    override fun updateTransitStopArrivalEstimates(transitStopArrivalEstimates:
                                          ArrayList<StopArrival>
    ) {
        // Each accepted list gets a new adapter. An empty list keeps the old adapter and its rows
        // and also shows the no-data text. A non-empty list that arrives while scrolling is
        // skipped, yet the spinner is hidden in every case.
        if (transitStopArrivalEstimates.isNotEmpty() && isBottomSheetScrolling.not()) {
            noDataTextView?.visibility = View.GONE
            mAdapter = StopArrivalEstimatesAdapter(transitStopArrivalEstimates)
            view?.findViewById<RecyclerView>(R.id.stop_arrival_estimates)?.adapter = mAdapter
            view?.findViewById<RecyclerView>(R.id.stop_arrival_estimates)?.adapter?.notifyDataSetChanged()
        } else if (transitStopArrivalEstimates.isEmpty()){
            noDataTextView?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.stop_arrival_estimates)?.adapter?.notifyDataSetChanged()
        }
        hideProgressBar()
    }

    override fun updateTransitStopArrivalEstimatesSheetState(isBottomSheetScrolling: Boolean) {
        this.isBottomSheetScrolling = isBottomSheetScrolling
    }
    override fun setPresenter(presenter: TransitStopArrivalEstimatesContract.TransitStopArrivalEstimatesPresenter) {
        this.transitRouteStopsArrivalEstimatesPresenter = presenter
    }

    override fun showProgressBar() {
        progressBar?.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        progressBar?.visibility = View.GONE
    }
}
