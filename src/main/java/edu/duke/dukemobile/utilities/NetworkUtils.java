/*
 * Turns a path and an optional query pair into a URL under BuildConfig.SERVER_URL, and offers two
 * GET readers: one returns a raw body or the NETWORK_ERROR string, the other turns RSS items into
 * a JSON array string. Every build method goes through buildUrl, which returns null instead of
 * throwing. Both readers open one connection per call, disconnect it in a finally block, and block
 * on the network, so they must run off the main thread.
 */
package edu.duke.dukemobile.utilities;

import android.net.Uri;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import edu.duke.dukemobile.BuildConfig;

/**
 * Builds the URLs of the directory, places and social media services (all under
 * BuildConfig.SERVER_URL) and fetches them; also reads the emergency RSS feed.
 */
public class NetworkUtils {

    private static final String DIRECTORY_SEARCH_PATH = "directory/search";
    private static final String DIRECTORY_PROFILE_PATH = "directory/profile";
    private static final String PLACES_PATH = "places";
    private static final String PLACE_DETAILS_PATH = "places/detail";
    private static final String SOCIAL_MEDIA_PATH = "social";

    /**
     * Body returned when the server answers with an error status; PlacesListingActivity shows a
     * toast for it.
     */
    public static final String NETWORK_ERROR = "Network error";

    /**
     * E.g. query "jo smith" gives SERVER_URL + "directory/search?q=jo%20smith";
     * appendQueryParameter does the encoding.
     */
    public static URL buildDirectorySearchUrl(String query) {
        return buildUrl(DIRECTORY_SEARCH_PATH, "q", query);
    }

    public static URL buildDirectoryProfileDetailsUrl(String ldapKey) {
        return buildUrl(DIRECTORY_PROFILE_PATH, "ldapkey", ldapKey);
    }

    public static URL buildPlacesUrl(String tag) {
        return buildUrl(PLACES_PATH, "tag", tag);
    }

    public static URL buildPlaceDetailsUrl(String placeId) {
        return buildUrl(PLACE_DETAILS_PATH, "id", placeId);
    }

    public static URL buildSocialMediaUrl() {
        // With a null name buildUrl adds no query, so the result is just SERVER_URL + "social".
        return buildUrl(SOCIAL_MEDIA_PATH, null, null);
    }

    private static URL buildUrl(String path, String queryName, String queryValue) {
        // Plain concatenation: SERVER_URL must end with a slash, or the path fuses into its last
        // segment.
        Uri.Builder builder = Uri.parse(BuildConfig.SERVER_URL + path).buildUpon();
        if (queryName != null) {
            builder.appendQueryParameter(queryName, queryValue);
        }
        try {
            return new URL(builder.build().toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the whole response body of a GET on url, or NETWORK_ERROR when the server answers
     * with an error status.
     */
    public static String getResponseFromHttpUrl(URL url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try {
            // Any status of 400 or above returns the NETWORK_ERROR constant, so callers tell
            // failure from a body only by comparing with it.
            if (urlConnection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                return NETWORK_ERROR;
            }
            Scanner scanner = new Scanner(urlConnection.getInputStream(), "UTF-8");
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty body has no token and gives "".
            scanner.useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Downloads an RSS feed and returns its items as a JSON array string, one object with title,
     * link and pubDate per item ("[]" when the feed has none).
     */
    public static String loadXmlFromNetwork(String urlString) throws IOException, XmlPullParserException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
        try {
            // No status check here: on an error status getInputStream throws IOException, which
            // reaches the caller.
            InputStream stream = urlConnection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);

            JSONArray items = new JSONArray();
            Map<String, String> item = null;
            String tag = null;
            // item is non-null only between an item's start and end tags, so the channel's own
            // title and link are skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (tag.equals("item")) {
                        item = new LinkedHashMap<>();
                    }
                } else if (event == XmlPullParser.TEXT && item != null && tag != null
                        && (tag.equals("title") || tag.equals("link") || tag.equals("pubDate"))) {
                    // Text is appended to what the item already holds for that tag, so two title
                    // elements "A" and "B" in one item are stored as "AB".
                    String text = item.containsKey(tag) ? item.get(tag) : "";
                    item.put(tag, text + parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("item") && item != null) {
                        items.put(new JSONObject(item));
                        item = null;
                    }
                    // Resetting at every end tag keeps whitespace between elements from being
                    // appended to the last field.
                    tag = null;
                }
            }
            return items.toString();
        } finally {
            urlConnection.disconnect();
        }
    }
}
