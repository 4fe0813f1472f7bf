/*
 * Pairs the arrival-estimates screen with its presenter: the view only renders lists, the spinner
 * and the scrolling flag, while the presenter fetches data and opens and closes the realtime
 * socket. getStopArrivalEstimates takes the concrete fragment rather than the View interface,
 * since the presenter scopes its ViewModel and LiveData observer to that fragment.
 */
package edu.duke.dukemobile3.home.transit.stoparrivalestimates

import android.content.Context
import edu.duke.dukemobile3.BasePresenter
import edu.duke.dukemobile3.BaseView
import edu.duke.dukemobile3.data.transit.StopArrival
import java.util.ArrayList

interface TransitStopArrivalEstimatesContract {

    interface View : BaseView<TransitStopArrivalEstimatesPresenter> {
        fun updateTransitStopArrivalEstimates(transitStopArrivalEstimates : ArrayList<StopArrival>)
        fun updateTransitStopArrivalEstimatesSheetState(isBottomSheetScrolling: Boolean)
        fun showProgressBar()
        fun hideProgressBar()
    }

    interface TransitStopArrivalEstimatesPresenter: BasePresenter {
        fun getStopArrivalEstimates(stopId: String,
                                    context: Context,
                                    fragment: StopArrivalEstimatesFragment,
                                    completionHandler: (webSocket: Boolean) -> Unit)
        fun closeArrivalEstimatesWebSocket()
        override fun init()
        fun setTransitStopArrivalEstimatesSheetState(isBottomSheetScrolling: Boolean)
    }

}
