/*
 * Shows one building in the home screen's bottom sheet: the building arrives as a map Polygon
 * whose tag holds BuildingMetadata, along with a listener for taps on place items. onCreate links
 * the parent HomeFragment and a presenter. onCreateView fills in the address, the directions
 * button and touch handling, then asks the presenter for the building's places by id. The
 * presenter answers through setLocationPlacesData, which on the main thread keeps a copy of the
 * data, shows the overview child and builds the category tabs. Selecting a tab replaces the child
 * in buildingFragContainer and swaps the tab icons.
 */
package edu.duke.dukemobile3.home.bottomsheet.buildingdetail

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.Polygon
import com.google.android.material.tabs.TabLayout
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.api.NetworkManager
import edu.duke.dukemobile3.data.BuildingMetadata
import edu.duke.dukemobile3.data.LocationDetail
import edu.duke.dukemobile3.home.HomeFragment
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.listcategory.BuildingDiningListFragment
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.listcategory.BuildingDukeCardListFragment
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.listcategory.BuildingListCategoryAdapter
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.listcategory.BuildingStoresListFragment
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.listcategory.BuildingTheLinkListFragment
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.textcategory.BuildingTextCategoryFragment
import edu.duke.giving_to_duke.AppExecutors

// Bottom sheet page for a building: address, directions button and one tab per place category
class BuildingInfoFragment : Fragment, BuildingInfoContract.View {

    /**
     * Set in onCreate. While it is null, setLocationPlacesData does nothing at all.
     */
    private var executors: AppExecutors? = null
    /**
     * Set only by the two-argument constructor, so a fragment the system re-creates through the
     * no-argument constructor has none. Its tag is read as BuildingMetadata in onCreateView.
     */
    private var polygon: Polygon? = null
    /**
     * Filled only through setPresenter. onCreate reads it to decide whether to build a new
     * BuildingInfoPresenter.
     */
    private var presenter: BuildingInfoContract.Presenter? = null
    private var directionsBtn: Button? = null
    /**
     * The parent HomeFragment, cast in onAttachToParentFragment. It stays null when there is no
     * parent fragment, and then directions clicks do nothing.
     */
    private var listener: OnDirectionsButtonClickedListener? = null
    /**
     * Passed to every list-category child fragment. It is null after a re-creation through the
     * no-argument constructor.
     */
    private var onPlaceItemClickListener : BuildingListCategoryAdapter.OnItemClickListener? = null

    /**
     * Replaced each time places data arrives. Tab handlers read this copy, not the list passed to
     * setLocationPlacesData, and skip their work while it is null.
     */
    private var allLocationDetailsData: ArrayList<LocationDetail>? =
        null // copy of the places data for the whole building

    /**
     * The listener is linked before anything else so that it is ready before onCreateView builds
     * the directions button. A presenter already set through setPresenter is reused. Otherwise a
     * new BuildingInfoPresenter is built with this view and init is called on that object; this
     * method does not store it in the field itself.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onAttachToParentFragment(parentFragment)
        executors = AppExecutors.getInstance()

        if (presenter != null) {
            presenter!!.init()
        } else {
            BuildingInfoPresenter(this).init()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_building_info, container, false)
        // A null polygon or tag gives null metadata. A tag of any type other than BuildingMetadata
        // makes this cast throw ClassCastException.
        val buildingMetadata: BuildingMetadata? = polygon?.tag as BuildingMetadata?

        val buildingAddressTextView = view.findViewById<TextView>(R.id.buildingAddress)
        // TextUtils.isEmpty is true for both null and "", so without an address the view keeps its
        // layout text and default typeface.
        if (!TextUtils.isEmpty(buildingMetadata?.address)) {
            buildingAddressTextView.text = buildingMetadata?.address
            // The font is loaded from the app assets each time the view is created.
            val typeFace: Typeface = Typeface.createFromAsset(requireContext().assets, "fonts/OpenSans-Italic.ttf")
            buildingAddressTextView.typeface = typeFace
        }

        directionsBtn = view.findViewById(R.id.directionsButton)
        directionsBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A new NetworkManager is created on every click.
                val networkManager = NetworkManager.newInstance()
                // Directions are requested only when a network is available. Otherwise a dialog is
                // shown and the listener is not called. A sheet restored without its polygon asks
                // for none.
                if (networkManager.isNetworkConnected(requireContext())) {
                    polygon?.let { listener?.getDirections(it) }
                } else {
                    networkManager.showNetworkNotAvailableDialog(requireContext())
                }
            }
        })

        // The touch listener below works with the parent's bottom sheet, so it needs
        // parentFragment to be a HomeFragment. Any other parent makes the cast throw.
        val scrollView = view.findViewById<ScrollView>(R.id.buildingInfoScrollView)
        // disable bottom sheet dragging while user is scrolling this scrollView
        scrollView.setOnTouchListener(object : View.OnTouchListener {

            // On ACTION_DOWN, ACTION_UP and ACTION_CANCEL the event is consumed (true is returned).
            // Every other action returns false and is passed on.
            override fun onTouch(v: View?, motionEvent: MotionEvent): Boolean {
                val action: Int = motionEvent.action
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Disallow the bottom sheet from scrolling.
                        (parentFragment as HomeFragment).setBottomSheetScrollable(false)
                    }

                    // Dragging of the bottom sheet is turned back on when the gesture ends, by
                    // ACTION_UP or ACTION_CANCEL.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> // Allow the bottom sheet to scroll again.
                        (parentFragment as HomeFragment).setBottomSheetScrollable(true)

                    else -> return false
                }

                // Handle ScrollView touch events.
                return true
            }
        })


        // Without metadata (a sheet the system restored without its polygon) no places are asked
        // for; the home screen's first load puts the explore sheet in its place.
        buildingMetadata?.id?.let { presenter?.getBuildingPlacesData(it, view.context) }

        // The presenter's answer comes later, through setLocationPlacesData.
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    // Builds the category tabs from the building's places data
    override fun setLocationPlacesData(buildingPlacesData: ArrayList<LocationDetail>) {
        // Everything below touches views and commits fragment transactions, so it is posted to the
        // main thread. If this runs before onCreate has set executors, the safe call skips the
        // whole block, and so does a view destroyed (the sheet closed) before the data came.
        executors?.mainThread()?.execute {
            if (view == null) return@execute

            // If the presenter is null, this stays null. The overview then gets an empty
            // description and every list tab does nothing.
            allLocationDetailsData = presenter?.copyLocationDetailsData(buildingPlacesData)
            // show the building overview by default
            if (polygon != null) {
                // For example, with no copied data the description is null and becomes "" when
                // passed to newInstance.
                var detailsDescription: String? = null
                if (allLocationDetailsData != null) detailsDescription =
                    presenter?.getOverviewInfoText(allLocationDetailsData!!)
                val fragment = BuildingDetailFragment.newInstance(
                    polygon!!,
                    detailsDescription ?: ""
                )
                // The data may come after the screen stopped and saved its state.
                childFragmentManager.beginTransaction().replace(
                    R.id.buildingFragContainer,
                    fragment,
                    BuildingDetailFragment::class.java.simpleName
                ).commitAllowingStateLoss()
            }

            // Keyed by header title. If two headers share a title, for example two "Dining"
            // headers, the second tab replaces the first in the map, so only one is added.
            val allTabs: HashMap<String, TabLayout.Tab> = HashMap<String, TabLayout.Tab>()
            for (data in buildingPlacesData) {
                // Only "header" entries become tabs. The other entries are the places that child
                // fragments show later.
                if (data.type.equals("header")) {
                    val newTab = createTab()
                    val tabIcon = ImageView(context)
                    tabIcon?.setScaleType(ImageView.ScaleType.CENTER)
                    newTab.customView = tabIcon

                    // A title outside these cases gets a tab with no icon and a null tag. It is
                    // still put in the map, but orderTabs adds only the seven known titles, so it
                    // never appears.
                    when (data.title) {
                        "DukeCard" -> {
                            // Each category also makes its matching icon in the layout visible.
                            val cardIcon = requireView().findViewById<ImageView>(R.id.card_list_icon)
                            // findViewById returns null when the layout lacks that id; the safe
                            // call then skips the visibility change.
                            cardIcon?.setVisibility(View.VISIBLE)
                            tabIcon.setImageResource(R.drawable.tab_duke_card)
                            newTab.tag = data.title
                        }
                        "Lactation" -> {
                            val lactIcon =
                                requireView().findViewById<ImageView>(R.id.lactation_list_icon)
                            lactIcon?.setVisibility(View.VISIBLE)
                            tabIcon.setImageResource(R.drawable.lactation_button_1)
                            newTab.tag = data.title
                        }
                        "Accessibility" -> {
                            val adaIcon = requireView().findViewById<ImageView>(R.id.ada_list_icon)
                            adaIcon?.setVisibility(View.VISIBLE)
                            tabIcon.setImageResource(R.drawable.accessibility_button_1)
                            newTab.tag = data.title
                        }
                        "Building Information" -> {
                            // Starts with the selected icon because the overview child is shown
                            // first, and this tab is meant to be the one selected at the start.
                            tabIcon.setImageResource(R.drawable.selected_overview_button_1)
                            newTab.tag = data.title
                        }
                        "The Link" -> {
                            val linkIcon = requireView().findViewById<ImageView>(R.id.link_list_icon)
                            linkIcon?.setVisibility(View.VISIBLE)
                            tabIcon.setImageResource(R.drawable.tab_link)
                            newTab.tag = data.title
                        }
                        "Duke Stores" -> {
                            val storesIcon = requireView().findViewById<ImageView>(R.id.store_list_icon)
                            storesIcon?.setVisibility(View.VISIBLE)
                            tabIcon.setImageResource(R.drawable.tab_stores)
                            newTab.tag = data.title
                        }
                        "Dining" -> {
                            val diningIcon = requireView().findViewById<ImageView>(R.id.dining_list_icon)
                            diningIcon?.setVisibility(View.VISIBLE)
                            tabIcon.setImageResource(R.drawable.dining_button_1)
                            newTab.tag = data.title
                        }
                    }

                    // The Accessibility tab never reaches the map, so orderTabs does not add it.
                    // Its list icon was still made visible above.
                    if (newTab.tag != "Accessibility") {
                        allTabs.put(data.title, newTab)
                    }
                }
            }
            // TabLayout selects the first tab added to an empty layout. That selection happens
            // before the listener below exists, so it fires no onTabSelected, which is why the
            // overview child is placed directly above.
            orderTabs(allTabs)

            // update bottom sheet with new info when tab is selected
            requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Tags are the header titles set above, so each case matches one category.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    when (tab?.tag) {
                        "Accessibility" -> {
                            (tab?.customView as ImageView).setImageResource(R.drawable.selected_accessibility_button_2)
                        }

                        "Building Information" -> {
                            // With no polygon, nothing changes here, not even the icon. The
                            // initial overview uses commitAllowingStateLoss; this path uses a
                            // plain commit.
                            if (polygon != null) {
                                (tab?.customView as ImageView).setImageResource(R.drawable.selected_overview_button_1)
                                var detailsDescription: String? = null
                                if (allLocationDetailsData != null) detailsDescription =
                                    presenter?.getOverviewInfoText(allLocationDetailsData!!)
                                    val fragment = BuildingDetailFragment.newInstance(
                                        polygon!!,
                                        detailsDescription ?: ""
                                    )
                                childFragmentManager.beginTransaction().replace(
                                    R.id.buildingFragContainer,
                                    fragment,
                                    BuildingDetailFragment::class.java.simpleName
                                ).commit()
                            }
                        }
                        "Lactation" -> {
                            // Without copied data, the tab switches but neither its icon nor the
                            // shown child changes.
                            if (allLocationDetailsData != null) {
                                (tab?.customView as ImageView).setImageResource(R.drawable.selected_lactation_button_2)
                                // Every non-header Lactation entry commits its own replace into
                                // the same container. For example, with two such entries the
                                // second one's text ends up shown.
                                for (data in allLocationDetailsData!!) {
                                    if (data.section.equals("Lactation") && !data.type.equals("header")) {
                                        val fragment = BuildingTextCategoryFragment.newInstance(
                                            data.title,
                                            R.drawable.lactation_header_icon,
                                            data.description
                                        )
                                        childFragmentManager.beginTransaction().replace(
                                            R.id.buildingFragContainer,
                                            fragment,
                                            BuildingTextCategoryFragment::class.java.simpleName
                                        )
                                            .commit()
                                    }
                                }
                            }
                        }
                        "Dining" -> {
                            if (allLocationDetailsData != null) {
                                (tab?.customView as ImageView).setImageResource(R.drawable.selected_dining_button_2)
                                // The list child gets the whole copied list, every section
                                // included, together with the place-item listener.
                                val fragment = BuildingDiningListFragment.newInstance(allLocationDetailsData!!, onPlaceItemClickListener)
                                childFragmentManager.beginTransaction().replace(
                                    R.id.buildingFragContainer,
                                    fragment,
                                    BuildingDiningListFragment::class.java.simpleName
                                ).commit()
                            }
                        }
                        "DukeCard" -> {
                            if (allLocationDetailsData != null) {
                                (tab?.customView as ImageView).setImageResource(R.drawable.tab_duke_card_active)
                                val fragment = BuildingDukeCardListFragment.newInstance(allLocationDetailsData!!, onPlaceItemClickListener)
                                childFragmentManager.beginTransaction().replace(
                                    R.id.buildingFragContainer,
                                    fragment,
                                    BuildingDukeCardListFragment::class.java.simpleName
                                ).commit()
                            }
                        }
                        "The Link" -> {
                            if (allLocationDetailsData != null) {
                                (tab?.customView as ImageView).setImageResource(R.drawable.tab_link_active)
                                val fragment = BuildingTheLinkListFragment.newInstance(allLocationDetailsData!!, onPlaceItemClickListener)
                                childFragmentManager.beginTransaction().replace(
                                    R.id.buildingFragContainer,
                                    fragment,
                                    BuildingTheLinkListFragment::class.java.simpleName
                                ).commit()
                            }
                        }
                        "Duke Stores" -> {
                            if (allLocationDetailsData != null) {
                                (tab?.customView as ImageView).setImageResource(R.drawable.tab_stores_active)
                                val fragment = BuildingStoresListFragment.newInstance(allLocationDetailsData!!, onPlaceItemClickListener)
                                childFragmentManager.beginTransaction().replace(
                                    R.id.buildingFragContainer,
                                    fragment,
                                    BuildingStoresListFragment::class.java.simpleName
                                )
                                    .commit()
                            }
                        }
                    }
                }

                // Puts back each tag's idle icon, so only the selected tab shows an active
                // drawable. Building Information uses overview_button_2 here, not the drawable it
                // started with.
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    when (tab?.tag) {
                        "Accessibility" -> {
                            (tab?.customView as ImageView).setImageResource(R.drawable.accessibility_button_1)
                        }
                        "Building Information" -> {
                            (tab?.customView as ImageView).setImageResource(R.drawable.overview_button_2)
                        }
                        "Lactation" -> {
                            (tab?.customView as ImageView).setImageResource(R.drawable.lactation_button_1)
                        }
                        "Dining" -> {
                            (tab?.customView as ImageView).setImageResource(R.drawable.dining_button_1)
                        }
                        "DukeCard" -> {
                            (tab?.customView as ImageView).setImageResource(R.drawable.tab_duke_card)
                        }
                        "The Link" -> {
                            (tab?.customView as ImageView).setImageResource(R.drawable.tab_link)
                        }
                        "Duke Stores" -> {
                            (tab?.customView as ImageView).setImageResource(R.drawable.tab_stores)
                        }
                    }
                }

                // Tapping the current tab again leaves the shown child as it is.
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

            })
        }
    }

    /**
     * Needs the fragment's view, because requireView throws without one. It is called only from
     * setLocationPlacesData after the null-view check. Inflating with a null root means the
     * layout's root layout params are not applied.
     */
    fun createTab(): TabLayout.Tab {
        val tabView = requireView().findViewById<TabLayout>(R.id.tabLayout)
        val tab = tabView.newTab()
        tab.customView = LayoutInflater.from(context).inflate(R.layout.custom_bottom_sheet_tab, null)
        return tab
    }

    /**
     * Adds tabs in a fixed order, whatever order the headers came in. For example, headers
     * "Dining" then "Building Information" give the tabs Building Information, then Dining. Titles
     * not in the map are skipped.
     */
    fun orderTabs(tabs : HashMap<String, TabLayout.Tab>) {
        val tabView = requireView().findViewById<TabLayout>(R.id.tabLayout)
        tabs.get("Building Information")?.let { tabView.addTab(it) }
        tabs.get("Dining")?.let { tabView.addTab(it) }
        tabs.get("Lactation")?.let { tabView.addTab(it) }
        tabs.get("Accessibility")?.let { tabView.addTab(it) }
        tabs.get("The Link")?.let { tabView.addTab(it) }
        tabs.get("DukeCard")?.let { tabView.addTab(it) }
        tabs.get("Duke Stores")?.let { tabView.addTab(it) }
    }

    /**
     * Along with the check in onCreate, this is the only place the presenter field is assigned.
     */
    override fun setPresenter(presenter: BuildingInfoContract.Presenter) {
        this.presenter = presenter
    }

    /*
    Attaches the directions button clicked listener to parent fragment
    */
    fun onAttachToParentFragment(frag: Fragment?) {
        // A non-null parent that is not a HomeFragment fails the cast. The exception is thrown
        // again with a message naming that fragment.
        try {
            // A null parent gives a null listener, not an exception.
            listener = frag as HomeFragment?
        } catch (e: ClassCastException) {
            throw ClassCastException("$frag must implement OnDirectionsButtonClickedListener")
        }
    }

    companion object {
        fun newInstance(
            polygon: Polygon,
            placeListener: BuildingListCategoryAdapter.OnItemClickListener
        ): BuildingInfoFragment {
            val fragment = BuildingInfoFragment(polygon, placeListener)
            val args = Bundle()
            fragment.arguments = args
            fragment.onPlaceItemClickListener = placeListener
            return fragment
        }
    }


    /**
     * Used when the system re-creates the fragment. polygon and onPlaceItemClickListener stay
     * null, so no places are requested and directions clicks do nothing.
     */
    constructor() : super()

    /**
     * Sets the fields that onCreateView and the tab handlers read later. newInstance builds the
     * fragment through this constructor.
     */
    constructor(
        polygon: Polygon,
        placeItemClickListener: BuildingListCategoryAdapter.OnItemClickListener
    ) : super() {
        this.polygon = polygon
        this.onPlaceItemClickListener = placeItemClickListener
    }
}
