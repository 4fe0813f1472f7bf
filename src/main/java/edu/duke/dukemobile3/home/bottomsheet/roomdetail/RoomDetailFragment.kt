package edu.duke.dukemobile3.home.bottomsheet.roomdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.api.NetworkManager
import edu.duke.dukemobile3.home.HomeFragment
import edu.duke.dukemobile3.home.bottomsheet.buildingdetail.OnDirectionsButtonClickedListener

/**
 * Responsible for the UI interaction for displaying a selected room's number and description.
 *
 * Sends "Get Directions" request back to HomeFragment.
 */
class RoomDetailFragment : Fragment() {

    /**
     * Keys under which newInstance stores the room's details in the argument Bundle, read back in
     * onViewCreated.
     */
    companion object {
        private const val ROOM_NUMBER: String = "roomNumber"
        private const val NAME: String = "name"
        private const val DESCRIPTION: String = "description"
        private const val LONGITUDE: String = "longitude"
        private const val LATITUDE: String = "latitude"

        /**
         * Creates a RoomDetailFragment given information about a location on the map.
         *
         * @param name name of the location
         * @param desc description of the room
         * @param roomNum number or identifier of the room
         * @param point the LatLng of the room
         * @return a RoomDetailFragment
         */
        @JvmStatic
        fun newInstance(name: String, desc: String, roomNum: String, point: LatLng):
            RoomDetailFragment = RoomDetailFragment().apply {
            // Values go into the arguments Bundle so they survive the fragment being recreated by
            // the framework.
            val args = Bundle()
            args.putString(NAME, name)
            args.putString(DESCRIPTION, desc)
            args.putString(ROOM_NUMBER, roomNum)
            args.putDouble(LATITUDE, point.latitude)
            args.putDouble(LONGITUDE, point.longitude)
            this.arguments = args
        }
    }

    /**
     * Null when there is no parent fragment; taps on the directions button then do nothing.
     */
    private var listener: OnDirectionsButtonClickedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Resolved in onCreate because parentFragment is set by then, before any button can be
        // tapped.
        onAttachToParentFragment(parentFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_room_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val roomDetail: TextView = requireView().findViewById(R.id.roomNumber)
        roomDetail.text = arguments?.getString(ROOM_NUMBER)

        val description: TextView = requireView().findViewById(R.id.description)
        description.text = arguments?.getString(DESCRIPTION)

        // getDouble returns 0.0 for a missing key, so these are null only when arguments itself is
        // null.
        val lat : Double? = arguments?.getDouble(LATITUDE)
        val lng: Double? =  arguments?.getDouble(LONGITUDE)

        val getDirectionsButton: Button = requireView().findViewById(R.id.getDirectionsButton)
        getDirectionsButton.setOnClickListener {
            val manager = NetworkManager.newInstance()
            // Directions are requested only with a network connection; otherwise a dialog is
            // shown.
            if (manager.isNetworkConnected(context!!)) {
                // The !! on lat and lng throws if arguments was null when the view was created.
                listener?.getDirections(
                    LatLng(
                        lat!!,
                        lng!!
                    )
                )
            } else {
                manager.showNetworkNotAvailableDialog(context!!)
            }
        }
    }

    /**
     * Attached the current fragment to a parent fragment.
     */
    fun onAttachToParentFragment(frag: Fragment?) {
        // A null parent casts to null without error; a parent of any other type fails the cast.
        try {
            listener = frag as HomeFragment?
        } catch (e: ClassCastException) {
            // Rethrown with a message naming the interface the parent must implement.
            throw ClassCastException(frag!!.toString() +
                    " must implement OnDirectionsButtonClickedListener")
        }
    }
}
