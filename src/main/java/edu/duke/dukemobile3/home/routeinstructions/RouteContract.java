package edu.duke.dukemobile3.home.routeinstructions;

import com.google.android.gms.maps.model.LatLng;

import edu.duke.dukemobile3.BasePresenter;
import edu.duke.dukemobile3.BaseView;
import edu.duke.dukemobile3.data.Step;

import java.util.List;

/**
 * Contract pairing the route presenter with the view that shows the walking and transit result.
 */
public interface RouteContract {

    interface Presenter extends BasePresenter {
        void loadItinerary(LatLng start, LatLng goal, String mode);
        void loadLiveTransit();
    }

    interface View extends BaseView<RouteContract.Presenter> {
        /**
         * Receives both travel times as display strings, the step list for the adapter (null when
         * no route was found), and one LatLng list per bus polyline.
         */
        void setUpdatedRoute(String walkingTime, String transitTime,  List<Step> directions, List<List<LatLng>> busPolyLines);
    }

}
