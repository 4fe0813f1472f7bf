/*
 * Connects a flyers view to the repository. getFlyers registers a callback and then requests data,
 * passing a non-null list to the view and forwarding failure messages unchanged, while a null list
 * is ignored.
 */
package edu.duke.dukemobile3.flyers

import edu.duke.dukemobile3.FlyersQuery
import edu.duke.dukemobile3.api.Repository

class FlyersPresenter (view: FlyersContract.View) : FlyersContract.FlyersPresenter {


    var mainRepository: Repository? = Repository.newInstance()
    var flyersView: FlyersContract.View? = view

    override fun init() {

    }

    // Gets the Flyers data from the API
    override fun getFlyers() {
        mainRepository?.registerFlyersListener(object : Repository.FlyersListener {
            override fun onFlyersDataLoaded(flyers: List<FlyersQuery.Record>?) {
                flyers?.run{ flyersView?.setFlyersResults(this)}
            }

            override fun onFlyersDataFailure(message: Pair<String, String>) {
                flyersView?.showFailureMessage(message)
            }
        })
        mainRepository?.getFlyersData()
    }

    /**
     * This runs after the property initializers, so the view receives a presenter whose repository
     * and view are already set.
     */
    init {
        view.setPresenter(this)
    }
}
