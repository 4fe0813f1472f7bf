/*
 * Builds a safety screen with contact rows that dial numbers, start an email or open fixed web
 * pages, plus a list of emergency alerts read from a feed. onCreate loads fonts, binds the views
 * and attaches their click handlers. It then refreshes the static connection flags through
 * updateConnectedFlags before loadPage reads them to decide whether to start DownloadXmlTask. The
 * task fetches the feed off the main thread as a string or an error marker. Its onPostExecute then
 * adds an all-clear row, an error row or one row per alert to emergenciesLayout, using
 * getImageSize for icon sizes and formatDate for alert dates.
 */
package edu.duke.dukemobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.firebase.analytics.FirebaseAnalytics;

import edu.duke.dukemobile.utilities.NetworkUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class SafetyActivity extends AppCompatActivity {

    public static final String WIFI = "Wi-Fi";
    public static final String ANY = "Any";

    // Whether there is a Wi-Fi connection.
    private static boolean wifiConnected = false;
    // Whether there is a mobile connection.
    private static boolean mobileConnected = false;

    private FirebaseAnalytics mFirebaseAnalytics;

    private ImageView dukeLogoButton;
    private LinearLayout callDukePoliceRow;
    private LinearLayout call911Row;
    private LinearLayout liveSafeRow;
    private LinearLayout callOccSafetyRow;
    private LinearLayout submitOccReportRow;
    private LinearLayout emailOccEmailRow;
    private TextView occSafetyLabel;
    private TextView submitTipLabel;
    private TextView learnMoreLiveSafe;
    private TextView whatToDo;
    private TextView emergencyInfo;
    /**
     * Container that onPostExecute appends alert rows to. Rows are only added here, never removed,
     * so each completed download stacks new rows under any earlier ones.
     */
    private LinearLayout emergenciesLayout;
    private TextView aboutDukeMobileTv;
    private TextView privacyPolicyTv;
    private Typeface fontAwesome;
    private Typeface open_sans;
    private Typeface open_sans_bold;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which return null until the layout is
        // inflated.
        setContentView(R.layout.activity_safety);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Has to run before loadPage at the end of onCreate, because loadPage only reads the flags
        // and never checks the network itself.
        updateConnectedFlags();

        // open_sans_bold is also used by onPostExecute for alert headers; the download starts only
        // at the end of onCreate, so the typeface is set before any row is built.
        open_sans = Typeface.createFromAsset(getAssets(),
                "fonts/OpenSans-Regular.ttf");
        open_sans_bold = Typeface.createFromAsset(getAssets(),
                "fonts/OpenSans-Bold.ttf");

        // Initialize variables from XML.
        dukeLogoButton = (ImageView) findViewById(R.id.duke_logo);
        // Each cast depends on the layout declaring that view as a LinearLayout; any other view
        // type throws ClassCastException when the screen is created.
        callDukePoliceRow = (LinearLayout) findViewById(R.id.call_duke_police_row);
        call911Row = (LinearLayout) findViewById(R.id.call_duke_911_row);
        liveSafeRow = (LinearLayout) findViewById(R.id.live_safe_row);
        callOccSafetyRow = (LinearLayout) findViewById(R.id.call_occ_safety_row);
        submitOccReportRow = (LinearLayout) findViewById(R.id.submit_report_row);
        emailOccEmailRow = (LinearLayout) findViewById(R.id.email_row);
        occSafetyLabel = (TextView) findViewById(R.id.occ_safety_label);
        submitTipLabel = (TextView) findViewById(R.id.submit_tip);
        learnMoreLiveSafe = (TextView) findViewById(R.id.learn_more_livesafe_link);
        whatToDo = (TextView) findViewById(R.id.what_to_do_link);
        emergencyInfo = (TextView) findViewById(R.id.more_emer_info_link);
        emergenciesLayout = (LinearLayout) findViewById(R.id.emergencies_layout);

        // The generic findViewById infers TextView from the field type, so no cast is written
        // here.
        aboutDukeMobileTv = findViewById(R.id.about);
        privacyPolicyTv = findViewById(R.id.privacy);

        // Font Awesome typeface for the about and privacy links
        fontAwesome = Typeface.createFromAsset(getAssets(),
                "fonts/fontawesome-webfont.ttf");
        // Applied to both labels so any icon glyphs in their text render from the bundled icon
        // font rather than the system font.
        aboutDukeMobileTv.setTypeface(fontAwesome);
        privacyPolicyTv.setTypeface(fontAwesome);

        occSafetyLabel.setTypeface(open_sans_bold);
        submitTipLabel.setTypeface(open_sans_bold);

        // Add handlers
        dukeLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh builder per click gives every link handler the same toolbar color.
                // launchUrl sends an ACTION_VIEW intent, so a browser without Custom Tabs support
                // still opens the page.
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SafetyActivity.this, Uri.parse("https://university.example"));
            }
        });
        callDukePoliceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer; the user still presses call, so the app
                // needs no call-phone permission.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:+1-555-010-0100"));
                startActivity(intent);
            }
        });
        call911Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Same dial-only intent as the row above, prefilled with the emergency number.
                intent.setData(Uri.parse("tel:911"));
                startActivity(intent);
            }
        });
        liveSafeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pkgMgr = getPackageManager();
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, which selects the store-page fallback below.
                Intent launchIntent = pkgMgr.getLaunchIntentForPackage("com.livesafe.activities");
                if (launchIntent == null) {
                    launchIntent = new Intent(Intent.ACTION_VIEW);
                    // The store link opens in its own task instead of being stacked on this
                    // activity.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.livesafe.activities"));
                }
                startActivity(launchIntent);
            }
        });
        callOccSafetyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:+15550100101"));
                startActivity(intent);
            }
        });
        submitOccReportRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SafetyActivity.this, Uri.parse("https://www.safety.university.example/report-safety-issue-or-concern"));
            }
        });
        emailOccEmailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EXTRA_EMAIL takes an array, so one recipient is wrapped in a one-element array.
                // The system chooser then lists apps that accept text/plain sends.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailto:"));
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"safety@mc.university.example"});
                startActivity(intent);
            }
        });
        learnMoreLiveSafe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SafetyActivity.this, Uri.parse("https://prepare.university.example/programs/livesafe"));
            }
        });
        whatToDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SafetyActivity.this, Uri.parse("https://emergency.university.example/what-to-do.html"));
            }
        });
        emergencyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SafetyActivity.this, Uri.parse("https://emergency.university.example/"));
            }
        });
        aboutDukeMobileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SafetyActivity.this, Uri.parse("https://oit.university.example/what-we-do/applications/campusmobile"));
            }
        });
        privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SafetyActivity.this, Uri.parse("https://oit.university.example/about/policies/campusmobile-privacy-policy"));
            }
        });


        // Load page.
        loadPage();
    }

    // Uses AsyncTask to download the emergency news XML feed.
    public void loadPage() {

        // The flags are static and change only in updateConnectedFlags, so they describe the
        // network at the last check. If neither is set, the user sees a toast and no request is
        // made.
        if ((wifiConnected || mobileConnected)) {
            // The feed URL comes from build configuration. execute runs doInBackground on a worker
            // thread and delivers its string to onPostExecute on the main thread.
            new DownloadXmlTask().execute(BuildConfig.SAFETY_FEED_URL);
        }
        else {
            Toast toast = Toast.makeText(getBaseContext(), "No network connection", Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    // Checks the network connection and sets the wifiConnected and mobileConnected variables accordingly.
    public void updateConnectedFlags() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Activity.CONNECTIVITY_SERVICE);

        // Null when there is no default network, which the check below treats the same as a
        // disconnected network.
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            // A connection of any type other than mobile, such as ethernet, counts as Wi-Fi.
            wifiConnected = activeInfo.getType() != ConnectivityManager.TYPE_MOBILE;
            // For example, an active cellular network gives wifiConnected false and
            // mobileConnected true, and no active network gives both false, so at most one flag is
            // ever true.
            mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        } else {
            wifiConnected = false;
            mobileConnected = false;
        }
    }

    // Used to dynamically set the width/height of alert icons.
    private int getImageSize() {
        // The size is in raw pixels and is chosen only by exact match against the density bucket
        // constants, not by scaling.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        int size;

        // For example, a device reporting DENSITY_HIGH (240 dpi) gets 90 pixels, and
        // DENSITY_XXHIGH (480 dpi) gets 130.
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                size = 50;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                size = 70;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                size = 90;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                size = 110;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                size = 130;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                size = 150;
                break;
            default:
                // Any density between the named buckets, such as 420 dpi, lands here and gets 200
                // pixels, which is larger than the 150 given to DENSITY_XXXHIGH.
                size = 200;
        }
        return size;
    }

    // Formats the date from "EEE, d MMM yyyy HH:mm" (English day and month names) to "MM/dd/yyyy"
    public String formatDate(String currentFormat) {
        // Locale.US lets English day and month abbreviations parse whatever the device locale is.
        // New formatters per call avoid sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat inputFormatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.US);
        SimpleDateFormat outputFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        // Stays null when parsing fails, so callers get null rather than an exception for a
        // malformed date.
        String finalDate = null;

        try {
            // parse(String) reads from the start and may stop early, so trailing text after the
            // minutes, such as seconds or a time-zone suffix, is ignored rather than rejected.
            Date date = inputFormatter.parse(currentFormat);
            // Hours and minutes are dropped; only a two-digit month, a two-digit day and a
            // four-digit year remain.
            finalDate = outputFormatter.format(date);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        return finalDate;
    }

    // Downloads the feed away from the main UI thread and shows the result
    // in onPostExecute.
    private class DownloadXmlTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                // Only the first URL is used, and the loader's string is passed on unchanged for
                // onPostExecute to classify.
                return NetworkUtils.loadXmlFromNetwork(urls[0]);
            } catch (IOException e) {
                // These marker strings are matched literally in onPostExecute, so renaming one
                // here without changing that check would send it to the JSON branch instead.
                return "Connection error";
            } catch (XmlPullParserException e) {
                return "XML error";
            }
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

            // The same pixel value is used for width and height, so every alert icon is square.
            int imgsize = getImageSize();
            LinearLayout alertLayout = new LinearLayout(getBaseContext());
            LinearLayout horizontalLayout = new LinearLayout(getBaseContext());
            LinearLayout verticalLayout = new LinearLayout(getBaseContext());


            // Handles the "all clear" case
            if (result == null || result.isEmpty() || result.equals("[]")) {
                LinearLayout.LayoutParams imgparam = new LinearLayout.LayoutParams(imgsize, imgsize);
                ImageView icon = new ImageView(getBaseContext());
                TextView alertMessage = new TextView(getBaseContext());

                alertLayout.setOrientation(LinearLayout.VERTICAL);
                horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                verticalLayout.setOrientation(LinearLayout.VERTICAL);

                // The 15-pixel right margin separates the icon from the text beside it.
                imgparam.setMargins(0, 0, 15, 0);
                icon.setImageResource(R.mipmap.icon_clear);
                icon.setLayoutParams(imgparam);

                alertMessage.setText(getResources().getString(R.string.all_clear_txt));
                alertMessage.setTextColor(Color.parseColor("#262626"));

                verticalLayout.addView(alertMessage);
                horizontalLayout.addView(icon);
                horizontalLayout.addView(verticalLayout);
                alertLayout.addView(horizontalLayout);
                emergenciesLayout.addView(alertLayout);
            }
            // Handles http or xml error
            else if (result.equals("error") || result.equals("Connection error") || result.equals("XML error")) {
                LinearLayout.LayoutParams imgparam = new LinearLayout.LayoutParams(imgsize, imgsize);
                alertLayout = new LinearLayout(getBaseContext());
                horizontalLayout = new LinearLayout(getBaseContext());
                verticalLayout = new LinearLayout(getBaseContext());
                ImageView warningIcon = new ImageView(getBaseContext());
                TextView infoHeader = new TextView(getBaseContext());
                TextView emerlink = new TextView(getBaseContext());

                alertLayout.setOrientation(LinearLayout.VERTICAL);
                horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                verticalLayout.setOrientation(LinearLayout.VERTICAL);

                // The warning icon gets its own square layout params with the same 15-pixel gap
                // used by the other branches.
                LinearLayout.LayoutParams temparam = new LinearLayout.LayoutParams(imgsize, imgsize);
                temparam.setMargins(0, 0, 15, 0);
                warningIcon.setImageResource(R.mipmap.icon_warning);
                warningIcon.setLayoutParams(temparam);

                infoHeader.setText(getResources().getString(R.string.alert_error_txt));
                infoHeader.setTextColor(Color.parseColor("#262626"));

                imgparam.setMargins(0, 0, 0, 0);

                emerlink.setTextColor(Color.parseColor("#0680cd"));
                emerlink.setText("emergency.university.example »");

                verticalLayout.addView(infoHeader);
                horizontalLayout.addView(warningIcon);
                horizontalLayout.addView(verticalLayout);
                // Adding to verticalLayout after it is already attached still works, and it puts
                // the link below the header.
                verticalLayout.addView(emerlink);

                // The whole row is clickable and opens the emergency page in a Custom Tab.
                alertLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(Color.parseColor("#001A57"));
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(SafetyActivity.this, Uri.parse("https://emergency.university.example/"));
                    }
                });
                alertLayout.addView(horizontalLayout);
                emergenciesLayout.addView(alertLayout);
            }
            else {
                try {
                    // Read in and parse new emergency information.
                    JSONArray ja = new JSONArray((result));
                    for (int i = 0; i < ja.length(); i++){
                        // getString returns the JSON text of an object element, so entries work
                        // whether the array holds objects or strings containing object JSON.
                        JSONObject jo = new JSONObject(ja.getString(i));
                        // getString throws when a key is missing, which ends the loop. Rows
                        // already added for earlier entries stay on screen.
                        String titleText = jo.getString("title");
                        String link = jo.getString("link");
                        String date = formatDate(jo.getString("pubDate"));
                        // The header reads as a space, the date in MM/dd/yyyy form, then a colon
                        // and a space.
                        String dateMessage = " " + date + ": ";

                        ImageView warningIcon = new ImageView(getBaseContext());
                        TextView infoHeader = new TextView(getBaseContext());
                        TextView infoContent = new TextView(getBaseContext());
                        TextView emerSafetyLink = new TextView(getBaseContext());

                        warningIcon.setImageResource(R.mipmap.icon_warning);
                        LinearLayout.LayoutParams temparam = new LinearLayout.LayoutParams(imgsize, imgsize);
                        temparam.setMargins(0, 0, 15, 0);
                        warningIcon.setLayoutParams(temparam);

                        infoHeader.setText(dateMessage);
                        infoHeader.setTypeface(open_sans_bold);
                        infoContent.setText(titleText);
                        emerSafetyLink.setText(" Read more »");

                        infoHeader.setTextColor(Color.parseColor("#262626"));
                        infoContent.setTextColor(Color.parseColor("#262626"));
                        emerSafetyLink.setTextColor(Color.parseColor("#0680cd"));

                        // New containers per entry are required because a View can have only one
                        // parent. Reusing the previous entry's layouts would throw
                        // IllegalStateException on the next addView.
                        alertLayout = new LinearLayout(getBaseContext());
                        horizontalLayout = new LinearLayout(getBaseContext());
                        verticalLayout = new LinearLayout(getBaseContext());

                        alertLayout.setOrientation(LinearLayout.VERTICAL);
                        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                        verticalLayout.setOrientation(LinearLayout.VERTICAL);

                        verticalLayout.addView(infoHeader);
                        verticalLayout.addView(infoContent);
                        verticalLayout.addView(emerSafetyLink);
                        horizontalLayout.addView(warningIcon);
                        horizontalLayout.addView(verticalLayout);

                        alertLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(Color.parseColor("#001A57"));
                                CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(SafetyActivity.this, Uri.parse("https://emergency.university.example/"));
                            }
                        });
                        // Each alert row spans the full width, takes the height of its content,
                        // and keeps a 20-pixel gap below it to separate it from the next alert.
                        LinearLayout.LayoutParams headparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        headparam.setMargins(0, 0, 0, 20);
                        alertLayout.setLayoutParams(headparam);


                        alertLayout.addView(horizontalLayout);
                        emergenciesLayout.addView(alertLayout);
                    }
                } catch (JSONException j) {
                    // The stack trace is only printed; the user sees whatever rows were added
                    // before the failure, or none.
                    j.printStackTrace();
                }
            }
        }

    }
}
