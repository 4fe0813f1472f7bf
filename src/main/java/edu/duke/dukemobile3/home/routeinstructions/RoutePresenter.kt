/*
 * Turns an itinerary response into the duration, distance, steps and map paths that the route view
 * displays. Creating the presenter registers it with the view. init must run before loadItinerary,
 * because the repository is null until then and the request is skipped. A successful response or
 * an error each end in one call to setUpdatedRoute, with null steps meaning no route.
 */
package edu.duke.dukemobile3.home.routeinstructions

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import edu.duke.dukemobile3.api.OpenTripCallback
import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.data.From
import edu.duke.dukemobile3.data.LegGeometry
import edu.duke.dukemobile3.data.OpenTripResponse
import edu.duke.dukemobile3.data.Plan
import edu.duke.dukemobile3.data.Step
import edu.duke.dukemobile3.data.To

class RoutePresenter(private val mView: RouteContract.View) :
    RouteContract.Presenter {

    private var repository: Repository? = null

    init {
        // The view needs this reference to call init and loadItinerary later.
        mView.setPresenter(this)
    }


    override fun init() {
        repository = Repository.newInstance()
    }

    override fun loadItinerary(from: LatLng, to: LatLng, mode: String) {
        repository?.getItinerary(from, to, mode, object : OpenTripCallback {
            override fun onLoadFinished(openTripResponse: OpenTripResponse) {
                updateRoute(openTripResponse.getPlan())
            }

            override fun onError(error: Throwable) {
               error.printStackTrace()
               // A failed request is shown as no route found (null steps), which also hides the
               // spinner.
               mView.setUpdatedRoute("0", "0", null, ArrayList())
            }

        })
    }

    internal fun updateRoute(plan: Plan?) {
        // These "0" defaults reach the view unchanged when the plan is null.
        var duration = "0"
        var distanceText = "0"
        val newSteps = ArrayList<Step>()
        var distance = 0.0
        val decodedPaths: MutableList<List<LatLng>> = ArrayList()

        when (plan) {
            // A null plan does not return early: the view gets "0", "0", an empty non-null step
            // list and no paths, so it shows an empty list instead of the no-route dialog.
            null -> {

            }
            else -> {
                // Only the first itinerary is used. A plan without itineraries is shown as no
                // route found (null steps).
                val itinerary = plan.getItineraries().getOrNull(0) ?: return mView.setUpdatedRoute(duration, distanceText, null, decodedPaths)
                //update the duration
                val seconds = itinerary.getDuration()
                val itinerarydur = seconds.toDouble() / 60
                val durstring = "%.0f"
                // Example: 754 seconds gives 12.57, and "%.0f" rounds it to "13", so the result is
                // "13 min".
                val formateddur = String.format(durstring, itinerarydur)
                duration = "$formateddur min"

                //loop through the itinerary to get legs
                for (leg in itinerary.getLegs()) {
                    val mode = leg.getMode()
                    val geometry: LegGeometry = leg.getLegGeometry()
                    // Paths are added one per leg, in leg order.
                    decodedPaths.add(PolyUtil.decode(geometry.getPoints()))
                    distance += 0.000621 * leg.getDistance().toDouble()
                    // A BUS leg becomes one Step built from its agency, route and stops; legs in
                    // other modes add their own steps.
                    if (mode == "BUS") {
                        val agencyName: String = leg.getAgencyName()
                        val route: String = leg.getRoute()
                        val startStop: From = leg.getFrom()
                        val endStop: To = leg.getTo()
                        val busStep = Step("BUS", agencyName, route, startStop, endStop)
                        newSteps.add(busStep)
                    } else {
                        newSteps.addAll(leg.getSteps())
                    }
                }

                distanceText = String.format("%.1f", distance)

                // prepend a starting step labelled with the user's location; legs without steps
                // leave the list empty and nothing is prepended
                val firstStep: Step = newSteps.getOrNull(0) ?: return mView.setUpdatedRoute(duration, distanceText, newSteps, decodedPaths)
                // The copy takes the first step's street, bus fields and endpoints. It is inserted
                // at the front, so the original first step comes right after it.
                val fstep = Step(
                    firstStep.getStreetName(), firstStep.getBusAgencyName(), firstStep.getBusRoute(), firstStep.getFrom(), firstStep.getTo()
                )
                fstep.setRelativeDirection("Your Location")
                fstep.setDistance("0")
                newSteps.add(0, fstep)
            }
        }

        mView.setUpdatedRoute(duration, distanceText, newSteps, decodedPaths)
    }


    override fun loadLiveTransit() {
    }
}
