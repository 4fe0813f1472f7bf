/*
 * Shows a list of Place objects as RecyclerView rows. getItemCount gives the row total,
 * onCreateViewHolder inflates a row and keeps its name and location TextViews in a
 * PlaceViewHolder, and onBindViewHolder fills them for a position and attaches the click handler.
 * The list, the context and one category title for all rows come from the constructor and are held
 * as given.
 */
package edu.duke.dukemobile.utilities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import edu.duke.dukemobile.PlaceDetailsActivity;
import edu.duke.dukemobile.R;

import java.util.List;

/**
 * RecyclerView adapter for a places listing: one row per place showing its name and location;
 * tapping a row opens PlaceDetailsActivity with the place and the category title it was listed
 * under.
 */
public class PlacesListingRecyclerAdapter extends RecyclerView.Adapter<PlacesListingRecyclerAdapter.PlaceViewHolder> {

    private List<Place> places;
    private LayoutInflater inflater;
    private Context context;
    /**
     * One title for every row; it reaches a Place only when that row is tapped.
     */
    private String categoryTitle;

    public PlacesListingRecyclerAdapter(Context context, List<Place> places, String categoryTitle) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.places = places;
        this.categoryTitle = categoryTitle;
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    @NonNull
    @Override
    public PlaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.place_listing_item, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaceViewHolder holder, int position) {
        // final so the click handler can capture the row's current place; each bind replaces the
        // handler, so recycled rows open the right place.
        final Place place = places.get(position);
        holder.placeName.setText(place.getName());
        holder.placeLocation.setText(place.getLocation());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the title into the Place object the list holds, right before it is
                // serialized into the extra, so the details screen gets the place together with
                // this adapter's category title.
                place.setPlaceCategoryTitle(categoryTitle);
                Intent intent = new Intent(context, PlaceDetailsActivity.class);
                intent.putExtra("place", place);
                // The context is the activity's base context, not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    public class PlaceViewHolder extends RecyclerView.ViewHolder {

        TextView placeName;
        TextView placeLocation;

        public PlaceViewHolder(View view) {
            super(view);
            placeName = view.findViewById(R.id.place_item_name);
            placeLocation = view.findViewById(R.id.place_item_location);
        }
    }
}
