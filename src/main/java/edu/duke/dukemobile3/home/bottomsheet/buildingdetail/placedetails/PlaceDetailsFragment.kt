/*
 * Shows one place's details in a bottom sheet: its address, a directions button, phone, open or
 * closed status and a list of detail rows. The host passes the place through setPlaceQueryInfo and
 * a presenter through setPresenter, and both must come before the view is created, because
 * onCreateView reads them to fill the address and start the presenter's query on the IO
 * dispatcher. Query results arrive through setPlaceData, which moves to the main-thread executor
 * before building the adapter and filling the views. Directions taps go to the parent
 * HomeFragment, and detail-row links open in a Custom Tab after an analytics event.
 */
package edu.duke.dukemobile3.home.bottomsheet.buildingdetail.placedetails

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.apollographql.apollo.exception.ApolloException
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polygon
import com.google.firebase.analytics.FirebaseAnalytics

import edu.duke.dukemobile3.PlaceDetailsQuery
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.api.NetworkManager
import edu.duke.dukemobile3.data.placedetails.PlaceInfo
import edu.duke.dukemobile3.home.HomeFragment
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.OnDirectionsButtonClickedListener
import edu.duke.giving_to_duke.AppExecutors

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PlaceDetailsFragment : Fragment(), PlaceDetailsContract.View {
    private var open_sans: Typeface? = null
    private var mListener: OnDirectionsButtonClickedListener? = null
    private var mExecutors : AppExecutors? = null
    var mPresenter: PlaceDetailsContract.Presenter? = null
    private var mPolygon: Polygon? = null
    /**
     * These three stay empty or null until setPlaceQueryInfo runs, so a view created before that
     * queries with an empty id and shows a blank address.
     */
    private var placeId: String = ""
    private var placeAddress: String = ""
    private var destination: LatLng? = null

    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null parent leaves mListener null, so directions taps then do nothing. A parent of any
        // other type throws ClassCastException here.
        onAttachToParentFragment(parentFragment)
        mExecutors = AppExecutors.getInstance()
        // mPresenter is non-null here only if setPresenter was called before onCreate.
        mPresenter?.init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_place_details, container, false)
        val fontPath: String = "fonts/OpenSans-Regular.ttf"
        open_sans = Typeface.createFromAsset(context?.assets, fontPath)

        view.findViewById<Button>(R.id.get_directions_button)?.setOnClickListener {
            val manager = NetworkManager.newInstance()
            // Directions are requested only with a network connection. Without one the user sees a
            // dialog and no listener call is made.
            if(manager.isNetworkConnected(this.context!!)) {
                mListener?.getDirections(destination)
            } else {
                manager.showNetworkNotAvailableDialog(this.context!!)
            }
        }
        // The address is read once, when the view is built. Calling setPlaceQueryInfo after this
        // does not change the text shown.
        view.findViewById<TextView>(R.id.building_address)?.text = placeAddress
        val fontPath2 : String = "fonts/OpenSans-Italic.ttf"
        view.findViewById<TextView>(R.id.building_address)?.typeface = Typeface.createFromAsset(context!!.assets, fontPath2)
        view.findViewById<TextView>(R.id.open_date)?.typeface = open_sans
        view.findViewById<TextView>(R.id.open_time)?.typeface = open_sans
        // The query runs off the main thread, which is why setPlaceData hands its view work to the
        // main-thread executor.
        scope.launch(Dispatchers.IO) {
            try {
                mPresenter?.getPlaceDetails(placeId)
            } catch (e: ApolloException) {
                // A failed query leaves the sheet with the address and the directions button.
                Log.d("PlaceDetails", e.toString())
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the layout manager is set here. The adapter is attached later in setPlaceData, once
        // data has arrived.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.place_details_recyclerview);
        recyclerView.layoutManager = LinearLayoutManager(view.context);
        val inputMethodManager:InputMethodManager = this.activity
            ?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    fun setPlaceQueryInfo(placeId: String, address: String, destination: LatLng) {
        this.placeId = placeId
        this.placeAddress = address
        this.destination = destination
    }


    override fun setPlaceData(placeData: PlaceDetailsQuery.AsPlace?, mappedPlaceDetails: ArrayList<PlaceInfo>){
        // By the time this runs the view may be gone, so every lookup uses view?. and does nothing
        // when the view is null.
        mExecutors?.mainThread()?.execute {
            val rawData = mPresenter?.copyPlaceDetailsData(mappedPlaceDetails)
            // With no presenter, both lists fall back to empty, so the adapter shows no rows.
            val data = mPresenter?.defaultPlaceDetailsData(mappedPlaceDetails, rawData ?: ArrayList()) ?: ArrayList();
            val adapter = PlaceDetailsAdapter(data, rawData ?: ArrayList()
                                       ,this@PlaceDetailsFragment.context){
                    // Links that are null or empty are ignored, as are taps when the fragment has
                    // no context.
                    url ->
                if(!url.isNullOrEmpty()) {
                    this@PlaceDetailsFragment.context?.let {
                            context -> customTabNav(context, url, "Place")
                    }
                }
            }
            view?.findViewById<RecyclerView>(R.id.place_details_recyclerview)?.adapter = adapter
            val number = placeData?.attrPhone() ?: ""
            // A null or empty phone number hides the whole phone row instead of showing a blank
            // number.
            if(number.isEmpty()) {
                view?.findViewById<LinearLayout>(R.id.phone_info)?.visibility = View.GONE
            } else {
                view?.findViewById<TextView>(R.id.phone_number)?.text = placeData?.attrPhone()
            }
            // When attrOpenNow is null, neither branch runs, so the status text is left as it is
            // and the empty color string skips the color step below.
            var statusColor = ""
            if(placeData?.attrOpenNow() == true) {
                view?.findViewById<TextView>(R.id.status)?.text = "Open"
                statusColor = "#008800"
            } else if (placeData?.attrOpenNow() == false) {
                view?.findViewById<TextView>(R.id.status)?.text = "Closed"
                statusColor = "#CC3300"
            }

            view?.findViewById<TextView>(R.id.current_time)?.text = placeData?.attrOpenMessage()
            // No open/closed state means there is no status color to apply
            if (statusColor.isNotEmpty()) {
                view?.findViewById<TextView>(R.id.status)?.setTextColor(Color.parseColor(statusColor))
            }
        }
    }

    override fun setPresenter(presenter: PlaceDetailsContract.Presenter?) {
        this.mPresenter = presenter
    }

    fun onAttachToParentFragment(frag: Fragment?) {
        try {
            // The `as HomeFragment?` cast maps a null parent to null without throwing.
            mListener = frag as HomeFragment?
        } catch (e: ClassCastException) {
            throw ClassCastException(
                frag?.toString() + " must implement OnSearchResultClickClistener"
            )
        }
    }

    /**
     * logString is logged as the item name of a select-content event before the URL opens in a
     * Custom Tab.
     */
    fun customTabNav(context: Context, url: String, logString: String) {
        var firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val builder = CustomTabsIntent.Builder()
        builder.setToolbarColor(Color.parseColor("#001A57"))
        val customTabsIntent:CustomTabsIntent = builder.build()
        var params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, logString)
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
        customTabsIntent.launchUrl(context, Uri.parse(url))
    }
    companion object {
        @JvmStatic
        fun newInstance(): PlaceDetailsFragment {
            val fragment = PlaceDetailsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }


}
