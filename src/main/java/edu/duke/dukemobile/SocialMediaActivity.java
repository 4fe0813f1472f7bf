/*
 * Shows a list of social media posts fetched from a web service, with pull-to-refresh, a refresh
 * button and footer links that open in a Custom Tab. onCreate binds the views and starts
 * runSocialMediaTask, which hands the URL from NetworkUtils to SocialMediaQueryTask. The task
 * fetches the response off the UI thread, then in onPostExecute parses the JSON array through
 * createSocialMediaObjects and formatDate, appends the posts to socialMediaObjects and installs a
 * new adapter. Because onPostExecute only appends, a reload depends on clearSocialMediaPosts
 * emptying that shared list first. Swipe refresh checks connectivity through updateConnectedFlags
 * and shows networkAlert when offline, while the refresh button skips that check.
 */
package edu.duke.dukemobile;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import edu.duke.dukemobile.utilities.NetworkUtils;
import edu.duke.dukemobile.utilities.SocialMediaObj;
import edu.duke.dukemobile.utilities.SocialMediaRecyclerAdapter;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaActivity extends AppCompatActivity
{
    private TextView aboutDukeMobileTv;
    private TextView privacyPolicyTv;
    private SwipeRefreshLayout socMediaSwipeRefreshLayout;
    private RecyclerView socialMediaRecyclerView;
    private LinearLayoutManager socMediaLayoutManager;
    private SocialMediaRecyclerAdapter socialMediaRecyclerAdapter;
    /**
     * Backing list of posts: onPostExecute appends to it and clearSocialMediaPosts empties it, so
     * a reload without clearing would show each post twice.
     */
    private List<SocialMediaObj> socialMediaObjects;
    /**
     * Holds the most recently started query task; each run makes a new instance because an
     * AsyncTask can be executed only once.
     */
    private AsyncTask<URL, Void, String> task;
    private ProgressBar socProgressBar;
    private static boolean wifiConnected = false;
    private static boolean mobileConnected = false;
    private ImageView dukeLogoButton;
    // Create Font Awesome Typeface (to use in Java classes)
    private Typeface fontAwesome;
    /**
     * Refresh label drawn with Font Awesome; a tap reloads the posts without checking
     * connectivity.
     */
    private TextView socRefresh;

    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_media);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        socialMediaObjects = new ArrayList<>();
        dukeLogoButton = (ImageView) findViewById(R.id.duke_logo);
        socMediaSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.socialMediaSwipeRefreshLayout);
        socRefresh = (TextView) findViewById(R.id.soc_refresh);
        aboutDukeMobileTv = (TextView) findViewById(R.id.about);
        privacyPolicyTv = (TextView) findViewById(R.id.privacy);
        // Create Font Awesome Typeface (to use in Java classes)
        fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        socRefresh.setTypeface(fontAwesome);
        aboutDukeMobileTv.setTypeface(fontAwesome);
        privacyPolicyTv.setTypeface(fontAwesome);
        socialMediaRecyclerView = (RecyclerView) findViewById(R.id.soc_media_recycler_view);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // changes to the items need not trigger a relayout of the view itself.
        socialMediaRecyclerView.setHasFixedSize(true);
        socMediaLayoutManager = new LinearLayoutManager(getBaseContext());
        socialMediaRecyclerView.setLayoutManager(socMediaLayoutManager);
        socProgressBar = (ProgressBar) findViewById(R.id.soc_loading_indicator);

        // method to handle Duke Logo click
        dukeLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Duke's brand colors
                int colorRgb = Color.parseColor("#001A57");
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(colorRgb);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SocialMediaActivity.this, Uri.parse("https://duke.edu"));


            }
        });

        socMediaSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refreshSocialMediaPosts();
                // Stops the swipe spinner at once rather than when the fetch ends; socProgressBar,
                // shown by the task, signals loading instead.
                socMediaSwipeRefreshLayout.setRefreshing(false);

            }
        });

        socRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike swipe refresh, this path does not check the network, so when offline the
                // list is cleared and the failed fetch only shows the task's error toast.
                clearSocialMediaPosts();
                runSocialMediaTask();
            }
        });



        aboutDukeMobileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Duke's brand colors
                int colorRgb = Color.parseColor("#001A57");
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(colorRgb);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SocialMediaActivity.this, Uri.parse("https://oit.duke.edu/what-we-do/applications/dukemobile"));            }
        });
        privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Duke's brand colors
                int colorRgb = Color.parseColor("#001A57");
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(colorRgb);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SocialMediaActivity.this, Uri.parse("https://oit.duke.edu/about/policies/duke-universitys-dukemobile-privacy-policy"));
            }
        });


        // The first load runs without a connectivity check; a failure shows up only as the task's
        // toast.
        runSocialMediaTask();

    }


    public void runSocialMediaTask()
    {
        URL socialMediaUrl = NetworkUtils.buildSocialMediaUrl();
        task = new SocialMediaQueryTask();
        try
        {
            // execute starts the task; get then waits on the calling UI thread for at most 2000
            // microseconds, which is 2 ms. A timeout is only printed and does not cancel the task,
            // so the result still arrives through onPostExecute.
            task.execute(socialMediaUrl).get(2000, TimeUnit.MICROSECONDS);

        } catch (InterruptedException e)
        {
            e.printStackTrace();
        } catch (ExecutionException e)
        {
            e.printStackTrace();
        } catch (TimeoutException e)
        {
            e.printStackTrace();
        }


    }

    // clears social media posts
    public void clearSocialMediaPosts() {

        // The adapter is created only by a successful load, so while it is null nothing is on
        // screen and the method does nothing.
        if (socialMediaRecyclerAdapter != null) {
            socialMediaObjects.clear();
            socialMediaRecyclerAdapter.notifyDataSetChanged();
            // Also discards the row views cached for reuse.
            socialMediaRecyclerView.getRecycledViewPool().clear();

        }

    }

    /**
     * Each array element is read as a string and reparsed as an object, then its login,
     * date_posted, title, source_url and source fields are copied into a SocialMediaObj. getString
     * throws if any of these keys is missing, which ends the loop: a toast shows the error and the
     * posts built before that element are returned. Example: with three elements where the second
     * lacks source, the list holds only the first post.
     */
    public List<SocialMediaObj> createSocialMediaObjects(JSONArray jsonArray)
    {

        List<SocialMediaObj> socialMediaObjectList = new ArrayList<>();
        try
        {
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject post = new JSONObject(jsonArray.getString(i));
                SocialMediaObj socialMediaObj = new SocialMediaObj();
                String login = post.getString("login");
                String datePosted = post.getString("date_posted");
                String title = post.getString("title");
                String sourceUrl = post.getString("source_url");
                String source = post.getString("source");


                // org.json returns a JSON null as the text "null", so that text counts as absent
                // and the setter is skipped.
                if (login != null && login.equals("null") == false) {
                    socialMediaObj.setSocTitle(login);
                }

                if (datePosted != null && datePosted.equals("null") == false) {
                    String formattedDateTime = formatDate(datePosted);
                    socialMediaObj.setSocDateTime(formattedDateTime);
                }

                if (title != null && title.equals("null") == false) {
                    socialMediaObj.setSocTxt(title);
                }

                if (source != null && source.equals("null") == false) {
                    // For a source value of blog, the link text becomes "View on blog".
                    String sourceForTxt = "View on " + source;

                    socialMediaObj.setSocLinkTxt(sourceForTxt);
                    socialMediaObj.setSocSource(source);
                }

                if (sourceUrl != null && sourceUrl.equals("null") == false) {
                    socialMediaObj.setSocUrl(sourceUrl);

                }

                // Added even when every field was null, so such an element yields an empty post.
                socialMediaObjectList.add(socialMediaObj);

            }
        } catch (JSONException e)
        {
            Toast toast = Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_SHORT);
            toast.show();
        }
        return socialMediaObjectList;
    }


    /**
     * Converts a timestamp in the form yyyy-MM-dd'T'HH:mm:ss into the form EEE, d MMM yyyy HH:mm,
     * using US day and month names. Parsing and formatting both use the device's default time
     * zone, so the clock time is unchanged. parse reads from the start of the string and ignores
     * any text after the seconds, such as fractional seconds or an offset. Input that does not
     * match logs the error and returns null.
     */
    public String formatDate(String dateTime) {

        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.US);
        String outputDateStr = null;

        try {


            Date date = inputDateFormat.parse(dateTime);
            outputDateStr = outputDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return outputDateStr;

    }

    /**
     * These flags are static, so they are shared by every instance of this activity. A connected
     * network of any type other than mobile, such as ethernet, counts as Wi-Fi.
     */
    public void updateConnectedFlags()
    {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network; that case is handled
        // as offline.
        if (activeInfo != null && activeInfo.isConnected())
        {
            wifiConnected = activeInfo.getType() != ConnectivityManager.TYPE_MOBILE;
            mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        } else
        {
            wifiConnected = false;
            mobileConnected = false;
        }
    }

    /**
     * Called by swipe-to-refresh: when offline it only shows the alert and keeps the current
     * posts; otherwise it clears them and starts a fresh fetch.
     */
    public void refreshSocialMediaPosts()
    {

        updateConnectedFlags();

        if (wifiConnected == false && mobileConnected == false) {

            networkAlert();

        }
        else {
            clearSocialMediaPosts();
            runSocialMediaTask();
        }


    }

    public void networkAlert()
    {
        // With setCancelable(false), the back button and taps outside do not close the dialog;
        // only OK dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("No Network Connection")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * An inner, non-static class, so its callbacks can reach the activity's views and list.
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so the network call stays in doInBackground and view changes stay in the other two.
     */
    class SocialMediaQueryTask extends AsyncTask<URL, Void, String>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            socProgressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(URL... urls)
        {
            // Only the first URL is used; runSocialMediaTask passes exactly one.
            URL socialMeidaUrl = urls[0];
            // Stays null when the request throws, and onPostExecute shows the error for null.
            String socialMediaApiResp = null;
            try
            {
                socialMediaApiResp = NetworkUtils.getResponseFromHttpUrl(socialMeidaUrl);

            } catch (IOException e)
            {
                e.printStackTrace();
            }
            return socialMediaApiResp;
        }

        @Override
        protected void onPostExecute(String socialMediaApiResp)
        {
            super.onPostExecute(socialMediaApiResp);
            // Hidden on every outcome: success, error or empty response.
            socProgressBar.setVisibility(View.INVISIBLE);
            // A failed request (null or the error reply) shows a toast. An empty response
            // changes nothing else, so the posts already shown remain.
            if (socialMediaApiResp == null || socialMediaApiResp.equals(NetworkUtils.NETWORK_ERROR)) {
                Toast.makeText(getBaseContext(), NetworkUtils.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
            } else if (socialMediaApiResp.equals("") == false) {
            try
            {
                JSONArray socialMediaJSONArray = new JSONArray(socialMediaApiResp);
                // createSocialMediaObjects catches its own JSON errors, so the catch below is
                // reached only when the response is not a JSON array.
                socialMediaObjects.addAll(createSocialMediaObjects(socialMediaJSONArray));
                // A new adapter is built on every successful load; once it exists,
                // clearSocialMediaPosts starts clearing the list.
                socialMediaRecyclerAdapter = new SocialMediaRecyclerAdapter(getBaseContext(), socialMediaObjects);
                socialMediaRecyclerView.setAdapter(socialMediaRecyclerAdapter);

            } catch (JSONException e)
            {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_SHORT).show();
            }
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }
    }
}
