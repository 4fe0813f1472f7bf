/*
 * Shows the details of one Place passed in the starting Intent. Its name and category appear at
 * once, then PlaceDetailsQueryTask fetches the place's details by id and fills in open status,
 * location, tags and schedule. onCreate binds the views, sets fonts and Custom Tab links, and
 * starts the task. The task's onPostExecute parses the reply into a JSONObject and hands it to
 * createPlaceDetail on the UI thread. createPlaceDetail hides each view whose JSON key is missing
 * or null, and keeps the plain name in locationQuery for the map link.
 */
package edu.duke.dukemobile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.firebase.analytics.FirebaseAnalytics;

import edu.duke.dukemobile.utilities.NetworkUtils;
import edu.duke.dukemobile.utilities.Place;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDetailsActivity extends AppCompatActivity {

    private TextView placeTitle, placeName, locationTxt, placeTags, openCloseTimes, locationLabel, scheduleLabel, placeStatus, aboutDukeMobileTv, privacyPolicyTv;
    private ProgressBar placeDetailsLoadingIndicator;
    private ImageView dukeLogoButton;
    private AsyncTask<URL, Void, String> task;
    /**
     * Written by createPlaceDetail and read later by the location click listener, so it stays null
     * until a reply with a name arrives.
     */
    private String locationQuery;

    /**
     * Loaded once in onCreate from the app's assets; createFromAsset fails if a font file is
     * absent.
     */
    private Typeface open_sans, open_sans_bold, fontAwesome;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The activity must be started with a Serializable Place under the extra key "place". Its id
     * drives the details request, and its name and category are shown until the reply arrives.
     */
    private Place place;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_details);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        dukeLogoButton = (ImageView) findViewById(R.id.duke_logo);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        place = (Place) extras.getSerializable("place");

        placeDetailsLoadingIndicator = (ProgressBar) findViewById(R.id.place_details_loading_indicator);
        // Stays hidden until the query task's onPreExecute shows it; onPostExecute hides it again.
        placeDetailsLoadingIndicator.setVisibility(View.INVISIBLE);
        placeTitle = (TextView) findViewById(R.id.dir_title);
        placeName = (TextView) findViewById(R.id.place_name);
        placeStatus = (TextView) findViewById(R.id.place_status);
        locationLabel = (TextView) findViewById(R.id.location_label);
        locationTxt = (TextView) findViewById(R.id.location_txt);
        placeTags = (TextView) findViewById(R.id.place_tags);
        scheduleLabel = (TextView) findViewById(R.id.schedule_label);
        openCloseTimes = (TextView) findViewById(R.id.open_close);
        aboutDukeMobileTv = (TextView) findViewById(R.id.about);
        privacyPolicyTv =  (TextView) findViewById(R.id.privacy);
        fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        aboutDukeMobileTv.setTypeface(fontAwesome);
        privacyPolicyTv.setTypeface(fontAwesome);


        open_sans = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        open_sans_bold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");

        placeName.setText(place.getName());
        placeTitle.setText(place.getPlaceCategoryTitle());
        placeTitle.setTypeface(open_sans);
        placeName.setTypeface(open_sans_bold);

        locationLabel.setTypeface(open_sans_bold);
        locationTxt.setTypeface(open_sans_bold);
        scheduleLabel.setTypeface(open_sans_bold);

        // Stays hidden unless a schedule with at least one open_close row arrives.
        scheduleLabel.setVisibility(View.GONE);


        dukeLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // The same toolbar colour is used for every Custom Tab this activity opens.
                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(PlaceDetailsActivity.this, Uri.parse("https://duke.edu"));
            }
        });
        aboutDukeMobileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(PlaceDetailsActivity.this, Uri.parse("https://oit.duke.edu/what-we-do/applications/dukemobile"));
            }
        });

        privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(PlaceDetailsActivity.this, Uri.parse("https://oit.duke.edu/about/policies/duke-universitys-dukemobile-privacy-policy"));
            }
        });

        // The details request is keyed only by the place id; the name shown so far is not sent.
        URL placeDetailSearchUrl = NetworkUtils.buildPlaceDetailsUrl(place.getPlace_id());

        task = new PlaceDetailsQueryTask();
        try {
            // execute starts the background request, and get waits at most 50 microseconds for its
            // result on the main thread. If the result is not ready by then, the TimeoutException
            // is caught and printed, and the views are filled later by onPostExecute.
            task.execute(placeDetailSearchUrl).get(50L, TimeUnit.MICROSECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sections are handled in order: name, location, tags, schedule. A JSONException thrown
     * outside the schedule block jumps to the outer catch, so any later sections keep their layout
     * defaults.
     */
    private void createPlaceDetail(JSONObject placeJson) {
        try {
            String name;
            if (!placeJson.isNull("name")) {
                name = placeJson.getString("name");
                // Set before the status markup is appended, so the map search uses the bare name,
                // not the OPEN/CLOSED HTML.
                locationQuery = name;
                if (!placeJson.isNull("open")) {
                    // Boolean.valueOf is true only for "true" in any letter case; any other value,
                    // such as "1" or "yes", shows CLOSED.
                    boolean openStatus = Boolean.valueOf(placeJson.getString("open"));
                    String status = (openStatus) ? "<font color='#008000'>OPEN</font>" : "<font color='#FF0000'>CLOSED</font>";
                    name += "<font color='#adadad'> | </font>" + status;
                }
                // The flags overload of fromHtml exists only from API 24; older devices use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    placeName.setText(Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    placeName.setText(Html.fromHtml(name));
                }
            } else {
                placeName.setVisibility(View.GONE);
            }

            // A missing, null or empty location hides both the text and its label.
            if (!placeJson.isNull("location") && !placeJson.getString("location").equals("")) {
                String location = placeJson.getString("location");
                locationTxt.setText(location);
                locationTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(Color.parseColor("#001A57"));
                        CustomTabsIntent customTabsIntent = builder.build();
                        // The query is URL-encoded. If the reply had no name, locationQuery is
                        // still null and the link ends in "null".
                        customTabsIntent.launchUrl(PlaceDetailsActivity.this, Uri.parse("http://maps.duke.edu/map/?id=21#!s/key=" + Uri.encode(locationQuery)));
                    }
                });
            } else {
                locationTxt.setVisibility(View.GONE);
                locationLabel.setVisibility(View.GONE);
            }

            if (!placeJson.isNull("tags")) {
                JSONArray tags = placeJson.getJSONArray("tags");
                String tagsStr = "";

                for (int i = 0; i < tags.length(); i++) {
                    // Each tag names a string resource, looked up by field name
                    String key = tags.getString(i).replace("/", "_").replace("-", "_");
                    try {
                        // A tag with no matching string resource throws here; the catch skips only
                        // that tag. If every tag fails, the tags view stays visible but empty.
                        Field field = R.string.class.getField(key);
                        String tag = getString(field.getInt(null));
                        // The first tag found is stored without a separator, so the list never
                        // starts with ", ".
                        if (tagsStr.equals("")) {
                            tagsStr = tag;
                        } else {
                            tagsStr += ", " + tag;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                placeTags.setText(tagsStr);
            } else {
                placeTags.setVisibility(View.GONE);
            }

            if (!placeJson.isNull("schedule")) {
                try {
                    JSONObject sched = placeJson.getJSONObject("schedule");
                    JSONArray openClose = sched.getJSONArray("open_close");
                    if (openClose.length() > 0) {
                        scheduleLabel.setVisibility(View.VISIBLE);
                    }

                    String dateTxt = "";
                    String openCloseTxt = "";
                    String openTime = "";
                    String closeTime = "";
                    // Rows are paired into lines. The date comes from the first row after the last
                    // emitted pair, and a line is emitted once both an open and a close time are
                    // seen, in either order. For example, rows (Mon, open, 8am) and (Mon, close,
                    // 5pm) give "<br/><b>Mon</b>: 8am - 5pm<br/>". A trailing unpaired time is
                    // dropped.
                    for (int i = 0; i < openClose.length(); i++) {
                        JSONObject row = openClose.getJSONObject(i);
                        if (dateTxt.equals("")) {
                            dateTxt = "<b>" + row.getString("date") + "</b>";
                        }
                        if (row.getString("label").equals("open")) {
                            openTime = row.getString("time");
                        }
                        if (row.getString("label").equals("close")) {
                            closeTime = row.getString("time");
                        }

                        if (!openTime.equals("") && !closeTime.equals("")) {
                            openCloseTxt += "<br/>" + dateTxt + ": " + openTime + " - "
                                    + closeTime + "<br/>";

                            // Clearing all three makes the next pair start fresh and take its date
                            // from its own first row.
                            openTime = closeTime = dateTxt = "";
                        }
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        openCloseTimes.setText(Html.fromHtml(openCloseTxt, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        openCloseTimes.setText(Html.fromHtml(openCloseTxt));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                openCloseTimes.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so its callbacks can reach the activity's views and
     * createPlaceDetail directly.
     */
    class PlaceDetailsQueryTask extends AsyncTask<URL, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            placeDetailsLoadingIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(URL... params) {
            // Only the first URL passed to execute is used.
            URL searchUrl = params[0];
            String placeSearchResults = null;
            try {
                // On an IOException the result stays null, which onPostExecute shows as an error.
                placeSearchResults = NetworkUtils.getResponseFromHttpUrl(searchUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return placeSearchResults;
        }

        @Override
        protected void onPostExecute(String placeSearchResults) {
            super.onPostExecute(placeSearchResults);
            placeDetailsLoadingIndicator.setVisibility(View.INVISIBLE);

            // Null, empty or unparsable replies leave the views showing only the passed Place's
            // name and category; a failed request (null or the error reply) also shows a toast.
            if (placeSearchResults == null || placeSearchResults.equals(NetworkUtils.NETWORK_ERROR)) {
                Toast.makeText(getBaseContext(), NetworkUtils.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
            } else if (!placeSearchResults.equals("")) {

                try {
                    // The reply must be a single JSON object; an array or malformed text throws
                    // and is only logged.
                    JSONObject placeDetail = new JSONObject(placeSearchResults);
                    createPlaceDetail(placeDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}
