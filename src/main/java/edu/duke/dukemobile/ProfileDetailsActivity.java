/*
 * Shows the full directory entry for one person. The DirectoryProfile passed as the "dirProfile"
 * extra supplies the name shown at once and the key for the details request. onCreate starts a
 * DirectoryProfileQueryTask, which downloads the JSON off the main thread; its onPostExecute hands
 * the JSON to createDirectoryProfile, which fills each detail view or hides it along with its
 * label. createDirectoryProfile also writes the joined email, phone and fax text onto the
 * directoryProfile field, and the add-to-address-book listener set afterwards reads those values
 * when tapped to prefill a new contact. The logo and footer links open fixed pages in Custom Tabs.
 */
package edu.duke.dukemobile;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.firebase.analytics.FirebaseAnalytics;

import edu.duke.dukemobile.utilities.DirectoryProfile;
import edu.duke.dukemobile.utilities.NetworkUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDetailsActivity extends AppCompatActivity {

    private AsyncTask<URL, Void, String> task;
    /**
     * Comes from the intent and is the state shared between parsing and the contact button:
     * createDirectoryProfile sets its email, phones and faxes, and the click handler reads them.
     */
    private DirectoryProfile directoryProfile;
    private ProgressBar dirLoadingIndicator;
    private ImageView dukeLogoButton;
    private TextView mDisplayName;
    private TextView mTitles;
    private TextView mEmail;
    private TextView mPobox;
    private TextView mAddress;
    private TextView mNickName;
    private TextView mAffiliations;
    private TextView mFaxes;
    private TextView mPhone;
    private TextView mDepartment;
    /**
     * Has no click listener until a response parses; its text is drawn in Font Awesome like the
     * footer links.
     */
    private TextView addToAddressBook;
    private TextView phoneLabel;
    private TextView faxLabel;
    private TextView mDepartmentLabel;
    private TextView mEmailLabel;
    private TextView mPoboxLabel;
    private TextView mAddressLabel;
    private TextView mTitlesLabel;
    private TextView mNickNameLabel;
    private TextView mAffiliationsLabel;
    private TextView aboutDukeMobileTv;
    private TextView privacyPolicyTv;
    private Typeface fontAwesome;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Found before the task starts, since execute runs onPreExecute on this thread and that
        // shows this indicator.
        dirLoadingIndicator = (ProgressBar) findViewById(R.id.dir_loading_indicator);

        // The profile must be in the intent: its display name and key are read right after the
        // views are found.
        directoryProfile = (DirectoryProfile) getIntent().getExtras().getSerializable("dirProfile");

        dukeLogoButton = (ImageView) findViewById(R.id.duke_logo);

        mDisplayName = (TextView) findViewById(R.id.display_name);
        addToAddressBook = (TextView) findViewById(R.id.addr_book);
        mDepartment = (TextView) findViewById(R.id.depts);
        mEmail = (TextView) findViewById(R.id.email);
        mPobox = (TextView) findViewById(R.id.pobox);
        mAddress = (TextView) findViewById(R.id.address);
        mPhone = (TextView) findViewById(R.id.phones);
        mFaxes = (TextView) findViewById(R.id.fax);
        mTitles = (TextView) findViewById(R.id.title);
        mNickName = (TextView) findViewById(R.id.nickname);
        mAffiliations = (TextView) findViewById(R.id.affiliation);

        // Each label is hidden together with its value when the matching JSON key is missing or
        // null.
        faxLabel = (TextView) findViewById(R.id.fax_label);
        phoneLabel = (TextView) findViewById(R.id.phone_label);

        mDepartmentLabel = (TextView) findViewById(R.id.dept_label);
        mEmailLabel = (TextView) findViewById(R.id.email_label);
        mPoboxLabel = (TextView) findViewById(R.id.pobox_label);
        mAddressLabel = (TextView) findViewById(R.id.address_label);
        mTitlesLabel = (TextView) findViewById(R.id.title_label);
        mNickNameLabel = (TextView) findViewById(R.id.nickname_label);
        mAffiliationsLabel = (TextView) findViewById(R.id.affiliation_label);

        aboutDukeMobileTv = (TextView) findViewById(R.id.about);
        privacyPolicyTv = (TextView) findViewById(R.id.privacy);

        fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        aboutDukeMobileTv.setTypeface( fontAwesome );
        privacyPolicyTv.setTypeface(fontAwesome);
        addToAddressBook.setTypeface(fontAwesome);

        // Shown before the request finishes; createDirectoryProfile later replaces it with the
        // JSON display_name, or hides the view when that key is missing or null.
        mDisplayName.setText(directoryProfile.getDisplayName());

        URL queryUrl = NetworkUtils.buildDirectoryProfileDetailsUrl(directoryProfile.getLdapKey());

        task = new DirectoryProfileQueryTask();
        try {
            // Waits at most 200 microseconds; a timeout is only printed and the task goes on. Its
            // result is handled in onPostExecute, which runs on the main thread only after
            // onCreate returns, when every view it uses is assigned.
            task.execute(queryUrl).get(200, TimeUnit.MICROSECONDS);

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        // Each of the three listeners builds a fresh CustomTabsIntent with the same navy toolbar
        // and differs only in the URL.
        dukeLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(ProfileDetailsActivity.this, Uri.parse("https://duke.edu"));
            }

        });

        //open app creator's website
        aboutDukeMobileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(ProfileDetailsActivity.this, Uri.parse("https://oit.duke.edu/what-we-do/applications/dukemobile"));
            }

        });

        //open privacy policy website
        privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                builder.setToolbarColor(Color.parseColor("#001A57"));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(ProfileDetailsActivity.this, Uri.parse("https://oit.duke.edu/about/policies/duke-universitys-dukemobile-privacy-policy"));
            }

        });


    }

    class DirectoryProfileQueryTask extends AsyncTask<URL, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dirLoadingIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(URL... urls) {

            // Only the first URL is read; onCreate passes one.
            URL searchUrl = urls[0];
            String result = null;
            try {
                result =  NetworkUtils.getResponseFromHttpUrl(searchUrl);
            } catch (IOException e) {
                // An IOException leaves result null here; no error text is substituted.
                e.printStackTrace();
            }
            return result;

        }

        @Override
        protected void onPostExecute(String main_result) {
            super.onPostExecute(main_result);
            // Hidden first, so it disappears on every outcome, including empty text and parse
            // errors.
            dirLoadingIndicator.setVisibility(View.GONE);
            // A failed request (null or the error reply) shows a toast. On a failure, an empty
            // response or a JSONException no contact listener is set, because setOnClickListener
            // comes after the parse in the try.
            if (main_result == null || main_result.equals(NetworkUtils.NETWORK_ERROR)) {
                // The toast shows the NETWORK_ERROR text itself.
                Toast.makeText(getBaseContext(), NetworkUtils.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
            } else if (!main_result.equals("")) {

                try {
                    // The body must be a JSON object; anything else throws JSONException, which is
                    // only printed.
                    JSONObject result = new JSONObject(main_result);
                    // Fills the views and the directoryProfile field before the listener below is
                    // set, so a tap sees whatever this parse stored.
                    createDirectoryProfile(result);

                    //open the contacts app with this profile's phones, name and email prefilled
                    addToAddressBook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the system's insert-contact screen with fields prefilled from
                            // the shared profile.
                            Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                            contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                            ArrayList<ContentValues> contact = new ArrayList<>();
                            if(directoryProfile.getPhones() != null && !directoryProfile.getPhones().isEmpty()) {
                                // Phones were joined with newlines by joinLines, so splitting
                                // restores one number per element: "555-1000\n555-2000" gives two
                                // work phone rows.
                                String[] phones = directoryProfile.getPhones().split("\n");
                                for(int i = 0; i < phones.length; i++) {
                                    // Each number becomes its own data row tagged with the phone
                                    // MIME type.
                                    ContentValues phone = new ContentValues();
                                    phone.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phones[i]);
                                    phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);

                                    contact.add(phone);
                                    // The extra is put again after each addition, and the email
                                    // loop below adds to and puts the same list, so phone rows and
                                    // extra email rows travel together.
                                    contactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contact);
                                }

                            }
                            // The name comes from the intent's profile, not from the JSON
                            // display_name.
                            contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, directoryProfile.getDisplayName());
                            // Email is only stored when the JSON has "emails", and it may hold
                            // several addresses separated by newlines: the first goes in the email
                            // field, each other one in an email row of its own.
                            String[] emails = directoryProfile.getEmail() != null ? directoryProfile.getEmail().split("\n") : new String[1];
                            for(int i = 1; i < emails.length; i++) {
                                ContentValues email = new ContentValues();
                                email.put(ContactsContract.CommonDataKinds.Email.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                                email.put(ContactsContract.CommonDataKinds.Email.ADDRESS, emails[i]);
                                contact.add(email);
                                contactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contact);
                            }
                            // When no email was stored, emails is new String[1], so the loop above
                            // runs zero times and emails[0] is null, which is what goes in as
                            // EMAIL.
                            contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, emails[0]);

                            startActivity(contactIntent);
                        }
                    });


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

    /**
     * Fills the detail views from the downloaded JSON and stores email, phones and faxes on the current profile
     */
    private DirectoryProfile createDirectoryProfile(JSONObject profile_json) {
        DirectoryProfile profile = new DirectoryProfile();
        // Each key is handled on its own. A JSONException, such as a listed key holding a
        // non-array, jumps to the catch, so that field and every field after it keep their layout
        // state.
        try {

            if (!profile_json.isNull("display_name")) {
                String display_name = profile_json.getString("display_name");
                mDisplayName.setText(display_name);
            } else {
                // Only the name itself is hidden, as it has no label, and the name shown from the
                // intent disappears as well.
                mDisplayName.setVisibility(View.GONE);
            }

            if (!profile_json.isNull("titles")) {
                // One line per element: ["Professor","Chair"] gives Professor, newline, Chair.
                String title = joinLines(profile_json.getJSONArray("titles"));
                mTitles.setText(title);
            } else {
                mTitles.setVisibility(View.GONE);
                mTitlesLabel.setVisibility(View.GONE);
            }

            if (!profile_json.isNull("emails")) {
                String email = joinLines(profile_json.getJSONArray("emails"));
                mEmail.setText(email);
                // Stored on the shared profile for the contact button; titles, boxes and addresses
                // are only shown.
                directoryProfile.setEmail(email);
            } else {
                mEmail.setVisibility(View.GONE);
                mEmailLabel.setVisibility(View.GONE);
            }

            if (!profile_json.isNull("post_office_box")) {
                String pobox = joinLines(profile_json.getJSONArray("post_office_box"));
                mPobox.setText(pobox);
            } else {
                mPobox.setVisibility(View.GONE);
                mPoboxLabel.setVisibility(View.GONE);
            }

            if (!profile_json.isNull("address")) {
                String address = joinLines(profile_json.getJSONArray("address"));
                mAddress.setText(address);
            } else {
                mAddress.setVisibility(View.GONE);
                mAddressLabel.setVisibility(View.GONE);
            }

            if (!profile_json.isNull("phones")) {
                String phones = joinLines(profile_json.getJSONArray("phones"));
                // Kept newline-joined so the contact handler can split it back into separate
                // numbers.
                directoryProfile.setPhones(phones);
                mPhone.setText(phones);

            } else {
                mPhone.setVisibility(View.GONE);
                phoneLabel.setVisibility(View.GONE);
            }

            if (!profile_json.isNull("faxes")) {
                String faxes = joinLines(profile_json.getJSONArray("faxes"));
                // Faxes are stored, but the contact handler reads only phones and email.
                directoryProfile.setFaxes(faxes);
                mFaxes.setText(faxes);
            } else {
                mFaxes.setVisibility(View.GONE);
                faxLabel.setVisibility(View.GONE);
            }

            if (!profile_json.isNull("department")) {
                // Read as a single value, not an array, unlike the fields above.
                String department = profile_json.getString("department");
                mDepartment.setText(department);
            } else {
                mDepartment.setVisibility(View.GONE);
                mDepartmentLabel.setVisibility(View.GONE);
            }

            if (!profile_json.isNull("nickname")) {
                String nickname = profile_json.getString("nickname");
                mNickName.setText(nickname);
            } else {
                mNickName.setVisibility(View.GONE);
                mNickNameLabel.setVisibility(View.GONE);
            }

            if (!profile_json.isNull("primary_affiliation")) {
                String primary_affiliation = profile_json.getString("primary_affiliation");
                mAffiliations.setText(primary_affiliation);
            } else {
                mAffiliations.setVisibility(View.GONE);
                mAffiliationsLabel.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return profile;

    }

    /**
     * Joins the array's strings with newlines. JSONArray.join writes each element as a JSON
     * literal, quoted and escaped ("/" as "\/"), so it is not used for display text.
     */
    private static String joinLines(JSONArray array) throws JSONException {
        // The separator goes only between elements: ["a","b"] gives "a\nb", and an empty array
        // gives an empty string.
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) {
                joined.append("\n");
            }
            joined.append(array.getString(i));
        }
        return joined.toString();
    }




}
