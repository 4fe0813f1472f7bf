/*
 * Shows a transportation menu whose two service rows and two footer links each open a web page in
 * a Custom Tab with a dark blue toolbar. onCreate binds the views, applies the Font Awesome
 * typeface to the footer links and attaches one click listener to each view. Only the two service
 * rows log an analytics select-content event, built in a bundle that the two row listeners reuse,
 * before opening their page.
 */
package edu.duke.dukemobile;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.firebase.analytics.FirebaseAnalytics;

public class TransportationActivity extends AppCompatActivity {

    private ImageView dukeLogoButton;
    private LinearLayout translocRow;
    private LinearLayout vanRequestRow;
    private TextView aboutDukeMobileTv;
    private TextView privacyPolicyTv;
    private Typeface fontAwesome;
    /**
     * Shared by both row listeners; each click overwrites the same two keys, so every logged event
     * carries only the item name of that click.
     */
    Bundle bundle;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transportation);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        bundle = new Bundle();
        dukeLogoButton = (ImageView) findViewById(R.id.duke_logo);
        translocRow = (LinearLayout) findViewById(R.id.transloc_row);
        vanRequestRow = (LinearLayout) findViewById(R.id.van_request_row);
        aboutDukeMobileTv = (TextView) findViewById(R.id.about);
        privacyPolicyTv = (TextView) findViewById(R.id.privacy);
        // Create Font Awesome Typeface (to use in Java classes)
        fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        // The about and privacy labels take this typeface, so any icon characters in them are
        // drawn from Font Awesome.
        aboutDukeMobileTv.setTypeface(fontAwesome);
        privacyPolicyTv.setTypeface(fontAwesome);


        // method to handle duke icon click
        dukeLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Duke's brand colors
                int colorRgb = Color.parseColor("#001A57");
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(colorRgb);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(TransportationActivity.this, Uri.parse("https://duke.edu"));
            }
        });

        // method to handle transloc row click
        translocRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item name comes from a string resource, so editing that resource changes how
                // this event is reported.
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.transloc_txt));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                // Logged before the tab opens, so the event is recorded even if the page never
                // loads.
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                // Duke's brand colors
                int colorRgb = Color.parseColor("#001A57");
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(colorRgb);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(TransportationActivity.this, Uri.parse("https://duke.transloc.com/"));

            }
        });

        // method to handle van request row click
        vanRequestRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.van_request));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                // Duke's brand colors
                int colorRgb = Color.parseColor("#001A57");
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(colorRgb);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(TransportationActivity.this, Uri.parse("https://duke.ridecell.com/"));
            }
        });

        // The footer links open their pages without logging an analytics event.
        aboutDukeMobileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Duke's brand colors
                int colorRgb = Color.parseColor("#001A57");
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(colorRgb);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(TransportationActivity.this, Uri.parse("https://oit.duke.edu/what-we-do/applications/dukemobile"));
            }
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
                customTabsIntent.launchUrl(TransportationActivity.this, Uri.parse("https://oit.duke.edu/about/policies/duke-universitys-dukemobile-privacy-policy"));
            }
        });
    }
}
