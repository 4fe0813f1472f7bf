/*
 * Runs a directory search screen: submitting text in the search bar builds a search URL, and a
 * background task fetches the reply and fills a result list. The task's main-thread callbacks show
 * a loading spinner, parse the reply as a JSON array into profiles, and bind them to the
 * RecyclerView through a new adapter. One profile list, made once in onCreate, is reused by every
 * search. The adapter field stays null until the first reply parses, and the clearing steps check
 * for that. Two text links open the about and privacy pages in a Custom Tab.
 */
package edu.duke.dukemobile;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import edu.duke.dukemobile.utilities.DirectoryProfile;
import edu.duke.dukemobile.utilities.DirectoryProfilesRecyclerAdapter;
import edu.duke.dukemobile.utilities.NetworkUtils;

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

public class DirectoryActivity extends AppCompatActivity {

    /**
     * Holds the most recent query task; each submitted search replaces it with a fresh instance,
     * because an AsyncTask can run only once.
     */
    private AsyncTask<URL, Void, String> task;
    /**
     * Single list reused across searches; it is cleared and refilled in place rather than
     * replaced, and it is the list handed to each new adapter.
     */
    private List<DirectoryProfile> directoryProfileObjects;
    private RecyclerView directoryProfilesRecyclerView;
    private DirectoryProfilesRecyclerAdapter directoryProfilesAdapter;
    private LinearLayoutManager directoryProfilesLayoutManager;
    private ImageView dukeLogoButton;
    private SearchView searchView;
    private ProgressBar dirLoadingIndicator;
    private TextView aboutDukeMobileTv;
    private TextView privacyPolicyTv;
    private Typeface fontAwesome;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        dukeLogoButton = findViewById(R.id.duke_logo);

        searchView = (SearchView) findViewById(R.id.directory_search);
        directoryProfileObjects = new ArrayList<>();

        // Setting up loading indicator
        dirLoadingIndicator = (ProgressBar) findViewById(R.id.dir_loading_indicator);
        // Hidden until a query starts; onPreExecute shows it and onPostExecute hides it again.
        dirLoadingIndicator.setVisibility(View.INVISIBLE);

        // Setting up About/Privacy Policy links
        aboutDukeMobileTv = (TextView) findViewById(R.id.about);
        privacyPolicyTv = (TextView) findViewById(R.id.privacy);
        fontAwesome = Typeface
                .createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        aboutDukeMobileTv.setTypeface(fontAwesome);
        privacyPolicyTv.setTypeface(fontAwesome);

        // Setting up RecyclerView for displaying directory profile results
        directoryProfilesRecyclerView =
                (RecyclerView) findViewById(R.id.directory_profile_results_recycler_view);
        // Lets RecyclerView skip relayout of itself when item content changes, since its size
        // comes from the layout, not from the number of results.
        directoryProfilesRecyclerView.setHasFixedSize(true);
        directoryProfilesLayoutManager = new LinearLayoutManager(getBaseContext());
        directoryProfilesRecyclerView.setLayoutManager(directoryProfilesLayoutManager);

        // Shows the search field already expanded and editable instead of as a collapsed icon.
        searchView.setActivated(true);
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        // Un-focus from SearchView search bar upon onCreate()
        searchView.clearFocus();

        // Set search query hint text and watch for completed query text submission
        searchView.setQueryHint("Search Directory");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clear out existing directory profile objects upon new search query
                clearDirectoryProfiles();

                // Build directory search URL and query API based upon user input
                URL dirSearchUrl = NetworkUtils.buildDirectorySearchUrl(query);
                task = new DirectoryQueryTask();
                try {
                    // get waits at most 200 microseconds on the main thread, so it usually times
                    // out; the TimeoutException is only printed, the task keeps running, and the
                    // results arrive through onPostExecute. The value get returns is not used.
                    task.execute(dirSearchUrl).get(200, TimeUnit.MICROSECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts no search; queries run only on submit.
                return false;
            }
        });

        // Set up OnClickListener for aboutDukeMobileTv and privacyPolicyTv
        aboutDukeMobileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both link listeners build the same toolbar colour before opening their page.
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder().setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(DirectoryActivity.this,
                        Uri.parse("https://it.example/what-we-do/applications/mobileapp"));
            }
        });

        privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder().setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(DirectoryActivity.this,
                        Uri.parse("https://it.example/about/policies/mobileapp-privacy-policy"));
            }
        });
    }

    /**
     * Does nothing before the first successful search, because no adapter exists yet. Afterwards
     * it empties the shared list, tells the adapter, and drops cached view holders so rows from
     * the old search are not reused.
     */
    public void clearDirectoryProfiles() {
        if (directoryProfilesAdapter != null ) {
            directoryProfileObjects.clear();
            directoryProfilesAdapter.notifyDataSetChanged();
            directoryProfilesRecyclerView.getRecycledViewPool().clear();
        }
    }


    /**
     * Inner class so its callbacks can reach the activity's views; onPreExecute and onPostExecute
     * run on the main thread, doInBackground on a worker thread.
     */
    class DirectoryQueryTask extends AsyncTask<URL, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set loading indicator visible while directory query runs in background
            dirLoadingIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(URL... params) {
            // Only the first URL is used; execute is always called with exactly one.
            URL searchUrl = params[0];
            // Stays null if the request throws, which onPostExecute reports as a network error.
            String directorySearchResults = null;
            try {
                directorySearchResults = NetworkUtils.getResponseFromHttpUrl(searchUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return directorySearchResults;
        }

        @Override
        protected void onPostExecute(String directorySearchResults) {
            super.onPostExecute(directorySearchResults);
            dirLoadingIndicator.setVisibility(View.INVISIBLE);

            // A null result means the request failed with an IOException in doInBackground; it
            // and the error reply show a toast. An empty body leaves the list as it is.
            if (directorySearchResults == null || directorySearchResults.equals(NetworkUtils.NETWORK_ERROR)) {
                Toast.makeText(getBaseContext(), NetworkUtils.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
            } else if (!directorySearchResults.equals("")) {
                try {
                    // A reply that is not a JSON array throws JSONException, which is shown in a
                    // toast, and the old results stay.
                    JSONArray directorySearchResultsJsonArray = new JSONArray(directorySearchResults);

                    // The same clearing as clearDirectoryProfiles, repeated here so a new result
                    // never appends to the previous one.
                    if (directoryProfilesAdapter != null) {
                        directoryProfileObjects.clear();
                        directoryProfilesAdapter.notifyDataSetChanged();
                        directoryProfilesRecyclerView.getRecycledViewPool().clear();
                    }

                    directoryProfileObjects.addAll(createDirectoryProfilesObjects(directorySearchResultsJsonArray));
                    // A new adapter is built for every result instead of reusing the old one with
                    // notifyDataSetChanged.
                    directoryProfilesAdapter = new DirectoryProfilesRecyclerAdapter(getBaseContext(),
                            directoryProfileObjects);
                    directoryProfilesRecyclerView.setAdapter(directoryProfilesAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // No progress is published, so this only defers to the superclass.
            super.onProgressUpdate(values);
        }
    }

    /**
     * Each array element is read as a string and parsed again as an object; getString throws if
     * "display_name" or "ldapkey" is missing. On the first failure a toast is shown and the
     * profiles built so far are returned. For example, with three elements where the second lacks
     * "ldapkey", one profile comes back.
     */
    public List<DirectoryProfile> createDirectoryProfilesObjects(JSONArray jsonArray) {
        List<DirectoryProfile> newDirectoryProfileObjects = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                DirectoryProfile newProfileObject = new DirectoryProfile();

                String displayName = jsonObject.getString("display_name");
                String ldapKey = jsonObject.getString("ldapkey");

                // A JSON null comes back from getString as the text "null", so that value is
                // skipped and the profile field is left unset.
                if (displayName != null && !displayName.equals("null")) {
                    newProfileObject.setDisplayName(displayName);
                }
                if (ldapKey != null && !ldapKey.equals("null")) {
                    newProfileObject.setLdapKey(ldapKey);
                }

                newDirectoryProfileObjects.add(newProfileObject);
            }
        } catch (JSONException e) {
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        return newDirectoryProfileObjects;
    }


}
