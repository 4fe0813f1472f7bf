/*
 * Runs the map screen: a Google map, a top list of paged search results and a draggable bottom
 * sheet whose child fragment is swapped between explore, search results, place, room, building,
 * stop-arrival and route views. It is the View side of a HomeContract.Presenter. The presenter
 * does lookups and keeps the marker, stop and polyline registries, then calls back into the
 * methods here to draw polygons, markers, routes and moving vehicles. The map arrives
 * asynchronously in onMapReady, which wires the click listeners and loads the initial data, so map
 * drawing is dropped until mMap is set. Presenter calls are skipped while mPresenter is null, and
 * the sheet behaviour is only built on its first state change.
 */
package edu.duke.dukemobile3.home

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory.newLatLng
import com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.data.kml.KmlPolygon

import edu.duke.dukemobile3.BaseActivity
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.SearchQuery
import edu.duke.dukemobile3.data.BuildingData
import edu.duke.dukemobile3.data.BuildingMetadata
import edu.duke.dukemobile3.data.UserLocation
import edu.duke.dukemobile3.data.mainmenu.MenuRow
import edu.duke.dukemobile3.feedback.FeedbackActivity
import edu.duke.dukemobile3.data.placefavoritesocations.PlaceFavoriteLocation
import edu.duke.dukemobile3.data.transit.RoutePolyline
import edu.duke.dukemobile3.data.transit.Stop
import edu.duke.dukemobile3.data.transit.Vehicle
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.BuildingInfoFragment
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.OnDirectionsButtonClickedListener
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.listcategory.BuildingListCategoryAdapter
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.placedetails.PlaceDetailsFragment
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.placedetails.PlaceDetailsPresenter
import edu.duke.dukemobile3.home.bottomsheet.exploreduke.ExploreDukeFragment
import edu.duke.dukemobile3.home.bottomsheet.exploreduke.ExploreDukePresenter
import edu.duke.dukemobile3.home.bottomsheet.roomdetail.RoomDetailFragment
import edu.duke.dukemobile3.home.generalsearch.AnchorSheetBehavior
import edu.duke.dukemobile3.home.generalsearch.GeneralSearchFragment
import edu.duke.dukemobile3.home.mainmenu.MenuAdapter
import edu.duke.dukemobile3.home.placesfavorites.PlacesFavoritesFragment
import edu.duke.dukemobile3.home.placesfavorites.PlacesFavoritesPresenter
import edu.duke.dukemobile3.home.routeinstructions.RouteContract
import edu.duke.dukemobile3.home.routeinstructions.RouteInstructionsFragment
import edu.duke.dukemobile3.home.routeinstructions.RoutePresenter
import edu.duke.dukemobile3.home.transit.stoparrivalestimates.StopArrivalEstimatesFragment
import edu.duke.dukemobile3.home.transit.stoparrivalestimates.TransitStopArrivalEstimatesPresenter
import edu.duke.dukemobile3.utils.RecyclerViewtemTouchHelper
import edu.duke.giving_to_duke.AppExecutors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Besides the View contract, it takes map readiness, taps on search results from SearchAdapter
 * (wired in onCreate) and direction requests from the detail sheets, which arrive in
 * getDirections.
 */
class HomeFragment : Fragment(),
    HomeContract.View, OnMapReadyCallback, OnSearchResultClickListener,
    OnDirectionsButtonClickedListener {
    private var caretContainer: LinearLayout? = null
    private var activeStopImage: ImageView? = null
    /**
     * Null until onMapReady. Map calls below are guarded, so markers, lines or camera moves asked
     * for before then are dropped.
     */
    var mMap: GoogleMap? = null
    private var searchEdit: EditText? = null
    /**
     * Assigned only through setPresenter. While it is null, the presenter steps throughout are
     * skipped.
     */
    internal var mPresenter: HomeContract.Presenter? = null
    private var mResultsContainer: RelativeLayout? = null
    private var mSearchView: SearchView? = null
    private var mSearchResults: RecyclerView? = null
    private var mAdapter: SearchAdapter? = null
    private var mBottomSheet: LinearLayout? = null
    private var mBottomSheetBehavior: AnchorSheetBehavior<LinearLayout>? = null
    private var mainMenuRecycleView: RecyclerView? = null
    private var menuAdapter: MenuAdapter? = null
    private var mainMenuRows: ArrayList<MenuRow>? = null
    private var mHeaderTitle: TextView? = null
    private var backButton: Button? = null
    /**
     * Set by onResultClicked and flipped back by the next onQueryTextChange, so that one text
     * change neither reopens the list nor starts a search.
     */
    private var resultClicked = false
    /**
     * Holds the last polygon that setSelectedPolygon highlighted.
     */
    private var selectedPolygon: Polygon? = null
    /**
     * Restored from the saved bundle under KEY_LOCATION in onCreate and replaced on each location
     * that getDeviceLocation receives. It is null when GPS is off, and updateLocationUI clears it
     * when permission is missing.
     */
    private var mLastKnownLocation: Location? = null
    /**
     * Serves as the starting camera target in goToDefaultLocation and as the centre point for the
     * radius distance in getDeviceLocation.
     */
    private val mDefaultLocation = LatLng(36.001661, -78.939783)
    private var touchHelper: ItemTouchHelper? = null
    private var menuButtonEmergencyAlertCounter: TextView? = null
    private var open_sans_bold: Typeface? = null
    /**
     * Name of the building last opened by showBuildingDetailFragment. navToBuildingDetails puts it
     * back in the header after a place detail is removed.
     */
    private var buildingName: String? = null
    private var progressBar: ProgressBar? = null
    private var mBottomSheetHeader: ConstraintLayout? = null
    private var mRoutePresenter: RoutePresenter? = null
    private var routeInstructionsFragment: RouteInstructionsFragment? = null
    /**
     * Replaced together with each StopArrivalEstimatesFragment in showTransitStopArrivalEstimates.
     * The sheet callbacks, the dismiss button and stop deselection reach the live estimates view
     * through it.
     */
    private var mTransitStopArrivalEstimatesPresenter: TransitStopArrivalEstimatesPresenter? = null
    /**
     * False until the first onResume. That first resume skips the reload because onMapReady
     * already asks the presenter for the initial data.
     */
    private var resumedBefore = false
    /**
     * Polylines drawn by drawPolyLine. removePolyLines takes each of them off the map.
     */
    private val routePolylines: ArrayList<Polyline> = ArrayList()
    /**
     * Recomputed on each location delivered to getDeviceLocation. getDirections refuses to route
     * when a location is known and this is false.
     */
    private var isUserInCampusRadius: Boolean = false
    private var routePolyline: Polyline? = null
    /**
     * Visible map bounds, refreshed on every camera idle. Until the first idle it is null, and
     * stops and vehicles then all count as out of view.
     */
    private var mapVisibleRegion: LatLngBounds? = null
    private var mExecutors: AppExecutors? = null

    //VARIABLES THAT HELP WITH THE SEARCH ADAPTER PAGINATION
    private var currentPage = PAGE_START
    /**
     * Set by setTotalNumPages. loadNextPage stops requesting more pages once currentPage reaches
     * this value.
     */
    private var totalPages = 1
    /**
     * Read and written by the scroll listener through isLastPage and setLastPage. A new query
     * resets it, and loadNextPage sets it once no pages remain.
     */
    private var isLastPageShown = false
    /**
     * True from a page request until setResults delivers that page's rows.
     */
    private var isPageLoading = false

    var handler = Handler()

    /**
     * Coroutines started from `scope` run on the main dispatcher unless a launch names another
     * one. All of them share this one Job, cancelled in onDestroy.
     */
    private val job = Job()
    val scope = CoroutineScope(job + Dispatchers.Main)

    /**
     * Restores the last location, reconnects presenters to child fragments that the
     * FragmentManager brought back, and asks HomeActivity for a presenter if it has none yet.
     * Presenter init and the cache directory setup run only if a presenter has been set by this
     * point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            mLastKnownLocation = savedInstanceState
                .getParcelable(KEY_LOCATION)
        }
        // A RouteInstructionsFragment found by its class-name tag gets a new RoutePresenter here,
        // in the same way that getDirections pairs new ones. An ExploreDukeFragment still in the
        // sheet container gets a new ExploreDukePresenter.
        routeInstructionsFragment =
            childFragmentManager.findFragmentByTag(
                RouteInstructionsFragment::class.java.simpleName
            ) as RouteInstructionsFragment?
        if (routeInstructionsFragment != null) {
            mRoutePresenter = RoutePresenter(routeInstructionsFragment as RouteContract.View)
        }
        var fragment =
            childFragmentManager.findFragmentById(R.id.bottomSheetFragContainer)
        if (fragment is ExploreDukeFragment) {
            ExploreDukePresenter(fragment)
        }
        // The cast requires the host to be HomeActivity. setHomePresenter(this) is asked for only
        // while the activity reports that no presenter has been set.
        val activity: HomeActivity = activity as HomeActivity
        if (!activity.hasPresenterBeenSet()) {
            activity.setHomePresenter(this)
        }
        if (mPresenter != null) {
            mPresenter!!.init()
        }
        if (context != null) {
            if (mPresenter != null) {
                mPresenter!!.setCachingDir(context!!.cacheDir)
            }
        }
        setHasOptionsMenu(true)
        // The search adapter exists before any view does. Taps on its rows come back to
        // onResultClicked.
        mAdapter = SearchAdapter()
        mAdapter?.setOnResultClickListener(this)

        mExecutors = AppExecutors.getInstance()
    }

    /**
     * Binds the views, wires the pagination and sheet callbacks, and requests the map. The main
     * menu list and the alert counter belong to the activity layout, so they are looked up on
     * activity rather than on the inflated view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The bold font comes from the app assets and is applied to the sheet header title below.
        open_sans_bold = Typeface.createFromAsset(if (context != null) context!!.assets else null,
            "fonts/OpenSans-Bold.ttf")
        val view: View = inflater.inflate(R.layout.fragment_home, container, false)
        caretContainer = view.findViewById<LinearLayout>(R.id.caret_container)
        activeStopImage = view.findViewById<ImageView>(R.id.active_stop_image)
        mainMenuRecycleView =
            if (activity != null) activity!!.findViewById(R.id.classic_menu_recycleview) else null
        if (mainMenuRecycleView != null) {
            mainMenuRecycleView?.setLayoutManager(LinearLayoutManager(context))
        }
        mHeaderTitle = view.findViewById(R.id.headerTitle)
        mBottomSheetHeader = view.findViewById(R.id.bottom_sheet_header_container)
        if (mHeaderTitle != null) {
            mHeaderTitle?.setTypeface(open_sans_bold)
        }
        // The alert counter starts hidden. setAlertBadges shows it once a positive count arrives.
        menuButtonEmergencyAlertCounter =
            if (activity != null) activity!!.findViewById<TextView>(R.id.tv_nav_drawer_count) else null
        if (menuButtonEmergencyAlertCounter != null) {
            menuButtonEmergencyAlertCounter?.setVisibility(View.GONE)
        }
        backButton = view.findViewById(R.id.back_btn)
        // The back button hides itself and asks the presenter to return to the building details,
        // passing the tag that PlaceDetailsFragment is added under.
        backButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (backButton != null) {
                    backButton?.setVisibility(View.GONE)
                }
                if (mPresenter != null) {
                    mPresenter!!.backToBuildingDetails(PlaceDetailsFragment::class.java.simpleName)
                }
            }
        })
        if (backButton != null) {
            backButton?.setVisibility(View.GONE)
        }
        mResultsContainer = view.findViewById(R.id.searchResultsContainer)
        val mLayoutManager = LinearLayoutManager(context)
        mSearchResults = view.findViewById(R.id.searchResults)
        if (mSearchResults != null) {
            mSearchResults!!.adapter = mAdapter
        }
        if (mSearchResults != null) {
            mSearchResults!!.layoutManager = mLayoutManager
        }
        // The pagination listener keeps no state of its own. Its loading and last-page flags are
        // the fragment's isPageLoading and isLastPageShown, and a request for more items goes to
        // loadNextPage.
        mSearchResults?.addOnScrollListener(object : PaginationScrollListener(mLayoutManager) {
            override fun setLoading(isLoading: Boolean) { isPageLoading = isLoading }

            override fun isLoading(): Boolean = isPageLoading

            override fun setLastPage(isLastPage: Boolean) { isLastPageShown = isLastPage }

            override fun isLastPage(): Boolean = isLastPageShown

            override fun loadMoreItems() {
                loadNextPage()
            }

            override fun showProgressBar() {
                if (progressBar != null)
                    progressBar!!.visibility = View.VISIBLE
            }
        })

        // The listener reads progressBar only when it runs, so assigning it after the listener is
        // registered still works.
        progressBar = view.findViewById(R.id.progressBar)

        (childFragmentManager
            .findFragmentById(R.id.map)
                as SupportMapFragment?)!!.getMapAsync(this)


        // This must be bound before the setBottomSheetState call below, which builds
        // mBottomSheetBehavior from this view.
        mBottomSheet = view.findViewById(R.id.bottom_sheet)

        // This first call creates mBottomSheetBehavior, so the callback block that follows finds
        // it non-null and registers.
        setBottomSheetState(BottomSheetBehavior.STATE_HIDDEN)

        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior!!.setAnchorSheetCallback(object : AnchorSheetBehavior.AnchorSheetCallback() {

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    bottomSheet.requestLayout()

                    val dragIcon = view.findViewById<ImageView>(R.id.drawer_puller_icon)

                    // The expanded state uses the collapse icon. Every other state uses the caret
                    // icon.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        dragIcon.setImageResource(R.drawable.drawer_collapse_icon)
                    } else  {
                        dragIcon.setImageResource(R.drawable.drawer_caret)
                    }

                    if (newState == BottomSheetBehavior.STATE_EXPANDED ||
                        newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_HALF_EXPANDED
                    ) {
                        mTransitStopArrivalEstimatesPresenter?.setTransitStopArrivalEstimatesSheetState(false)
                    }

                    // The hidden state is never left in place from a drag. The sheet is moved
                    // straight to the collapsed state.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    {
                        setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED)
                    }
                }

                // Any slide marks the arrival-estimates sheet as moving. A settle in the expanded,
                // collapsed, hidden or half-expanded state clears that mark again.
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    mTransitStopArrivalEstimatesPresenter?.setTransitStopArrivalEstimatesSheetState(
                        true)
                }
            })
        }

        // Dismiss collapses the sheet and then swaps the explore view back in, which half-expands
        // it again. It also closes the stop-arrival socket.
        view.findViewById<ImageButton>(R.id.dismissButton).setOnClickListener {
            setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED)
            showExploreBottomSheet()
            mTransitStopArrivalEstimatesPresenter?.closeArrivalEstimatesWebSocket()
        }
        // The menu rows are requested here. setupMainMenu and refreshMainMenu are the View methods
        // that take rows.
        if (context != null) {
            if (mPresenter != null) {
                mPresenter!!.getInitMainMenuRows(context!!)
            }
        }
        // This is a second lookup of the same bar. It stays visible until hideProgressBar,
        // setResults or a location-data callback hides it.
        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        return view
    }

    /**
     * Alert counts are requested only once the view exists, because setAlertBadges writes to the
     * counter bound in onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (context != null) {
            if (mPresenter != null) {
                mPresenter!!.getAlertCounts(context!!)
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Bus markers are taken off the map when the fragment stops. The empty lambda ignores the
     * completion.
     */
    override fun onStop() {
        super.onStop()
        if (mPresenter != null) {
            mPresenter!!.removeActiveBusRouteMarkers(context) {}
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()

        // On each resume after the first, the data is reloaded. The presenter call runs on the IO
        // dispatcher inside scope, so onDestroy cancels it if it is still pending.
        if (resumedBefore) {

            showProgressBar()

            scope.launch(Dispatchers.IO) {
                mPresenter?.getInitialData(context, mMap)
            }
        } else {
            resumedBefore = true
        }
    }

    /**
     * Builds a new MenuAdapter on each call and routes taps on its rows to the presenter. It then
     * reorders one row and attaches drag support through an ItemTouchHelper.
     */
    override fun setupMainMenu(mainMenu: ArrayList<MenuRow>) {
        mainMenuRows = mainMenu
        menuAdapter = null
        if (context != null) {
            menuAdapter = MenuAdapter(mainMenu, context!!, object : MenuAdapter.OnItemClickListener {
                override fun onItemClick(menuRow: MenuRow) {
                    val activityContext = context
                    if (activityContext != null && mPresenter != null) {
                        mPresenter!!.navToActivity(menuRow, activityContext)
                    }
                }
            })

            // The list must not be empty. If the last row has the title checked here, it moves to
            // position 1: with 8 rows, index 7 becomes index 1.
            val dukeUnitedIndex: Int = menuAdapter!!.itemCount - 1
            if (menuAdapter!!.menuitems[dukeUnitedIndex].title == "DUKE UNITED") {
                menuAdapter!!.onViewMoved(dukeUnitedIndex, 1)
            }
            if (mainMenuRecycleView != null) {
                mainMenuRecycleView!!.adapter = menuAdapter
            }
            if (context != null) {
                // The same ItemTouchHelper is handed to the adapter and attached to the menu list.
                val callback: ItemTouchHelper.Callback =
                    RecyclerViewtemTouchHelper(
                        context!!, menuAdapter!!
                    )
                touchHelper = ItemTouchHelper(callback)
                if (touchHelper != null && menuAdapter != null) {
                    menuAdapter!!.setTouchHelper(touchHelper!!)
                }
                if (touchHelper != null) {
                    touchHelper!!.attachToRecyclerView(mainMenuRecycleView)
                }
            }
        }
    }

    /**
     * Replaces the contents of mainMenuRows in place and redraws the list. Before setupMainMenu
     * has set the list, only the adapter notify step can run.
     */
    override fun refreshMainMenu(mainMenu: ArrayList<MenuRow>) {
        if (mainMenuRows != null) {
            mainMenuRows!!.clear()
        }
        if (mainMenuRows != null) {
            mainMenuRows!!.addAll(mainMenu)
        }
        if (menuAdapter != null) {
            menuAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Inflates the search action and sets up its SearchView. A missing action view raises
     * NullPointerException with a cast-style message.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_home, menu)
        val item: MenuItem? = menu.findItem(R.id.menu_search)
        val itemView: View? = item?.getActionView()
        if (itemView == null) {
            throw NullPointerException("null cannot be cast to non-null " +
                    "type androidx.appcompat.widget.SearchView")
        }
        mSearchView = itemView as SearchView
        if (mSearchView != null) {
            mSearchView!!.setIconifiedByDefault(false)
        }
        if (mSearchView != null) {
            mSearchView!!.setBackgroundColor(Color.argb(50, 255, 255, 255))
        }
        if (mSearchView != null) {
            mSearchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Submitting closes the top list and clears focus. A query that is blank after
                // trimming, such as three spaces, starts no general search. Returning false leaves
                // the SearchView's own submit handling in place.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    showMainSearchList(false)
                    if (mSearchView != null) {
                        mSearchView!!.clearFocus()
                    }
                    val queryLength: Int = query?.trim { it <= ' ' }?.length ?: 0
                    if (queryLength > 0) {
                        if (mPresenter != null) {
                            mPresenter!!.submitGeneralSearch(
                                query ?: "",
                                context!!
                            ) {}
                        }
                    }
                    return false
                }

                // Each change that does not follow a result click resets paging to page 1 and
                // searches the full text, and the results come back through setResults. For
                // example, typing "ab" shows the list and calls search("ab", 2, ...). Empty text
                // hides the list and toggles the keyboard.
                override fun onQueryTextChange(newText: String): Boolean {


                    if (newText.isNotEmpty() && !resultClicked) {
                        showMainSearchList(true)
                    } else {
                        showMainSearchList(false)
                        hideSoftKeyboard(true)
                    }

                    if (!resultClicked) {
                        currentPage = 1
                        isLastPageShown = false

                        if (mPresenter != null) {
                            mPresenter!!.search(newText, newText.length, context!!) {}
                        }
                        return true
                    } else {
                        // This consumes the one change that follows a result click and arms normal
                        // searching again.
                        resultClicked = !resultClicked
                    }
                    return false
                }
            })
        }
        // transparent background for the search view's inline edit text
        searchEdit = if (mSearchView != null)
            mSearchView!!.findViewById(R.id.search_src_text) as EditText? else null
        if (searchEdit != null) {
            searchEdit!!.setBackgroundColor(0)
        }
        if (searchEdit != null) {
            // Tapping the field reopens the list only when it holds at least two characters, so
            // "ab" reopens it and "a" does not.
            searchEdit!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val searchLength: Int =
                        if (searchEdit != null && searchEdit!!.text != null
                        ) searchEdit!!.text.length else 0
                    if (searchLength > 1) {
                        showMainSearchList(true)
                    }
                }
            })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The feedback menu item opens FeedbackActivity. Every other item goes to the default
        // handling.
        if (item.itemId == R.id.menu_feedback) {
            startActivity(Intent(context, FeedbackActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Leaving the view sets the host activity back to full-sensor rotation.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (activity != null) {
            activity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The coroutines still pending on scope are cancelled with the fragment.
        job.cancel()
    }

    override fun setPresenter(presenter: HomeContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * The work runs on the UI thread. Page 1 replaces the adapter data and later pages are
     * appended, so the list grows as loadNextPage advances currentPage. Clearing isPageLoading
     * lets the scroll listener ask for the next page.
     */
    override fun setResults(results: ArrayList<String>) {
        if (activity != null) {
            if (getActivity() != null) {
                activity!!.runOnUiThread {
                    if (progressBar != null)
                        progressBar!!.visibility = View.GONE
                    isPageLoading = false
                    if (currentPage == 1) {
                        mAdapter?.data = results
                    } else {
                        mAdapter?.addData(results)
                    }

                    // While the sheet is hidden, results go only to the top list. Otherwise
                    // they also feed the general search fragment and the map.
                    if (mBottomSheetBehavior == null ||
                        mBottomSheetBehavior!!.state != BottomSheetBehavior.STATE_HIDDEN
                    ) {
                        val searchFragment =
                            getGeneralSearchFragment(GeneralSearchFragment::class.java.simpleName)
                        searchFragment?.onGeneralSearch(results)
                        if (mPresenter != null) {
                            mPresenter!!.showMultipleEntities(results)
                        }
                    }
                }
            }
        }
    }

    override fun setTotalNumPages(pages: Int?) {
        // A null count becomes 0, so loadNextPage requests nothing and marks the list as fully
        // shown on its first call.
        totalPages = pages?.toInt() ?: 0
    }

    override fun showProgressBar() {
        if (progressBar != null)
            progressBar!!.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        // The launch switches to the main dispatcher, so this can be called from a background
        // coroutine such as the IO one started in onResume.
        scope.launch(Dispatchers.Main) {
            if (progressBar != null)
                progressBar!!.visibility = View.GONE
        }
    }

    /**
     * Also asks for fresh menu rows. A positive count is written into the badge, so 3 shows "3".
     * Zero or less hides the badge.
     */
    override fun setAlertBadges(emergencyAlertsCount: Int) {
        if (context != null) {
            if (mPresenter != null) {
                mPresenter!!.getRefreshMainMenuRows(context!!)
            }
        }
        if (emergencyAlertsCount > 0) {
            if (menuButtonEmergencyAlertCounter != null) {
                menuButtonEmergencyAlertCounter!!.text = Integer.toString(emergencyAlertsCount)
            }
            if (menuButtonEmergencyAlertCounter != null) {
                menuButtonEmergencyAlertCounter!!.visibility = View.VISIBLE
            }
        } else {
            if (menuButtonEmergencyAlertCounter != null) {
                menuButtonEmergencyAlertCounter!!.visibility = View.GONE
            }
        }
    }

    /**
     * Writes the building name into the search field, centres the camera on the building's
     * centroid and lets the presenter highlight the building's polygons.
     */
    override fun showBuilding(buildingData: BuildingData) {
        if (searchEdit != null) {
            searchEdit!!.setText(buildingData.metadata.name)
        }
        clearSearchFocus()
        if (mMap != null) {
            mMap!!.moveCamera(newLatLng(buildingData.metadata.centroid))
        }
        if (mPresenter != null) {
            mPresenter!!.showSelectedEntity(buildingData.polygons)
        }
    }

    /**
     * Adds the transit routes screen through the activity and asks the presenter to clear the
     * routes currently drawn.
     */
    override fun showTransitRoutes() {
        val activity: HomeActivity = this.activity as HomeActivity
        activity.addTransitRoutesFragment()
        if (mPresenter != null) {
            mPresenter!!.clearAllTransitRoutes(context)
        }
    }

    fun refreshExploreTransitRouteButton() {
        val frag =
            childFragmentManager.findFragmentById(R.id.bottomSheetFragContainer)
        // Acts only when the sheet currently holds the explore fragment.
        if (frag is ExploreDukeFragment) {
            frag.setRouteFavoritesIcon()
        }
    }

    /**
     * Fills the sheet with a new favorites picker for the category, paired with its own presenter.
     * The header text is picked per category, and a category not listed gets an empty title.
     */
    fun showPlacesFavoritesSelection(category: String) {
        setBottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
        var placesFavoritesFragment: PlacesFavoritesFragment = PlacesFavoritesFragment.newInstance()
        placesFavoritesFragment.category = category
        PlacesFavoritesPresenter(placesFavoritesFragment)

        childFragmentManager.beginTransaction().replace(
            R.id.bottomSheetFragContainer, placesFavoritesFragment,
            PlacesFavoritesFragment::class.java.simpleName
        ).commit()

        if (mBottomSheetHeader != null) {
            mBottomSheetHeader!!.visibility = View.VISIBLE
        }

        if (mHeaderTitle != null) {
            mHeaderTitle!!.text = when (category) {
                "Dining" -> "Select Favorite Food"
                "The Link" -> "Select Favorite Link"
                "Duke Stores" -> "Select Favorite Duke Store"
                "Duke Gardens" -> "Duke Gardens"
                "DukeCard" -> "Select Favorite DukeCard"
                "Lactation room" -> "Select Favorite Lactation Room"
                else -> ""
            }
        }

        activeStopImage?.visibility = View.GONE

        if (caretContainer != null) {
            caretContainer!!.setBackgroundResource(R.drawable.bottom_sheet_white_layout)
        }
    }

    override fun showFavoritePlace(placeFavoriteLocation: PlaceFavoriteLocation) {
        val open: Boolean = placeFavoriteLocation.open_now
        val location_id: String = placeFavoriteLocation.location_id

        var resId = -1

        // The favorite's type picks the icon lookup. A type other than the two handled here, or a
        // missing presenter, keeps resId at -1, which setFavoritePlaceMarker reads as keeping the
        // default marker icon.
        when (placeFavoriteLocation.type) {
            "Places" -> {
                resId = mPresenter?.getPlaceImageId(placeFavoriteLocation.category, open) ?: -1
            }

            "Rooms" -> {
                resId = mPresenter?.getRoomImageId(placeFavoriteLocation.category) ?: -1
            }
        }

        // The coordinate string is split with the presenter's delimiter pattern and trailing empty
        // parts are dropped. The first part is the latitude and the second the longitude, so at
        // least two parts are needed.
        val coordinateRe: Regex = HomePresenter.COMMA_DELIMETER.toRegex()
        val coordinates: List<String> = coordinateRe.split(
            placeFavoriteLocation.coordinates, 0).dropLastWhile { it.isEmpty() }

        if (coordinates != null) {
            val lat: Double = coordinates[0].toDouble()
            val lng: Double = coordinates[1].toDouble()
            setFavoritePlaceMarker(LatLng(lat, lng), location_id, resId)
        }
    }

    /**
     * A favorite marker carries the location id as its title and "favorite" as its snippet. The
     * marker click listener dispatches on that snippet, and favoritePlaceClicked reads the id back
     * from the title. The marker is registered with the presenter and the camera zooms to
     * DEFAULT_ZOOM, which is 15.
     */
    private fun setFavoritePlaceMarker(latLng: LatLng?, locationId: String?, icon: Int): Marker? {
        var marker: Marker? = null
        if (latLng != null) {
            marker = mMap?.addMarker(MarkerOptions().position(latLng))

            if (icon != -1 && marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(icon))
            }

            marker?.let { it.title = locationId }
            marker?.let { it.snippet = "favorite" }

            if (marker != null) {
                mPresenter?.addFavoritePlaceMarker(marker)
            }

            mMap?.animateCamera(newLatLngZoom(latLng, DEFAULT_ZOOM.toFloat()))
        }
        return marker
    }

    /**
     * Reuses the explore fragment already in the container or builds a new one with its presenter,
     * then restores the blue caret style with no header. commitAllowingStateLoss lets the swap go
     * through even after the fragment state has been saved, as can happen when a coroutine calls
     * this late.
     */
    override fun showExploreBottomSheet() {
        setBottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
        var exploreDukeFragment: ExploreDukeFragment? = null
        try {
            val frag =
                childFragmentManager.findFragmentById(R.id.bottomSheetFragContainer)
            exploreDukeFragment = if (frag is ExploreDukeFragment) frag else null
            if (exploreDukeFragment == null) {
                exploreDukeFragment = ExploreDukeFragment.newInstance()
                ExploreDukePresenter(exploreDukeFragment)
            }
            childFragmentManager.beginTransaction().replace(
                R.id.bottomSheetFragContainer, exploreDukeFragment,
                ExploreDukeFragment::class.java.simpleName
            ).commitAllowingStateLoss()

            if (mBottomSheetHeader != null) {
                mBottomSheetHeader!!.visibility = View.GONE
            }
            if (caretContainer != null) {
                caretContainer!!.setBackgroundResource(R.drawable.bottom_sheet_blue_layout)
            }
            activeStopImage?.visibility = View.GONE

        } catch (e: IllegalAccessError) {
            Log.d("IllegalAccessError", e.toString())
        }
    }

    /**
     * A new estimates fragment and presenter are made for each stop. The stop lookup only supplies
     * the header name, so a stop the presenter does not know leaves the header blank.
     */
    override fun showTransitStopArrivalEstimates(stopId: String) {
        setBottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
        var selectedStop: Stop? = mPresenter?.getSelectedStop(stopId)

        val stopArrivalEstimatesFragment: StopArrivalEstimatesFragment = StopArrivalEstimatesFragment.newInstance()
        mTransitStopArrivalEstimatesPresenter =
            TransitStopArrivalEstimatesPresenter(stopArrivalEstimatesFragment)

        stopArrivalEstimatesFragment.stopId = stopId

        childFragmentManager.beginTransaction().replace(R.id.bottomSheetFragContainer,
            stopArrivalEstimatesFragment,
            StopArrivalEstimatesFragment::class.java.simpleName).commit()

        if (mHeaderTitle != null) {
            mHeaderTitle!!.text = selectedStop?.name
        }

        activeStopImage?.visibility = View.VISIBLE

        if (mBottomSheetHeader != null) {
            mBottomSheetHeader!!.visibility = View.VISIBLE
        }
        if (caretContainer != null) {
            caretContainer!!.setBackgroundResource(R.drawable.bottom_sheet_white_layout)
        }
    }

    /**
     * Clears the map, moves to the point and drops a marker with the room category's icon, or -1
     * for the default icon, before opening the room detail sheet.
     */
    override fun showRoom(
        name: String,
        desc: String,
        roomNum: String,
        category: String,
        point: LatLng
    ) {
        if (searchEdit != null) {
            searchEdit!!.setText(name)
        }
        clearSearchFocus()
        if (mPresenter != null) {
            mPresenter!!.clearMap()
        }
        if (mMap != null) {
            mMap!!.moveCamera(newLatLng(point))
        }
        var resId: Int? = mPresenter?.getRoomImageId(category)
        setMarker(point, name, resId ?: -1)
        showRoomDetailFragment(name, desc, roomNum, point)
    }

    /**
     * Same flow as showRoom, but with the place icon, which depends on whether the place is open.
     * The place details replace the sheet content with no back button.
     */
    override fun showPlace(
        name: String, id: String, address: String?, category: String,
        open: Boolean, point: LatLng
    ) {
        if (searchEdit != null) {
            searchEdit!!.setText(name)
        }
        clearSearchFocus()
        if (mPresenter != null) {
            mPresenter!!.clearMap()
        }
        val resId: Int? = mPresenter?.getPlaceImageId(category, open)
        if (mMap != null) {
            mMap!!.moveCamera(newLatLng(point))
        }
        setMarker(point, name, resId ?: -1)

        showPlaceDetailsFrag(PlaceDetailsFragment::class.java.simpleName, name, id, address ?: "", point, false)
    }

    /**
     * Hides the keyboard for the search view's window and drops focus from both the field and the
     * SearchView. It then hides the top list, which also clears the map.
     */
    private fun clearSearchFocus() {
        hideSoftKeyboard(false)
        if (searchEdit != null) {
            searchEdit!!.clearFocus()
        }
        if (mSearchView != null) {
            mSearchView!!.clearFocus()
        }
        showMainSearchList(false)
    }

    /**
     * Returns the previous stop to the unselected flag and the default icon, then closes the
     * socket held by the estimates presenter. With no previous stop, the marker lookup runs with
     * an empty id.
     */
    private fun deselectPrevSelectedStop() {
        var prevSelectedStop: Stop? = mPresenter?.getPrevSelectedStop()
        prevSelectedStop?.isSelected = false
        var stopMarker: Marker? = mPresenter?.getStopMarker(prevSelectedStop?.stopId ?: "")
        stopMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bus_stop_default))
        mTransitStopArrivalEstimatesPresenter?.closeArrivalEstimatesWebSocket()
    }

    /**
     * Applies the raw map style, sets the click listeners, moves to the default view and asks the
     * presenter for the initial data. The camera idle listener keeps mapVisibleRegion and the stop
     * markers in step with what is on screen.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        if (context != null) {
            mMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                context!!,
                R.raw.google_maps_style_json))
        }

        mMap?.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                if (mSearchView != null) {
                    mSearchView!!.clearFocus()
                }
            }
        })

        // Markers are told apart by their snippet: "favorite" and "stop" have their own handlers,
        // and anything else goes through markerClicked. Returning true consumes the click, so the
        // map does not run its default marker behaviour.
        mMap?.setOnMarkerClickListener { marker ->
            if (mSearchView != null) {
                mSearchView!!.clearFocus()
            }

            when (marker?.snippet) {
                "favorite" -> {
                    favoritePlaceClicked(marker)
                    return@setOnMarkerClickListener true
                }
                "stop" -> {
                    stopClicked(marker)
                    return@setOnMarkerClickListener true
                }
            }

            markerClicked(marker)

            true
        }

        // Map gestures are enabled once the map has finished loading.
        mMap?.setOnMapLoadedCallback {
            mMap?.uiSettings?.setAllGesturesEnabled(true)
        }

        mMap?.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
            override fun onMarkerDragStart(marker: Marker) {
            }

            override fun onMarkerDrag(marker: Marker) {}
            override fun onMarkerDragEnd(marker: Marker) {
                mMap?.animateCamera(newLatLng(marker.position))
            }
        })
        // The camera goes to the default view first, and then the presenter loads the initial
        // data. onResume repeats the data load on later resumes.
        goToDefaultLocation()

        mPresenter?.getInitialData(context, mMap)
        // Tapping a building polygon selects it, hides the top list, half-expands the sheet and
        // logs the building name. The name logged is empty when the tag has no metadata.
        mMap?.setOnPolygonClickListener(object : GoogleMap.OnPolygonClickListener {
            override fun onPolygonClick(polygon: Polygon) {
                if (mPresenter != null) {
                    mPresenter!!.showSelectedEntity(polygon)
                }
                if (mResultsContainer != null) {
                    mResultsContainer!!.visibility = View.GONE
                }

                setBottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
                if (mSearchView != null) {
                    mSearchView!!.clearFocus()
                }

                val activityContext: Context? = context
                if (activityContext != null) {
                    val meta = polygon.tag as BuildingMetadata?

                    if (mPresenter != null) {
                        mPresenter!!.logAnalytics(
                            activityContext,
                            if (meta == null || meta.name == null)  "" else meta.name,
                            "Building"
                        )
                    }
                }
            }
        })

        // Each idle after a pan or zoom recomputes which stops of the selected routes are inside
        // the new bounds.
        mMap?.setOnCameraIdleListener {
            mapVisibleRegion = mMap?.projection?.visibleRegion?.latLngBounds
            refreshTransitStops(mPresenter?.getAllSelectedRouteStops())
        }
    }

    /**
     * The previous stop is deselected first, so only one stop shows the selected icon. The tapped
     * stop is then marked and its arrival estimates open.
     */
    private fun stopClicked(marker: Marker) {
        deselectPrevSelectedStop()

        // Stop markers are tagged with Pair(stopId, routeId) in refreshTransitStops, and the id is
        // read back from there.
        var stopId: String? =
            ((marker.tag as? Pair<*, *>)?.first as String?)

        // A missing id in the tag becomes a lookup with an empty id. The estimates open only when
        // an id was found.
        val stop: Stop? = mPresenter?.getSelectedStop(stopId ?: "")
        stop?.isSelected = true

        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bus_stop_selected))

        if (stopId != null) {
            showTransitStopArrivalEstimates(stopId)
        }

        val activityContext: Context? = context
        val name = stop?.name

        if (activityContext != null && mPresenter != null) {
            mPresenter!!.logAnalytics(activityContext, name ?: "", "Stop")
        }
    }

    /**
     * Looks up the favorite by the id stored in the marker title. The callback returns early when
     * the record or its coordinates are null. Otherwise it opens the matching detail view and logs
     * the name under "Fav".
     */
    private fun favoritePlaceClicked(marker: Marker) {
        val locationId = marker.title
        mPresenter?.getFavoritePlaceLocation(locationId, context) {

            val coordinateRe: Regex = HomePresenter.COMMA_DELIMETER.toRegex()
            val coordinates: List<String> = coordinateRe.split(
                it?.coordinates ?: return@getFavoritePlaceLocation, 0).dropLastWhile { it.isEmpty() }

            if (coordinates != null) {
                var point = LatLng(coordinates[0].toDouble(), coordinates[1].toDouble())

                this.locationMarkerClicked(it, point)

                val activityContext = context
                if (activityContext != null && mPresenter != null) {
                    mPresenter!!.logAnalytics(activityContext, it?.name ?: "", "Fav")
                }
            }
        }
    }

    /**
     * The presenter maps the marker to its data. A search record becomes a PlaceFavoriteLocation
     * and opens at its coordinates. Building data opens the detail sheet for its first polygon.
     * Any other data does nothing.
     */
    private fun markerClicked(marker: Marker) {
        val markerData: Any? = mPresenter?.getMarkerData(marker)

        val record: SearchQuery.Record? = markerData as? SearchQuery.Record

        if (record != null) {
            val placeFavLoc: PlaceFavoriteLocation? =
                mPresenter?.mapQueryRecord(record, false, context)

            val coordinatesRecord: String? = record.coordinates()
            val coordinateRe: Regex = HomePresenter.COMMA_DELIMETER.toRegex()
            // A null coordinate string skips opening the detail view but still logs the click.
            val coordinates: List<String>? = coordinatesRecord?.let {
                coordinateRe.split(it, 0).dropLastWhile { part -> part.isEmpty() }
            }

            if (coordinates != null) {
                val point: LatLng =
                    LatLng(coordinates[0].toDouble(), coordinates[1].toDouble())
                this.locationMarkerClicked(placeFavLoc, point)
            }

            val activityContext: Context? = context

            if (activityContext != null && mPresenter != null) {
                val name = if (placeFavLoc == null || placeFavLoc.name == null) "" else placeFavLoc.name
                mPresenter!!.logAnalytics(activityContext, name, "Fav")

            }
        } else {
            val bldgData: BuildingData? = markerData as? BuildingData

            if (bldgData != null) {
                showBuildingDetailFragment(bldgData.polygons[0])
            }
        }
    }

    /**
     * Dispatches on the location type. Places open details with no back button, rooms open the
     * room sheet, and buildings open only if the presenter finds a polygon for the id. A null
     * location or a type not listed opens nothing.
     */
    private fun locationMarkerClicked(loc: PlaceFavoriteLocation?, point: LatLng) {
        when (loc?.type) {
            "Places" -> {

                this.showPlaceDetailsFrag(PlaceDetailsFragment::class.java.simpleName, loc.name, loc.location_id, loc.address,
                    point, false)
            }

            "Rooms" -> {
                this.showRoomDetailFragment(loc.name, loc.description, loc.room_number, point)
            }

            "Buildings" -> {
                mPresenter?.getBuildingPolygon(loc.location_id)?.let { showBuildingDetailFragment(it) }
            }
        }
    }


    /**
     * Hides the list, sets resultClicked so that the next query text change does not search again,
     * and passes the chosen result to the presenter.
     */
    override fun onResultClicked(result: String) {
        showMainSearchList(false)
        resultClicked = true
        if (mPresenter != null) {
            mPresenter!!.resultClicked(result)
        }
    }

    /**
     * Asks the activity for GPS and location permission, then waits for one location from
     * getDeviceLocation before building the route sheet. A polygon destination is replaced by its
     * centre point and a LatLng is used as it is. Any other value leaves only the start point in
     * the list.
     */
    override fun getDirections(destination: Any?) {
        val activity: HomeActivity = this.activity as HomeActivity


        activity.resetLocationPermissionHasBeenAsked()
        activity.turnOnGps()
        activity.invokeLocationAction { getDeviceLocation {
            // The checks below run once the observer has delivered a location, which updates
            // mLastKnownLocation and isUserInCampusRadius first.

            if (mLastKnownLocation != null && !isUserInCampusRadius) {
                Toast.makeText(
                    context,
                    "You must be within 10 miles of campus to get directions",
                    Toast.LENGTH_LONG
                ).show()
                return@getDeviceLocation
            } else if (activity.isGPSOn() && activity.hasLocationPermission()
                && mLastKnownLocation != null
            ) {
                // This branch is reached only with GPS on, permission granted and a known
                // location. If any of these is missing, the callback ends without a message.
                val currentLatLng: LatLng =
                    LatLng(mLastKnownLocation!!.latitude, mLastKnownLocation!!.longitude)
                var dest: LatLng? = null
                if (destination is Polygon) {
                    dest = if (mPresenter != null) mPresenter!!.getPolygonCenterPoint(destination.points as ArrayList<LatLng>) else null
                } else if (destination is LatLng) {
                    dest = destination
                }
                // Index 0 holds the user's position and index 1 holds the destination when there
                // is one. RouteInstructionsFragment receives this list.
                val latLngList: ArrayList<LatLng> =
                    ArrayList<LatLng>()
                latLngList.add(0, currentLatLng)
                if (dest != null) {
                    latLngList.add(1, dest)
                }
                // Each request gets a new fragment and RoutePresenter, and the old pair is
                // dropped. The new fragment replaces whatever the sheet held.
                routeInstructionsFragment = null
                mRoutePresenter = null
                routeInstructionsFragment = RouteInstructionsFragment.newInstance(latLngList)

                this.mRoutePresenter =
                    RoutePresenter(this.routeInstructionsFragment as RouteContract.View)
                if (backButton != null) {
                    backButton!!.visibility = View.GONE
                }

                if (routeInstructionsFragment != null) {
                    if (caretContainer != null) {
                        caretContainer!!.setBackgroundResource(R.drawable.bottom_sheet_white_layout)
                    }


                    childFragmentManager.beginTransaction().replace(
                        R.id.bottomSheetFragContainer, routeInstructionsFragment as Fragment,
                        RouteInstructionsFragment::class.java.simpleName
                    ).commit()
                }
            }

        } }
    }

    /**
     * Works like setFavoritePlaceMarker, but it shows the info window and registers the marker
     * through addMarker. With a null point no marker is made and null is returned.
     */
    override fun setMarker(latLng: LatLng?, name: String, icon: Int): Marker? {
        var marker: Marker? = null
        if (latLng != null) {
            marker = mMap?.addMarker(MarkerOptions().position(latLng))

            if (icon != -1 && marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(icon))
            }

            marker?.showInfoWindow()
            if (marker != null) {
                mPresenter?.addMarker(marker)
            }

            mMap?.animateCamera(newLatLngZoom(latLng, DEFAULT_ZOOM.toFloat()))
        }
        return marker
    }

    override fun removeMarker(marker : Marker) {
        marker.remove()
    }

    /**
     * Reuses the search fragment under the tag or makes a new one and puts it in the sheet. The
     * progress bar stays shown until setResults hides it, and the header reads "Search Results".
     */
    override fun showGeneralSearchFrag(tag: String) {
        if (progressBar != null)
            progressBar!!.visibility = View.VISIBLE
        val generalSearchFragment = getGeneralSearchFragment(tag)
        if (generalSearchFragment != null) {
            childFragmentManager.beginTransaction().replace(
                R.id.bottomSheetFragContainer, generalSearchFragment,
                tag
            ).commit()
        }

        if (mHeaderTitle != null) {
            mHeaderTitle!!.text = "Search Results"
        }
        if (caretContainer != null) {
            caretContainer!!.setBackgroundResource(R.drawable.bottom_sheet_white_layout)
        }
        if (mBottomSheetHeader != null) {
            mBottomSheetHeader!!.visibility = View.VISIBLE
        }
        activeStopImage?.visibility = View.GONE
    }

    /**
     * Removes the place details fragment found by tag. This uncovers the building view when the
     * details were added over it, and the building name saved by showBuildingDetailFragment goes
     * back into the header. The tag must name a PlaceDetailsFragment that is present, or the cast
     * fails.
     */
    override fun navToBuildingDetails(tag: String) {
        val buildingInfo: PlaceDetailsFragment =
            childFragmentManager.findFragmentByTag(tag) as PlaceDetailsFragment

        childFragmentManager.beginTransaction().remove(buildingInfo).commit()

        if (backButton != null) {
            backButton!!.visibility = View.GONE
        }
        if (mHeaderTitle != null) {
            mHeaderTitle!!.text = if (buildingName != null) buildingName else ""
        }
        activeStopImage?.visibility = View.GONE
        if (caretContainer != null) {
            caretContainer!!.setBackgroundResource(R.drawable.bottom_sheet_white_layout)
        }
    }

    /**
     * A fragment already under the PlaceDetailsFragment tag is detached and reattached, so it
     * rebuilds its view with the new query info. Otherwise showBackBtn decides. An add keeps the
     * current sheet content beneath, which navToBuildingDetails can return to. A replace discards
     * that content.
     */
    override fun showPlaceDetailsFrag(tag: String, placeName: String, placeId : String, address: String, destination: LatLng, showBackBtn: Boolean) {
        val placeInfo: PlaceDetailsFragment = getPlaceDetailsFragment(tag)
        PlaceDetailsPresenter(placeInfo)
        placeInfo.setPlaceQueryInfo(placeId, address, destination)

        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        if (childFragmentManager.findFragmentByTag(PlaceDetailsFragment::class.java.simpleName) != null) {
            transaction.detach(placeInfo).attach(placeInfo).commit()
        } else {
            if (showBackBtn) {
                transaction.add(
                    R.id.bottomSheetFragContainer, placeInfo,
                    PlaceDetailsFragment::class.java.simpleName
                ).commit()
            } else {
                transaction.replace(
                    R.id.bottomSheetFragContainer, placeInfo,
                    PlaceDetailsFragment::class.java.simpleName
                ).commit()
            }
        }

        mHeaderTitle?.text = placeName
        mHeaderTitle?.setTextColor(Color.parseColor("#001A57"))
        backButton?.visibility = if (showBackBtn) View.VISIBLE else View.GONE
        setBottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
        mBottomSheetHeader?.visibility = View.VISIBLE
        activeStopImage?.visibility = View.GONE
        caretContainer?.setBackgroundResource(R.drawable.bottom_sheet_white_layout)

        hideSoftKeyboard(true)
    }

    /**
     * With a map present, the explore sheet is shown on the main dispatcher and the progress bar
     * is hidden. The failure path below does the same without the map check.
     */
    override fun onLocationDataLoaded() {
        if (mMap != null) {
            scope.launch(Dispatchers.Main) {
                showExploreBottomSheet()
            }
            hideProgressBar()
        }
    }

    override fun onLocationDataFailure() {
        scope.launch(Dispatchers.Main) {
            showExploreBottomSheet()
            hideProgressBar()
        }
    }

    override fun panCamera(latLng: LatLng?, zoomLevel : Int) {
        // A null point leaves the camera where it is.
        if (latLng != null)
            mMap?.animateCamera(newLatLngZoom(latLng, zoomLevel.toFloat()))
    }

    /**
     * Turns the map's my-location layer and button on when permission is held and off when it is
     * not. Losing permission also forgets mLastKnownLocation. Enabling the layer without
     * permission throws SecurityException, which is logged.
     */
    private fun updateLocationUI() {
        if (mMap == null) {
            return
        }
        try {
            if ((activity as HomeActivity).hasLocationPermission()) {
                mMap?.isMyLocationEnabled = true
                mMap?.uiSettings?.isMyLocationButtonEnabled = true
            } else {
                mMap?.isMyLocationEnabled = false
                mMap?.uiSettings?.isMyLocationButtonEnabled = false
                mLastKnownLocation = null
            }
        } catch (e: SecurityException) {
            Log.e("Exception: %s", e.message)
        }
    }

    /**
     * Observes the activity's location LiveData with this fragment as the lifecycle owner, so no
     * update is delivered while the fragment is not started.
     */
    private fun getDeviceLocation(completionHandler : (Boolean) -> Unit) {
        val activity: HomeActivity = this.activity as HomeActivity

        val locationViewModel = activity.locationViewModel
        locationViewModel.getLocationData().observe(this, object : Observer<UserLocation> {
            override fun onChanged(userLocation: UserLocation) {
                // The location is only kept while GPS is on. The radius check below still uses
                // the update. Only the first update is taken: the observer then removes itself
                // and calls completionHandler.
                mLastKnownLocation = if (activity.isGPSOn()) userLocation.location else null
                // distanceBetween writes the metres between the default point and the user into
                // distance[0]. So 12,000 m sets isUserInCampusRadius to true, and 20,000 m sets it
                // to false.
                var distance = FloatArray(1)
                Location.distanceBetween(
                    mDefaultLocation.latitude, mDefaultLocation.longitude,
                    userLocation.location.latitude, userLocation.location.longitude, distance
                )
                isUserInCampusRadius = distance.get(0) < 17000
                locationViewModel.getLocationData().removeObserver(this)
                completionHandler(true)
            }
        })
    }

    /**
     * Starts the camera at mDefaultLocation with zoom 15 and asks for GPS. The my-location layer
     * is enabled only if permission is held when the location action runs.
     */
    private fun goToDefaultLocation() {
        mMap?.moveCamera(newLatLngZoom(mDefaultLocation, DEFAULT_ZOOM.toFloat()))
        val activity: HomeActivity = this.activity as HomeActivity
        activity.turnOnGps()
        activity.invokeLocationAction {
            if (activity.hasLocationPermission()) {
                updateLocationUI()
            }
        }
    }

    /**
     * Builds clickable options with a black outline from the KML outer ring and adds each inner
     * ring as a hole. Without a colour, the fill stays at the PolygonOptions default.
     */
    override fun createPolygon(polygon : KmlPolygon, bldgColor : Int?): PolygonOptions {
        val polygonOpt = PolygonOptions()
        polygonOpt.addAll(polygon.outerBoundaryCoordinates)
            .clickable(true)
            .strokeColor(Color.BLACK)
            .strokeWidth(1f)
        if (bldgColor != null) {
            polygonOpt.fillColor(bldgColor)
        }
        if (polygon.innerBoundaryCoordinates != null) {
            for (holes in polygon.innerBoundaryCoordinates) {
                polygonOpt.addHole(holes)
            }
        }
        return polygonOpt
    }

    override fun setPolygonFillColor(polygon: Polygon, color : Int) {
        polygon.fillColor = color
    }

    /**
     * Outlines every given polygon with a wide, semi-transparent red stroke, keeps the last one in
     * selectedPolygon and removes the route polylines from the map.
     */
    override fun setSelectedPolygon(polygons: ArrayList<Polygon>) {
        for (polygon in polygons) {
            polygon.strokeWidth = 25f
            polygon.strokeColor = Color.argb(128, 230, 0, 0)
            selectedPolygon = polygon
        }
        removePolyLines()
    }

    override fun deselectPolygon(polygon: Polygon) {
        // Deselecting only sets the stroke width to zero, so the stroke colour set on selection
        // stays.
        polygon.strokeWidth = 0f
    }

    override fun showMainSearchList(show: Boolean) {
        if (show) {
            // Showing the results list hides the sheet. Hiding the list also clears the map.
            setBottomSheetState(BottomSheetBehavior.STATE_HIDDEN)
            if (mSearchResults != null) {
                mSearchResults!!.visibility = View.VISIBLE
            }
            if (mResultsContainer != null) {
                mResultsContainer!!.visibility = View.VISIBLE
            }
        } else {
            if (mPresenter != null) {
                mPresenter!!.clearMap()
            }
            if (mSearchResults != null) {
                mSearchResults!!.visibility = View.GONE
            }
            if (mResultsContainer != null) {
                mResultsContainer!!.visibility = View.GONE
            }
            val activity: HomeActivity = this.activity
                    as HomeActivity
            // Hiding the list also makes the activity's toolbar background transparent.
            val container: RelativeLayout? = activity.mToolbarContainer
            if (container != null) {
                container.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    override fun showBottomSearchResults(show: Boolean) {
        if (show) {
            setBottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
        } else {
            setBottomSheetState(BottomSheetBehavior.STATE_HIDDEN)
        }
    }

    /**
     * Opens the building sheet for a polygon whose tag should hold BuildingMetadata. A tap on a
     * place in its list asks the presenter for place details at the building's centroid, with an
     * empty address when none is set. Without metadata or a centroid, the tap does nothing.
     */
    override fun showBuildingDetailFragment(polygon: Polygon) {
        var buildingInfoFragment =
            BuildingInfoFragment.newInstance(polygon, object : BuildingListCategoryAdapter.OnItemClickListener {
                override fun onItemClick(place: String, placeId: String) {
                    val meta: BuildingMetadata? =
                        polygon.tag as BuildingMetadata?

                    if (meta != null && meta.centroid != null && mPresenter != null) {
                        mPresenter!!.getPlaceDetailsFrag(
                            place,
                            placeId,
                            if (meta.address == null) "" else meta.address!!,
                            meta.centroid!!
                        )
                    }
                }
            })

        val transation = childFragmentManager.beginTransaction()
        transation.replace(
            R.id.bottomSheetFragContainer, buildingInfoFragment,
            BuildingInfoFragment::class.java.simpleName
        ).commit()

        val bldgMeta: BuildingMetadata? =
            polygon.tag as BuildingMetadata?
        if (mHeaderTitle != null) {
            mHeaderTitle!!.text = if (bldgMeta != null) bldgMeta.name else null
        }

        // Saved so that navToBuildingDetails can restore the title after a place detail closes.
        buildingName = if (bldgMeta != null) bldgMeta.name else null

        setBottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)

        if (backButton != null) {
            backButton!!.visibility = View.GONE
        }
        if (mBottomSheetHeader != null) {
            mBottomSheetHeader!!.visibility = View.VISIBLE
        }
        activeStopImage?.visibility = View.GONE
        if (caretContainer != null) {
            caretContainer!!.setBackgroundResource(R.drawable.bottom_sheet_white_layout)
        }
    }

    /**
     * Replaces the sheet with a new room detail fragment and puts the room name in the header. The
     * active stop image ends up hidden.
     */
    private fun showRoomDetailFragment(name: String, desc: String, roomNum: String, point: LatLng) {
        val roomDetailFragment = RoomDetailFragment.newInstance(name, desc, roomNum, point)
        childFragmentManager.beginTransaction().replace(
            R.id.bottomSheetFragContainer,
            roomDetailFragment,
            RoomDetailFragment::class.java.simpleName
        ).commit()

        if (mHeaderTitle != null) {
            mHeaderTitle!!.text = name
        }
        if (mBottomSheetHeader != null) {
            mBottomSheetHeader!!.visibility = View.VISIBLE
        }
        activeStopImage?.visibility = View.VISIBLE
        setBottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
        activeStopImage?.visibility = View.GONE
        if (caretContainer != null) {
            caretContainer!!.setBackgroundResource(R.drawable.bottom_sheet_white_layout)
        }
    }

    /**
     * The behaviour is created from mBottomSheet on first use, so this must not run before
     * onCreateView binds mBottomSheet, or the !! throws.
     */
    private fun setBottomSheetState(state: Int) {
        if (mBottomSheetBehavior == null) {
            mBottomSheetBehavior = AnchorSheetBehavior.from(mBottomSheet!!)
        }
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior!!.state = state
        }
    }

    /**
     * Turns sheet dragging on or off. Before the behaviour exists, the call is ignored.
     */
    fun setBottomSheetScrollable(isScrollable: Boolean) {
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior!!.setEnabled(isScrollable)
        }
    }

    /**
     * Clears the earlier route lines, then draws each decoded path as a 30-pixel geodesic line in
     * a fixed colour and keeps it in routePolylines.
     */
    fun drawPolyLine(decodedPaths: List<List<LatLng>>) {
        removePolyLines()

        for (decodedPath in decodedPaths) {
            routePolyline = generalPolyLine(decodedPath)

            if (routePolyline != null) {
                routePolylines.add(routePolyline!!)
            }
        }
    }

    /**
     * Each path is drawn only if the presenter reports no polyline yet for the route. The lines
     * drawn are gathered into one RoutePolyline, which is handed to the presenter.
     */
    override fun drawTransitPolyLine(transitDecodedPaths: List<List<LatLng>>, routeId: String, color: String) {
        val newTransitRoutesPolylines = ArrayList<Polyline>()

        for (decodedPath in transitDecodedPaths) {
            transitPolyLine(decodedPath, color, routeId) { polyline ->
                if (polyline != null) {
                    newTransitRoutesPolylines.add(polyline)
                }
            }
        }


        mPresenter?.addTransitBusRoutesPolylines(
            RoutePolyline(
                routeId, newTransitRoutesPolylines))
    }

    /**
     * Adds the stops to the presenter's set of selected routes, then checks the markers of all
     * selected routes against the current view.
     */
    override fun plotTransitStops(transitStops: ArrayList<Stop>) {
        mPresenter?.addRouteStops(transitStops)

        refreshTransitStops(mPresenter?.getAllSelectedRouteStops())
    }

    /**
     * Adds markers for stops inside mapVisibleRegion that have none yet and removes the markers of
     * stops outside it, keeping each stop's isVisible flag in step. With a null region, every stop
     * counts as outside. New stop markers get the default stop icon.
     */
    private fun refreshTransitStops(transitStops: ArrayList<Stop>?) {
        var inBounds: Boolean = false
        transitStops?.forEach {
            var currStopIcon: Int = R.drawable.bus_stop_default

            inBounds = mapVisibleRegion?.contains(it.location) ?: false

            if (inBounds) {
                mPresenter?.stopMarkerIsOnMap(
                    it.stopId
                ) { isOnMap ->
                    // place a marker for a visible stop that has none yet
                    if (!isOnMap) {
                        val stopMarker: Marker? = mMap?.addMarker(MarkerOptions().position(it.location))
                        stopMarker?.setIcon(BitmapDescriptorFactory.fromResource(currStopIcon))
                        stopMarker?.snippet = "stop"
                        stopMarker?.tag = Pair(it.stopId, it.routeId)
                        stopMarker?.let { marker -> mPresenter?.addRouteStopMarker(marker) }
                    }
                    it.isVisible = true
                }
            } else {
                it.isVisible = false

                mPresenter?.removeTransitRouteStopMarker(
                    it.stopId
                )
            }
        }
    }

    /**
     * The colour arrives without a leading '#', which is added before parsing, so "A1B2C3" becomes
     * "#A1B2C3". A route already drawn is only logged, and polyLinePlotted is not called.
     */
    private fun transitPolyLine(decodedPath: List<LatLng>, color: String, routeId: String, polyLinePlotted: ((Polyline?) -> Unit)) {
        mPresenter?.routePolylineIsOnMap(
            routeId
        ) {
            if (!it) {

                routePolyline = mMap?.addPolyline(PolylineOptions().addAll(decodedPath)
                    .width(15f)
                    .geodesic(true)
                    .color(Color.parseColor("#" + color)))

                polyLinePlotted(routePolyline)

            } else {
                Log.d("RouteId Found", routeId)
            }
        }
    }


    /**
     * Glides a vehicle marker from its current position to the new one with a LinearFixed
     * interpolator and turns it toward heading through the presenter's computeRotation. A null
     * start position makes each frame return early, so the marker stays where it is.
     */
    private fun animateRouteMarker(vehicleMarker: Marker?, destinationPosition: LatLng?, vehicle: Vehicle, heading: Float) {
        val endPosition: LatLng =
            LatLng(destinationPosition!!.latitude, destinationPosition!!.longitude)
        val startPosition: LatLng? = vehicleMarker?.position
        val latlngInterpolator: HomePresenter.LatLngInterpolator.LinearFixed =
            HomePresenter.LatLngInterpolator.LinearFixed()
        val valueAnimator: ValueAnimator = ValueAnimator()
        valueAnimator.setFloatValues(0f, 1f)
        // Each position update glides over 500 ms. The fraction runs from 0 to 1 between the old
        // and the new position.
        valueAnimator.duration = 500
        valueAnimator.interpolator = AccelerateDecelerateInterpolator()
        valueAnimator.addUpdateListener { animation ->
            val fraction: Float = animation.animatedFraction
            var position: LatLng? = null
            try {
                position = latlngInterpolator.interpolate(fraction, startPosition ?: return@addUpdateListener, endPosition)
                vehicleMarker?.position = position
                vehicleMarker?.setRotation(mPresenter?.computeRotation(fraction, vehicleMarker.rotation, heading)?: 0F)
                // An anchor of (0.5, 0.5) puts the icon's centre on the position, so the rotation
                // turns it in place.
                vehicleMarker?.setAnchor(0.5f, 0.5f)
            } catch (ex: Exception) {
                System.out.print(ex)
            }
        }

        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // Removing the update listener at the end means no further frames touch the
                // marker.
                valueAnimator.removeAllUpdateListeners()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        valueAnimator.start()
    }

    /**
     * Handles each vehicle of routeId. One in view with no marker gets a flat marker with the
     * route id as snippet, the call name as title and the vehicle id as tag. One in view that has
     * a marker glides to its new spot. One out of view has its marker removed.
     */
    override fun updateRouteVehicles(routeVehicles: ArrayList<Vehicle>, routeId : String) {
        var inBounds: Boolean = false
        routeVehicles.forEach { vehicle ->

            val endPosition: LatLng = LatLng(vehicle.location.getDouble("lat"),
                vehicle.location.getDouble("lng"))
            // The rotation is the heading minus 90 degrees, so a heading of 90 gives 0 and a
            // heading of 0 gives -90.
            val rotation = vehicle.heading.toFloat() - 90
            val iconRes: Int = getBusIcon(vehicle.route_id)

            // A vehicle of another route is skipped; the vehicles after it are still processed.
            if (routeId != vehicle.route_id) {
                return@forEach
            }


            inBounds = mapVisibleRegion?.contains(endPosition) ?: false

            mPresenter?.findRouteBusMarker(vehicle.vehicle_id) {  marker ->
                if (inBounds) {
                    if (marker == null) {
                        val placedMarker: Marker? = mMap?.addMarker(
                            MarkerOptions()
                                .position(endPosition)
                                .flat(true)
                                .draggable(false)
                                .zIndex(1F))

                        placedMarker?.snippet = vehicle.route_id
                        placedMarker?.title = vehicle.call_name
                        placedMarker?.tag = vehicle.vehicle_id

                        placedMarker?.setRotation(rotation)
                        placedMarker?.setIcon(BitmapDescriptorFactory.fromResource(iconRes))

                        placedMarker?.let { mPresenter?.addRouteBusMarker(it) }

                    } else {
                        animateRouteMarker(marker, endPosition, vehicle, rotation)
                    }
                } else {
                    marker?.let { mPresenter?.removeBusRouteMarker(it) }
                }
            }
        }
    }

    /**
     * Maps the known route ids to their bus icons. An unknown id keeps the first drawable as the
     * default.
     */
    private fun getBusIcon(routeId: String): Int {
        var iconFile = R.drawable.c_1_s

        iconFile = when {
            routeId == "4013334" -> R.drawable.c_1_exp
            routeId == "4003714" -> R.drawable.pr_1
            routeId == "4003718" -> R.drawable.h_2_loop
            routeId == "4003722" -> R.drawable.h_5
            routeId == "4003726" -> R.drawable.h_6
            routeId == "4003734" -> R.drawable.ll_loop
            routeId == "4008330" -> R.drawable.c_1_e_w
            routeId == "4007670" -> R.drawable.h_2_tripper
            routeId == "4008328" -> R.drawable.c_4
            routeId == "4008332" -> R.drawable.csw
            routeId == "4008334" -> R.drawable.c_3_east_sci
            routeId == "4008336" -> R.drawable.ccx
            routeId == "4008340" -> R.drawable.c_3_classchg
            routeId == "4008342" -> R.drawable.c_2
            routeId == "4009300" -> R.drawable.ll_tripper
            routeId == "4009304" -> R.drawable.swift
            routeId == "4011062" -> R.drawable.shuttle
            routeId == "4013062" -> R.drawable.c_1_s
            routeId == "4007592" -> R.drawable.c_1_e_w_weekend
            else -> iconFile
        }

        return iconFile
    }

    override fun getMapRouteVehicles(route_id: String,
                                     completionHandler : (connected: Boolean, retry: Boolean) -> Unit) {

        // Without a context this returns at once and completionHandler is never called. Otherwise
        // the presenter's connected and retry values are passed through unchanged.
        val activityContext = context ?: return
        mPresenter?.loadRouteVehicles(route_id, activityContext, this) { connected, retry ->
            completionHandler(connected, retry)
        }
    }

    /**
     * Also stores the line in routePolyline. Without a map it returns null.
     */
    private fun generalPolyLine(decodedPath: List<LatLng>): Polyline? {
        routePolyline = if (mMap != null) {
            mMap!!
                .addPolyline(
                    PolylineOptions()
                        .addAll(decodedPath)
                        .width(30f)
                        .geodesic(true)
                        .color(Color.parseColor("#001A57"))
                )
        } else null
        return routePolyline
    }

    /**
     * Removing a route takes off its polyline and then its stop markers, and then closes its bus
     * socket.
     */
    override fun removeTransitBusPolyLine(routeId : String) {
        Log.d("rmTransitBusPolyLine", routeId)
        mPresenter?.removeTransitBusPolyLine(routeId)
        mPresenter?.removeTransitRouteStopMarkers(routeId)
        mPresenter?.closeBusWebSocket(routeId)
    }

    /**
     * Closes the drawer menu and the top list, then runs a general search for "dining". The sheet
     * half-expands in the completion callback.
     */
    override fun showAllDiningLocations() {
        val activity: BaseActivity = getActivity() as BaseActivity
        activity.closeMenu()

        showMainSearchList(false)
        mPresenter?.submitGeneralSearch("dining", context!!) {
            setBottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
        }
    }

    fun removeFavoritePlaceMarker(locationId: String) {
        mPresenter?.removeFavoritePlaceMarker(locationId)
    }

    fun removePolyLines() {
        for (polyline in routePolylines) {
            polyline.remove()
        }
    }

    private fun loadNextPage() {
        // No further request is made once currentPage reaches totalPages. Example: with 3 pages,
        // pages 2 and 3 are loaded, and then the list is marked as fully shown; with 0 pages
        // nothing is requested.
        if (currentPage < totalPages) {
            isPageLoading = true
            // currentPage is advanced before the request, so the presenter is asked for the next
            // number, for example 2 after 1. setResults then appends that page because currentPage
            // is no longer 1.
            currentPage++

            mPresenter?.loadNextPage(currentPage, context!!) {}
        } else {
            isLastPageShown = true
        }
    }

    fun setSearchViewFocusable(focusable: Boolean) {
        if (mSearchView != null) {
            mSearchView!!.isFocusable = focusable
        }
    }

    /**
     * With toggle set to true, the keyboard is toggled with SHOW_FORCED, which shows it when
     * hidden and hides it when shown. With false, it is hidden for the search view's window.
     */
    private fun hideSoftKeyboard(toggle: Boolean) {
        val activityContext: Context? = activity
        val imm = (activityContext?.getSystemService(
            Context.INPUT_METHOD_SERVICE) as InputMethodManager)

        if (toggle) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        } else {
            imm.hideSoftInputFromWindow(
            if (mSearchView != null) mSearchView!!.windowToken else null, 0)
        }
    }

    /**
     * Returns the fragment already added under the tag, or a new one that the caller still has to
     * add.
     */
    private fun getGeneralSearchFragment(tag: String): GeneralSearchFragment? {
        var generalSearchFragment: GeneralSearchFragment? = null

        generalSearchFragment = if (childFragmentManager.findFragmentByTag(tag) != null) {
            childFragmentManager.findFragmentByTag(tag) as GeneralSearchFragment
        } else {
            GeneralSearchFragment.newInstance()
        }

        return generalSearchFragment
    }

    /**
     * Returns the fragment already added under the tag, or a new one. The caller attaches the
     * PlaceDetailsPresenter and commits the transaction.
     */
    private fun getPlaceDetailsFragment(tag: String): PlaceDetailsFragment {
        var placeInfoFragment: PlaceDetailsFragment? = null

        placeInfoFragment = if (childFragmentManager.findFragmentByTag(tag) != null) {
            this.childFragmentManager.findFragmentByTag(tag) as PlaceDetailsFragment
        } else {
            PlaceDetailsFragment.newInstance()
        }

        return placeInfoFragment
    }

    companion object {
        private const val TAG = "HomeFragment"
        private const val DEFAULT_ZOOM = 15
        private const val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1
        private const val KEY_LOCATION = "location"
        private const val PAGE_START = 1

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): HomeFragment {
            val fragment = HomeFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
