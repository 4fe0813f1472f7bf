/*
 * Shows a list of DirectoryProfile objects as RecyclerView rows. RecyclerView sizes the list with
 * getItemCount, has onCreateViewHolder inflate a row and keep its name TextView in a
 * DirectoryProfileViewHolder, then calls onBindViewHolder to fill that holder for a position and
 * attach its click handler. The list and the context are the caller's own objects, held by
 * reference.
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

import edu.duke.dukemobile.ProfileDetailsActivity;
import edu.duke.dukemobile.R;

import java.util.List;

/**
 * RecyclerView adapter for directory search results: one row per person showing the display
 * name; tapping a row opens ProfileDetailsActivity for that person.
 */
public class DirectoryProfilesRecyclerAdapter extends RecyclerView.Adapter<DirectoryProfilesRecyclerAdapter.DirectoryProfileViewHolder> {

    private List<DirectoryProfile> directoryProfiles;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The list is kept by reference: DirectoryActivity clears and refills it and then calls
     * notifyDataSetChanged.
     */
    public DirectoryProfilesRecyclerAdapter(Context context, List<DirectoryProfile> directoryProfiles) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.directoryProfiles = directoryProfiles;
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so the row count follows whatever the owner last put
        // in it.
        return directoryProfiles.size();
    }

    @NonNull
    @Override
    public DirectoryProfileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row gets fitting layout params.
        View view = inflater.inflate(R.layout.directory_profile_item, parent, false);
        return new DirectoryProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DirectoryProfileViewHolder holder, int position) {
        // A new listener is set on every bind, so a recycled row opens the profile it shows now,
        // not one from an earlier position.
        final DirectoryProfile directoryProfile = directoryProfiles.get(position);
        holder.displayName.setText(directoryProfile.getDisplayName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProfileDetailsActivity.class);
                // Goes in as a Serializable extra, so the started activity receives a serialized
                // copy rather than this object.
                intent.putExtra("dirProfile", directoryProfile);
                // The context is the activity's base context, not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    public class DirectoryProfileViewHolder extends RecyclerView.ViewHolder {

        TextView displayName;

        public DirectoryProfileViewHolder(View view) {
            super(view);
            displayName = view.findViewById(R.id.dir_profile_name);
        }
    }
}
