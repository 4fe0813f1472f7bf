/*
 * Shows a list of places for the category named by the "place_tag" intent extra, loaded as JSON
 * from a URL that NetworkUtils builds for that category. onCreate sets the title from the tag. For
 * dining it wires the category spinner, whose selections call runPlacesTask; for any other tag it
 * calls runPlacesTask at once and hides the spinner. runPlacesTask starts a PlacesQueryTask, which
 * downloads the text off the main thread. Its onPostExecute parses the text through createPlaces
 * and puts a new PlacesListingRecyclerAdapter on the RecyclerView. The header logo and the two
 * footer links each open a fixed web page in a Custom Tab.
 */
package edu.duke.dukemobile;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.duke.dukemobile.utilities.NetworkUtils;
import edu.duke.dukemobile.utilities.Place;
import edu.duke.dukemobile.utilities.PlacesListingRecyclerAdapter;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ACTIVITY FOR LISTING CERTAIN PLACES
 */
public class PlacesListingActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener  {
    /**
     * Category key from the intent; it picks the title, whether the spinner is shown and, unless
     * it is dining, the first request. onCreate needs the intent to carry this string, since a
     * null value makes the String switch below throw NullPointerException.
     */
    String placeTag;
    private Typeface fontAwesome;
    /**
     * Replaced by a new adapter on every successful load rather than updated in place.
     */
    private PlacesListingRecyclerAdapter placesListingRecyclerAdapter;
    private RecyclerView diningListRecyvlerView;
    private Spinner diningCatSpinner;
    private ImageView dukeLogoButton;
    private TextView aboutDukeMobileTv;
    private TextView privacyPolicyTv;
    private TextView placeTitle;
    private LinearLayoutManager diningListingLayoutManager;
    private ProgressBar placesLoadingIndicator;
    /**
     * Set to the latest task by runPlacesTask; each call assigns a new one without stopping the
     * one before, and every task that finishes sets its own adapter.
     */
    private AsyncTask<URL, Void, String> task;

    Bundle bundle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places_listing);
        bundle = new Bundle();
        placeTag = getIntent().getExtras().getString("place_tag");

        dukeLogoButton = (ImageView) findViewById(R.id.duke_logo);
        placesLoadingIndicator = (ProgressBar) findViewById(R.id.place_loading_indicator);
        // Hidden until a PlacesQueryTask starts; onPreExecute shows it and onPostExecute hides it
        // again.
        placesLoadingIndicator.setVisibility(View.INVISIBLE);
        placeTitle = (TextView) findViewById(R.id.place_title);

        aboutDukeMobileTv = (TextView) findViewById(R.id.about);
        privacyPolicyTv = (TextView) findViewById(R.id.privacy);
        // The about and privacy labels are drawn with the Font Awesome font loaded from the app's
        // assets.
        fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        aboutDukeMobileTv.setTypeface( fontAwesome );
        privacyPolicyTv.setTypeface(fontAwesome);

        //setting up spinner for dining
        diningCatSpinner = (Spinner) findViewById(R.id.dining_cat);

        dukeLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                // Same navy toolbar color as the other two Custom Tabs in this activity; only the
                // URL differs between the three listeners.
                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(PlacesListingActivity.this, Uri.parse("https://duke.edu"));
            }

        });

        //setting text for the current title based on incoming intent
        switch (placeTag) {
            // Tags outside these five cases leave the title as the layout sets it; the title text
            // is also handed to each new adapter in onPostExecute.
            case "dining":
                placeTitle.setText("DINING");
                break;
            case "link":
                placeTitle.setText("THE LINK");
                break;
            case "dukecard":
                placeTitle.setText("DUKECARD");
                break;
            case "stores":
                placeTitle.setText("DUKE STORES");
                break;
            case "gardens":
                placeTitle.setText("GARDENS");
                break;
        }

        // No request is made here for dining: a Spinner reports its current selection to its
        // listener after layout, and that first onItemSelected call starts the first dining load.
        if(placeTag.equals("dining")) {

            //if it's dining, add drop-down and set everything up
            //Creating an adapter to host spinner items
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.dining_category_array, android.R.layout.simple_spinner_item);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            diningCatSpinner.setAdapter(adapter);

            diningCatSpinner.setOnItemSelectedListener(this);

        }

        // For any other tag the request starts immediately and the spinner is set to GONE, so it
        // takes no space in the layout.
        if(!placeTag.equals("dining")) {

            // runPlacesTask runs onPreExecute right away on this thread, so the loading indicator
            // found above must already be assigned.
            runPlacesTask(placeTag);
            diningCatSpinner.setVisibility(View.GONE);
        }

        //set up recycler view for places listing
        diningListRecyvlerView = (RecyclerView) findViewById(R.id.dining_listing_results_recycler_view) ;
        // The view assigned just above is used by onPostExecute, which is posted to the main
        // thread and so runs only after onCreate returns, even though the request was started
        // earlier.
        diningListRecyvlerView.setHasFixedSize(true);
        diningListingLayoutManager = new LinearLayoutManager(getBaseContext());
        diningListRecyvlerView.setLayoutManager(diningListingLayoutManager);

        //open app creator website
        aboutDukeMobileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(PlacesListingActivity.this, Uri.parse("https://oit.duke.edu/what-we-do/applications/dukemobile"));
            }

        });

        //open privacy policy website
        privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(PlacesListingActivity.this, Uri.parse("https://oit.duke.edu/about/policies/duke-universitys-dukemobile-privacy-policy"));
            }

        });


    }

    /**
     * RUN TASK TO GET DATA FROM ENDPOINT AND POPULATE ADAPTER
     * @param category is the current category user selected
     */
    public void runPlacesTask(String category){
        // The category is lowercased before NetworkUtils builds the URL, so "Dining" and "dining"
        // ask for the same URL.
        URL queryUrl = NetworkUtils.buildPlacesUrl(category.toLowerCase());
        task = new PlacesQueryTask();
        try {
            // get waits at most 200 microseconds; on a TimeoutException the task is not cancelled
            // and still delivers its result through onPostExecute, and the value get returns is
            // not used here.
            task.execute(queryUrl).get(200, TimeUnit.MICROSECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }


    /**
     * CLASS THAT RUNS TASK OF GETTING PLACES DATA FROM ENDPOINT AND SHOWS RESULTS
     */
    class PlacesQueryTask extends AsyncTask<URL, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the thread that calls execute, before the download starts.
            placesLoadingIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(URL... urls) {

            // Only the first URL is fetched; runPlacesTask passes exactly one.
            URL searchUrl = urls[0];
            String result = null;
            try {
                result =  NetworkUtils.getResponseFromHttpUrl(searchUrl);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed request is shown like the server's error reply.
                result = NetworkUtils.NETWORK_ERROR;
            }
            return result;

        }

        @Override
        protected void onPostExecute(String main_result) {
            // Null or empty responses change nothing on screen, and the loading indicator is left
            // as it is. A failed request arrives as "Network error".
            if (main_result != null && !main_result.equals("")) {
                // NetworkUtils.NETWORK_ERROR is treated as a failure reply and shows a short
                // toast instead of parsing.
                if(main_result.equals(NetworkUtils.NETWORK_ERROR)) {
                    CharSequence toastText = "Network error";
                    int toastDuration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(getBaseContext(), toastText, toastDuration);
                    toast.show();

                } else {
                    try {
                        // The body must be a top-level JSON array; an object or other text throws
                        // JSONException, which is only printed, leaving the previous adapter on
                        // screen.
                        JSONArray result = new JSONArray(main_result);
                        List<Place> placeResults = createPlaces(result);
                        // The adapter receives the title text set in onCreate, for example
                        // "DINING", not the spinner's category.
                        placesListingRecyclerAdapter = new PlacesListingRecyclerAdapter(getBaseContext(),placeResults, placeTitle.getText().toString());
                        // setAdapter replaces the whole listing; nothing from the earlier adapter
                        // is kept.
                        diningListRecyvlerView.setAdapter(placesListingRecyclerAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Reached for both the toast and the parse paths, including after a JSONException.
                placesLoadingIndicator.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }


    /**
     * Creating list of places function bases on downloaded JSON array
     * @param jsonArray: downloaded JSON array
     * @return a list of places
     */
    public List<Place> createPlaces(JSONArray jsonArray) {


        // A JSONException from any element stops the loop and the method returns the places built
        // before it: for [{...},5,{...}] the 5 cannot be parsed as an object, so the list holds
        // one place.
        List<Place> places_list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is read as a string and parsed again, so an element may be a JSON
                // object or a string holding one.
                JSONObject jsonobject = new JSONObject(jsonArray.getString(i));
                // Fields whose key is missing or null are not set and keep whatever a new Place
                // holds.
                Place place = new Place();
                // optString returns the text "null" for JSON null and null for a missing key, which
                // is why each field below is compared with both before it is set.
                String place_id = jsonobject.optString("place_id", null);
                String name = jsonobject.optString("name", null);
                String location = jsonobject.optString("location", null);
                String phone = jsonobject.optString("phone", null);
                String open = jsonobject.optString("open", null);
                String tags = jsonobject.optString("tags", null);

                if (place_id != null && !place_id.equals("null")) {
                    place.setPlace_id(place_id);
                }
                if (name != null && !name.equals("null")) {
                    place.setName(name);
                }
                if (location != null && !location.equals("null")) {
                    place.setLocation(location);
                }
                if (phone != null && !phone.equals("null")) {
                    place.setPhone(phone);
                }
                if (open != null && !open.equals("null")) {
                    // Boolean.valueOf gives true only for "true" in any letter case; "1" or "yes"
                    // gives false.
                    place.setOpen(Boolean.valueOf(open));
                }
                if (tags != null && !tags.equals("null")) {
                    // Split on bare commas with no trimming: "vegan, halal" becomes "vegan" and "
                    // halal".
                    place.setTags(tags.split(","));
                }
                // A place is added even when every field was missing, so the list size equals the
                // array length unless parsing stops early.
                places_list.add(place);

            }
        } catch (JSONException e) {

        }
        return places_list;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The "Filter by Tag" entry reloads the full dining listing. Any other entry text is used
        // as the category, and it is lowercased in runPlacesTask.
        if(parent.getItemAtPosition(position).toString().equals("Filter by Tag")) {

            runPlacesTask("dining");
        }
        else {
            // The item's text, not its position, decides the request, so renaming entries in the
            // array resource changes the category sent.
            runPlacesTask(parent.getItemAtPosition(position).toString());
        }
    }

    /**
     * Clearing the selection leaves the current listing as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }




}
