/*
 * Fetches the emergency feed URL with OkHttp on the executor's network thread, counts the item
 * start tags in the body, and reports the count or the exception through an EmergencyFeedCallback.
 * Each fetch calls exactly one of onFeedLoaded or onError.
 */
package edu.duke.dukemobile3.api

import android.util.Xml
import edu.duke.dukemobile3.BuildConfig
import edu.duke.giving_to_duke.AppExecutors
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser

/**
 * Reads the emergency alerts RSS feed and reports how many items it holds. The request and the callback
 * run on the network executor, never on the main thread.
 */
class EmergencyFeed(private val executors: AppExecutors) {

    fun fetchEmergencyFeed(emergencyFeedCallback: EmergencyFeedCallback) {
        executors.networkIO().execute {
            val count: Int
            try {
                val request = Request.Builder().url(BuildConfig.EMERGENCY_FEED_URL).build()
                // use closes the response both on success and when the HTTP-error exception is
                // thrown.
                count = OkHttpClient().newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("Emergency feed answered HTTP " + response.code)
                    }
                    // A missing body makes !! throw, which the catch below reports like any other
                    // failure.
                    countItems(response.body!!.string())
                }
            } catch (e: Exception) {
                emergencyFeedCallback.onError(e)
                // Returning here keeps onFeedLoaded from running after onError.
                return@execute
            }
            emergencyFeedCallback.onFeedLoaded(count)
        }
    }

    /**
     * Counts every item start tag at any depth: three items give 3, none give 0; malformed XML
     * throws into fetchEmergencyFeed's catch.
     */
    private fun countItems(rss: String): Int {
        val parser = Xml.newPullParser()
        parser.setInput(rss.reader())
        var items = 0
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.name == "item") {
                items += 1
            }
            event = parser.next()
        }
        return items
    }
}
