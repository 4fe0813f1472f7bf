package edu.duke.dukemobile3.flyers

import edu.duke.dukemobile3.BasePresenter
import edu.duke.dukemobile3.BaseView
import edu.duke.dukemobile3.FlyersQuery

/**
 * This makes sure the View and Presenter classes are using the same methods.
 * It also helps keep track of all the methods being used.
 */
interface FlyersContract {
    /**
     * showFailureMessage takes a title and message pair; an empty part ends the screen.
     */
    interface View: BaseView<FlyersPresenter> {
        fun setFlyersResults(flyers: List<FlyersQuery.Record>)
        fun showFailureMessage(message: Pair<String, String>)
    }
    /**
     * getFlyers answers through setFlyersResults or showFailureMessage on the view.
     */
    interface FlyersPresenter: BasePresenter {
        fun getFlyers()
        override fun init()
    }
}
