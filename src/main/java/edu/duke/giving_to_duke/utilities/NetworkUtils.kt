package edu.duke.giving_to_duke.utilities

import android.net.Uri
import edu.duke.giving_to_duke.BuildConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.Scanner

/*
Builds the giving server's URLs and talks to it over HTTP.
 */
object NetworkUtils {
    private const val FUND_CODES_PATH = "funds"
    private const val FUND_SEARCH_PATH = "funds/search"
    private const val PAYMENT_PATH = "payment"
    private const val QUERY_PARAM = "q"

    // Full list of fund codes
    fun buildFundCodesUrl(): URL? {
        // SERVER_URL is joined as is, so it has to end in "/": "…/api/" + "funds" gives
        // "…/api/funds".
        return toUrl(Uri.parse(BuildConfig.SERVER_URL + FUND_CODES_PATH))
    }

    // Fund search; the query is encoded and may be empty
    fun buildDukeFundSearchUrl(q: String): URL? {
        // The query is percent-encoded, so "a b&c" is sent as q=a%20b%26c.
        return toUrl(Uri.parse(BuildConfig.SERVER_URL + FUND_SEARCH_PATH).buildUpon()
            .appendQueryParameter(QUERY_PARAM, q)
            .build())
    }

    // Gift payment with the tokenized mobile payment data
    fun buildMobileTokenSubmitUrl(): URL? {
        return toUrl(Uri.parse(BuildConfig.SERVER_URL + PAYMENT_PATH))
    }

    private fun toUrl(uri: Uri): URL? {
        return try {
            // Callers get null for a malformed URL.
            URL(uri.toString())
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            null
        }
    }

    /*
    Returns the whole body of a GET, or null when it is empty. Failures are thrown to the caller.
     */
    @Throws(IOException::class)
    fun getResponseFromHttpUrl(url: URL): String? {
        val urlConnection = url.openConnection() as HttpURLConnection
        try {
            // "\\A" matches only at the start of the input, so next() returns the whole stream as
            // one token.
            val scanner = Scanner(urlConnection.inputStream, "UTF-8").useDelimiter("\\A")
            return if (scanner.hasNext()) scanner.next() else null
        } finally {
            // The connection is closed even when the read throws.
            urlConnection.disconnect()
        }
    }

    /*
    Posts a JSON body and returns the response body, or "Network error" when the request fails.
     */
    fun getResponseFromHttpUrlPost(url: URL, body: String): String {
        var urlConnection: HttpURLConnection? = null
        try {
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            // Must be set before outputStream is opened, or no body can be written.
            urlConnection.doOutput = true
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // use closes the stream, which ends the body before the response is read.
            urlConnection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val scanner = Scanner(urlConnection.inputStream, "UTF-8").useDelimiter("\\A")
            // Unlike the GET, an empty body gives "" here, not null.
            return if (scanner.hasNext()) scanner.next() else ""
        } catch (e: IOException) {
            e.printStackTrace()
            return "Network error"
        } finally {
            urlConnection?.disconnect()
        }
    }
}
