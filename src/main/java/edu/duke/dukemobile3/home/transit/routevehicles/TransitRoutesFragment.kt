/*
 * Shows a selectable list of transit routes and passes route and stop drawing on to the home map.
 * The presenter, injected through setPresenter, loads routes on a background coroutine during
 * onCreate and returns them through setTransitRoutes, which builds the adapter. Checkbox toggles
 * are written to the Room routes DAO. The Done and Reset buttons ask the presenter to act on the
 * stored selections and, when their callbacks report success, update the UI on the main thread.
 * Map callbacks go to the HomeFragment taken from the host HomeActivity in onCreateView.
 */
package edu.duke.dukemobile3.home.transit.routevehicles

import android.content.Context
import android.graphics.Typeface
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

import com.google.android.gms.maps.model.LatLng

import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import edu.duke.dukemobile3.data.transit.Route
import edu.duke.dukemobile3.data.transit.Stop
import edu.duke.dukemobile3.home.HomeActivity
import edu.duke.dukemobile3.home.HomeFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TransitRoutesFragment : Fragment(), TransitRoutesContract.View {

    private var openSansBold: Typeface? = null

    /**
     * Every coroutine launched from scope is a child of transitJob and runs on the main dispatcher
     * unless another one is given.
     */
    private val transitJob = Job()
    internal val scope = CoroutineScope(Main + transitJob)

    /**
     * Must be set through setPresenter before onCreate, otherwise the safe call there skips the
     * initial route load.
     */
    internal var transitRoutesPresenter: TransitRoutesContract.TransitRoutesPresenter? = null
    internal var mAdapter: TransitRoutesAdapter? = null
    private var homeFragment: HomeFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super<Fragment>.onCreate(savedInstanceState)
        if (arguments != null) {
        }
        // Loading runs on IO; results come back through setTransitRoutes, which switches to Main
        // itself.
        scope.launch(IO) {
            transitRoutesPresenter?.getAllTransitRoutes(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_transit_routes, container, false)
        // Requires the host activity to be HomeActivity; any other host throws ClassCastException
        // at this cast.
        val homeActivity : HomeActivity =  activity as HomeActivity
        homeFragment = homeActivity.homeFragment
        // Hands the presenter the map-owning fragment so it can draw routes and stops there.
        transitRoutesPresenter?.setParentFragment(homeFragment)

        // LOAD STYLING
        this.openSansBold = Typeface.createFromAsset(context?.assets, "fonts/OpenSans-Bold.ttf")
        view.findViewById<TextView>(R.id.routes_done_btn).typeface = openSansBold
        view.findViewById<TextView>(R.id.routes_title).typeface = openSansBold
        view.findViewById<TextView>(R.id.routes_reset_btn).typeface = openSansBold

        view.findViewById<TextView>(R.id.routes_done_btn).setOnClickListener {
            val progressBar = view.findViewById<ProgressBar>(R.id.route_selection_progressbar)
            progressBar.visibility = View.VISIBLE
            // The callback may arrive off the main thread, so the UI work is relaunched on Main;
            // the fragment is removed only when success is true.
            transitRoutesPresenter?.showAllSelectedTransitRoutesData(context) { success ->
                if (success) {
                    scope.launch(Main) {
                        view.findViewById<ProgressBar>(R.id.route_selection_progressbar).visibility = View.GONE
                        homeActivity.removeTransitRoutesFragment()
                    }
                }
            }
        }

        view.findViewById<TextView>(R.id.routes_reset_btn).setOnClickListener {
            transitRoutesPresenter?.deselectAllRouteSelections(context) { success ->
                if (success){
                    scope.launch(Main) {
                        // The presenter changed the selections in storage, so the whole list is
                        // redrawn from the adapter's data.
                        mAdapter?.notifyDataSetChanged()
                    }

                }

            }
        }

        val transitRoutesView = view.findViewById<RecyclerView>(R.id.transit_routes_results)
        transitRoutesView.layoutManager = LinearLayoutManager(context)
        return view
    }

    override fun setTransitRoutes(routes: java.util.ArrayList<Route>) {
        scope.launch(Main) {
            if (routes != null) {
                // The adapter calls this lambda on each checkbox change with the route and its new
                // checked state.
                mAdapter = TransitRoutesAdapter(routes, context) { transitRoute, isChecked ->
                    if (context != null) {
                        val dukemobileDB = DukeMobileRoomDatabase.getDatabase(context!!)
                        val routesDao = dukemobileDB.transitRoutesDao()
                        scope.launch(IO) {
                            // Sets the user interaction flag only for route id "4008330" and only
                            // while the flag is not yet true; the selection write below runs for
                            // every route.
                            if (transitRoute.user_interaction != true && transitRoute.route_id == "4008330"){
                                routesDao.updateRouteUserInteraction(true, transitRoute.route_id)
                            }
                            routesDao.updateRouteSelection(isChecked, transitRoute.route_id)
                        }
                    }
                }
                // view is null before onCreateView and after the view is destroyed; in that case
                // the adapter is built but not attached.
                val transitRoutesView = view?.findViewById<RecyclerView>(R.id.transit_routes_results)
                transitRoutesView?.adapter = mAdapter

            }
        }

    }

    override fun drawTransitRoute(decodedPaths: List<List<LatLng>>, routeId: String, color: String) {
        scope.launch(Main){
            // homeFragment is set only in onCreateView, so calls that arrive before it draw
            // nothing.
            homeFragment?.drawTransitPolyLine(decodedPaths, routeId, color)
        }

    }

    override fun plotTransitStops(transitStops: java.util.ArrayList<Stop>) {
        scope.launch(Main){
            homeFragment?.plotTransitStops(transitStops)
        }
    }


    override fun setPresenter(presenter: TransitRoutesContract.TransitRoutesPresenter) {
        transitRoutesPresenter = presenter
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        fun newInstance(): TransitRoutesFragment {
            val fragment = TransitRoutesFragment()
            val args = Bundle()
            // Attaches an empty argument bundle, so arguments is non-null in onCreate.
            fragment.arguments = args
            return fragment
        }
    }
}
