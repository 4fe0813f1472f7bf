/*
 * Builds the app's home screen: onCreate inflates the layout, binds each tile and link, gives two
 * text links an icon font and attaches one click listener per view. Most listeners record a
 * select-content analytics event in a reused Bundle, call updateConnectedFlags, and then either
 * show the networkAlert dialog or open a native screen or a Custom Tab page. Last, onCreate calls
 * handleEmergencyAlert, which makes the same check and starts DownloadXmlTask. That task fetches
 * the safety feed off the main thread and shows how many JSON array entries it holds on the alert
 * counter badge.
 */
package edu.duke.dukemobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.firebase.analytics.FirebaseAnalytics;

import edu.duke.dukemobile.utilities.NetworkUtils;

import java.io.IOException;
import java.security.AccessController;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The main activity for the app
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Built once in onCreate and shared by the about and privacy text views, so glyphs in their
     * text draw from the icon font and not the default typeface.
     */
    private Typeface fontAwesome;
    /**
     * alertCounter is the badge for the feed entry count; only DownloadXmlTask.onPostExecute
     * writes its text and background, and it stays blank until a non-empty array arrives.
     */
    private TextView aboutDukeMobileTv, alertCounter, privacyPolicyTv;
    /**
     * Each view field is assigned once by findViewById in onCreate and is used there only to
     * attach its listener; if the layout lacked an id, the lookup would give null and
     * setOnClickListener would throw while the activity is created.
     */
    private ImageView mapsButton, placesButton, directoryButton, safetyButton, eventsButton, newsButton, myDukeButton;
    private ImageView libraryButton, athleticsButton;
    private ImageView dukeHubButton, transportationButton, eprintButton, sakaiButton, diningButton;
    private ImageView dukeCardButton, scholarsButton, researchButton, dukeAtWorkButton, studentHealthButton;
    private ImageView dukeLogoButton, socialMedia;
    /**
     * These flags are static, so they are shared by every instance of this activity and outlive a
     * single instance. They are written only by updateConnectedFlags, which every click handler
     * that checks them calls first.
     */
    private static boolean wifiConnected = false;
    private static boolean mobileConnected = false;
    /**
     * Written only by the logo, maps and events handlers, each just before it parses it, so it
     * only ever holds the address of the last of those taps; every other handler passes a literal
     * address straight to Uri.parse.
     */
    String url;

    /**
     * Assigned in onCreate before any listener is attached, so every handler that logs can use it
     * without a null check.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * One Bundle is reused by every logging handler. Each one overwrites both ITEM_NAME and
     * CONTENT_TYPE before logEvent, so no earlier tap's values leak into a later event; a handler
     * that added a third key would leave it in every later event.
     */
    Bundle bundle;

    //Creates the main activity
    //Loads the custom font awesome typeface for the about and privacy links
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, and setContentView must run before the lookups below, or
        // findViewById would find no views and return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fetched before the listeners exist, because the handlers read mFirebaseAnalytics as soon
        // as a tap arrives.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Allocated once here rather than per tap; see the field comment for why reuse works.
        bundle = new Bundle();

        dukeLogoButton = findViewById(R.id.duke_logo);
        directoryButton = findViewById(R.id.directory);
        placesButton = findViewById(R.id.places);
        safetyButton = findViewById(R.id.safety);
        alertCounter = findViewById(R.id.alert_counter);
        socialMedia = findViewById(R.id.social);
        mapsButton = findViewById(R.id.maps);
        eventsButton = findViewById(R.id.events);
        newsButton = findViewById(R.id.news);
        myDukeButton = findViewById(R.id.my_duke);
        libraryButton = findViewById(R.id.library);
        athleticsButton = findViewById(R.id.athletics);
        dukeHubButton = findViewById(R.id.duke_hub);
        transportationButton = findViewById(R.id.transportation);
        eprintButton = findViewById(R.id.eprint);
        sakaiButton = findViewById(R.id.sakai);
        diningButton = findViewById(R.id.dining);
        dukeCardButton = findViewById(R.id.duke_card);
        scholarsButton = findViewById(R.id.scholars);
        researchButton = findViewById(R.id.research);
        dukeAtWorkButton = findViewById(R.id.work_at_duke);
        studentHealthButton = findViewById(R.id.student_health);
        aboutDukeMobileTv = findViewById(R.id.about);
        privacyPolicyTv = findViewById(R.id.privacy);

        // Loaded from the app's assets folder once per onCreate, then applied to both text views
        // below.
        fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        aboutDukeMobileTv.setTypeface(fontAwesome);
        privacyPolicyTv.setTypeface(fontAwesome);



        // Unlike the tiles, the logo handler logs no analytics event; it only checks connectivity
        // and opens the home page in a Custom Tab.
        dukeLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again at each tap, so a network that came back since
                // launch is seen.
                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    // Stored in the shared url field first and then parsed; the stored value is
                    // not read anywhere else.
                    url = "https://duke.edu";
                    // A fresh builder is made on every tap, and each web handler sets the same
                    // toolbar color, so all tabs opened from this screen look alike.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    // launchUrl starts the tab on top of this activity; this screen stays in the
                    // back stack and the user returns to it with the back button.
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse(url));
                }
            }
        });

        directoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ITEM_NAME comes from a string resource, so the logged name is whatever text that
                // resource resolves to on the device.
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.directory));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                // The event is logged before the connectivity check, so taps made while offline
                // are still counted even though they only show the dialog.
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                // The flags are refreshed just before the test below, because they are static and
                // may hold a state from an earlier tap or an earlier activity instance.
                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    // Opens the in-app directory screen instead of a web page; getBaseContext
                    // supplies the context and startActivity runs from the activity.
                    final Intent intent = new Intent(getBaseContext(), DirectoryActivity.class);
                    startActivity(intent);
                }
            }
        });

        placesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.places));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    // Same pattern as the directory tile: log the event, check connectivity, then
                    // start a native screen.
                    final Intent intent = new Intent(getBaseContext(), PlacesActivity.class);
                    startActivity(intent);
                }
            }
        });

        mapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.maps));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if (!wifiConnected && !mobileConnected) {
                    networkAlert();
                } else {
                    // This address uses plain http, unlike most of the other tiles, and is held in
                    // the shared url field before parsing.
                    url = "http://maps.duke.edu/map/?id=21";
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse(url));
                }
            }
        });

        // The safety tile is the only tile that skips updateConnectedFlags, so its screen opens
        // even with no network.
        safetyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.safety));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                // Started with no extras; whatever SafetyActivity shows must not need data from
                // this screen.
                final Intent intent = new Intent(getBaseContext(), SafetyActivity.class);
                startActivity(intent);
            }
        });

        socialMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.social_media));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    // Social media is a native screen and is gated on connectivity like the other
                    // native tiles.
                    final Intent intent = new Intent(getBaseContext(), SocialMediaActivity.class);
                    startActivity(intent);
                }
            }
        });

        eventsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.events));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    // Third and last handler that writes the shared url field before launching.
                    url = "http://calendar.duke.edu/?mobile=1";
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse(url));
                }
            }
        });

        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.news));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    // From this tile on, the address is passed inline, so the shared url field
                    // keeps whatever the logo, maps or events tile last stored.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://today.duke.edu/"));
                }
            }
        });

        myDukeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.myduke));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    // A student page opened in a Custom Tab; the toolbar color matches the other
                    // tiles.
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://my.duke.edu/students/"));
                }
            }
        });

        libraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.library));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://library.duke.edu/"));
                }
            }
        });

        athleticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.athletics));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    // Points to a page outside the other tiles' site, still shown in a Custom Tab.
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("http://goduke.com/HomePage.dbml"));
                }

            }
        });

        dukeHubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.dukehub));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    // A mobile student-information page opened like the other web tiles.
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://m.siss.duke.edu/index.php"));
                }
            }
        });

        transportationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.transportation));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    // Transportation opens a native screen, not a web page, after the same
                    // connectivity check.
                    final Intent intent = new Intent(getBaseContext(), TransportationActivity.class);
                    startActivity(intent);
                }
            }
        });

        eprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.eprint));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    // Opens the printer list page; no extras or headers are added to the tab.
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://eprint.oit.duke.edu/index.php/printers"));
                }
            }
        });

        sakaiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.sakai));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    // Goes straight to the login portal page; any sign-in happens inside the
                    // Custom Tab.
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://sakai.duke.edu/portal/login"));
                }
            }
        });

        diningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This ITEM_NAME is upper-cased, unlike the others, so dining events are logged
                // under a different case than the string resource, the same in every device language.
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.dining).toUpperCase(Locale.ROOT));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    // The branch past the dining comment is the same Custom Tab launch as the
                    // other web tiles.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://mobile.duke.edu/foodapp/index.html"));
                }
            }
        });

        dukeCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.dukecard));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    // The part after '#' is a URL fragment, kept as is by Uri.parse and handled by
                    // the page, not by the app.
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://my.duke.edu/students/dashboard#continuing/dc"));
                }
            }
        });

        scholarsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.scholars));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    // Opens the scholars site in a Custom Tab after logging and checking
                    // connectivity.
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://scholars.duke.edu/"));
                }
            }
        });


        researchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.research_admin));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    // Opens a research administration page under the student portal host used by
                    // other tiles.
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://my.duke.edu/research_admin"));
                }
            }
        });

        dukeAtWorkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.duke_at_work));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    // The address includes an explicit port, which Uri.parse keeps, so the tab
                    // connects on that port and not the default for https.
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://gwp.duke.edu:8081/sap/bc/ui5_ui5/ui2/ushell/shells/abap/FioriLaunchpad.html"));
                }
            }
        });

        studentHealthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.student_health));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    // Last tile handler; it follows the same log, check and launch order as the
                    // others.
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://studenthealthapp.studentaffairs.duke.edu"));
                }
            }
        });


        // The about link logs no analytics event; it only checks connectivity and opens the app
        // information page.
        aboutDukeMobileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://oit.duke.edu/what-we-do/applications/dukemobile"));
                }
            }
        });

        // The privacy link, like the about link, skips analytics and opens its page in a Custom
        // Tab.
        privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateConnectedFlags();
                if(!wifiConnected && !mobileConnected){
                    networkAlert();
                } else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse("https://oit.duke.edu/about/policies/duke-universitys-dukemobile-privacy-policy"));
                }
            }
        });


        // Called after every listener is attached, so a dialog shown here doesn't keep the
        // listeners from being set. It runs on each onCreate, including a recreation such as after
        // rotation, so the feed is fetched again each time.
        handleEmergencyAlert();
    }

    //Make emergency alert and check the count;
    //Checks to make sure the device is connected to either WiFi or cellular service
    public void handleEmergencyAlert() {
        // The flags must be refreshed before they are tested here; the click handlers refresh
        // them again at each tap.
        updateConnectedFlags();

        // Offline at startup: the dialog is shown and no task starts, so the counter badge stays
        // blank until the activity is created again.
        if(!wifiConnected && !mobileConnected) {
            networkAlert();
        } else {
            // Each call builds a new task, because an AsyncTask instance can run only once; the
            // feed address comes from the build configuration.
            new DownloadXmlTask().execute(BuildConfig.SAFETY_FEED_URL);
        }

    }

    /* Counts the messages present in the xml feed (emergency alert)
     */
    private class DownloadXmlTask extends AsyncTask<String, Void, String> {
        /**
         * Runs on a background thread. Only urls[0] is read, so any further arguments to execute
         * are ignored.
         */
        @Override
        protected String doInBackground(String... urls) {
            try {
                 // On success it returns NetworkUtils' string unchanged; onPostExecute expects it
                 // to be JSON array text.
                 return NetworkUtils.loadXmlFromNetwork(urls[0]);
            } catch (IOException e) {
                e.printStackTrace();
                // Failures become plain marker strings rather than null. Since they don't start
                // with '[', the JSONArray constructor rejects them below and the badge is left
                // unchanged.
                return "Connection error";
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return "XML error";
            }
        }
        @Override
        protected void onPostExecute(String result) {
            // A null or empty result is skipped before parsing, so nothing is shown and no
            // exception is thrown.
            if(result != null && !result.equals("")) {
                try {
                    // Runs on the main thread, which makes touching alertCounter here permissible;
                    // any text that isn't a JSON array, including the error markers, throws
                    // JSONException.
                    JSONArray jsonArray = new JSONArray(result);
                    int countJSONArray = jsonArray.length();
                    // With zero entries the badge keeps its default look, so an empty feed shows
                    // no number and no circle.
                    if(countJSONArray > 0) {
                        // For a result such as a three-element array, length is 3 and the badge
                        // shows "3" on the circle background set below.
                        alertCounter.setText(Integer.toString(countJSONArray));

                        // On Lollipop and newer the background goes through setBackground; older
                        // releases use setBackgroundDrawable.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                            if (AccessController.getContext() != null)
                            alertCounter.setBackground(getResources().getDrawable(R.drawable.circle));
                        } else {
                            if (AccessController.getContext() != null)
                                alertCounter.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle));
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed; the badge stays as it was and the user sees
                    // no error.
                    e.printStackTrace();
                }
            }
        }
    }

    //Updates the "online" status of the app -> wifiConnected and mobileConnected
    public void updateConnectedFlags() {
        // The system connectivity service, looked up again on every call rather than cached.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which the null test
        // below handles before isConnected is called.
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            // At most one flag becomes true, depending on the active network's type. A connection
            // of any type other than mobile, such as ethernet, counts as Wi-Fi.
            wifiConnected = activeInfo.getType() != ConnectivityManager.TYPE_MOBILE;
            // For example, an active mobile connection gives wifiConnected false and
            // mobileConnected true; a Wi-Fi one gives the reverse.
            mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        } else {
            // A missing or not-yet-connected network clears both flags, so every gated handler
            // shows the dialog.
            wifiConnected = false;
            mobileConnected = false;
        }
    }

    //Shows an alert when there is no network connection
    public void networkAlert() {
        // Built on the activity context, since a dialog must be attached to a window.
        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // setCancelable(false) means neither the back button nor a tap outside closes the dialog;
        // only the OK button does.
        builder.setMessage("No Network Connection").setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing only closes the dialog; connectivity is checked again at the
                        // next tap.
                        dialog.dismiss();
                    }
                });
        // Every call creates and shows a new dialog; nothing keeps a reference to an earlier one.
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
