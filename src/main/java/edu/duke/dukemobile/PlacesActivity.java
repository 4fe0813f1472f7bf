/*
 * Shows a menu of place categories. Tapping a row logs an analytics select_content event and opens
 * PlacesListingActivity with that row's category key. The logo, about and privacy links open fixed
 * web pages in Custom Tabs with the same toolbar colour. All wiring happens once in onCreate;
 * openPlaceCategory is the single path from any category row to the listing screen.
 */
package edu.duke.dukemobile;

import android.content.Intent;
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

public class PlacesActivity extends AppCompatActivity {

    private LinearLayout diningRow, linkRow, dukeCardRow, dukeStoresRow, gardensRow;
    /**
     * The "more than" views and the about and privacy labels are drawn with the icon font set in
     * onCreate, not the default typeface.
     */
    private TextView diningMoreThan, linkMoreThan, cardMoreThan, storesMoreThan, gardensMoreThan, aboutDukeMobileTv, privacyPolicyTv;
    private ImageView dukeLogoButton;
    private Typeface fontAwesome;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * One Bundle is shared by every click. Each call to openPlaceCategory overwrites the same two
     * keys, so values from earlier taps do not build up.
     */
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_places);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Created after the analytics instance and before any listener can fire, so
        // openPlaceCategory always finds a bundle.
        bundle = new Bundle();

        dukeLogoButton = (ImageView) findViewById(R.id.duke_logo);

        dukeLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(PlacesActivity.this, Uri.parse("https://duke.edu"));
            }
        });

        diningRow = (LinearLayout) findViewById(R.id.dining_row);
        linkRow = (LinearLayout) findViewById(R.id.link_row);
        dukeCardRow = (LinearLayout) findViewById(R.id.duke_card_row);
        dukeStoresRow = (LinearLayout) findViewById(R.id.duke_stores_row);
        gardensRow = (LinearLayout) findViewById(R.id.gardens_row);

        diningMoreThan = (TextView) findViewById(R.id.din_more_than);
        linkMoreThan = (TextView) findViewById(R.id.link_more_than);
        cardMoreThan = (TextView) findViewById(R.id.card_more_than);
        storesMoreThan = (TextView) findViewById(R.id.stores_more_than);
        gardensMoreThan = (TextView) findViewById(R.id.gardens_more_than);
        aboutDukeMobileTv = (TextView) findViewById(R.id.about);
        privacyPolicyTv =  (TextView) findViewById(R.id.privacy);

        // The icon font is loaded once and shared by all seven text views below.
        fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        diningMoreThan.setTypeface(fontAwesome);
        linkMoreThan.setTypeface(fontAwesome);
        cardMoreThan.setTypeface(fontAwesome);
        storesMoreThan.setTypeface(fontAwesome);
        gardensMoreThan.setTypeface(fontAwesome);
        aboutDukeMobileTv.setTypeface(fontAwesome);
        privacyPolicyTv.setTypeface(fontAwesome);


        // Each row passes a fixed lowercase key. For example, "dukecard" is logged as
        // "PLACES/DUKECARD" and sent unchanged as the place_tag extra.
        diningRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlaceCategory(PlacesListingActivity.class, "dining");
            }
        });

        linkRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlaceCategory(PlacesListingActivity.class, "link");
            }
        });

        dukeCardRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlaceCategory(PlacesListingActivity.class, "dukecard");
            }
        });

        dukeStoresRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlaceCategory(PlacesListingActivity.class, "stores");
            }
        });

        gardensRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlaceCategory(PlacesListingActivity.class, "gardens");
            }
        });

        aboutDukeMobileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(PlacesActivity.this, Uri.parse("https://oit.duke.edu/what-we-do/applications/dukemobile"));
            }
        });

        privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(PlacesActivity.this, Uri.parse("https://oit.duke.edu/about/policies/duke-universitys-dukemobile-privacy-policy"));
            }
        });
    }

    /**
     * Logs a select_content event for the chosen category, then opens toCall with the category
     * key.
     */
    private void openPlaceCategory (Class toCall, String key) {
        // toUpperCase uses the default locale, so the logged name depends on the device locale
        // while the extra keeps the key as given.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PLACES/" + key.toUpperCase());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Place Category");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // toCall is a raw Class, so any activity class can be opened; every row here passes
        // PlacesListingActivity.
        Intent intent = new Intent(getBaseContext(), toCall);
        // The receiving activity gets the lowercase key, not the uppercased analytics name.
        intent.putExtra("place_tag", key);
        startActivity(intent);
    }

}
