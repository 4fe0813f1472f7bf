package edu.duke.dukemobile3.oauth

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent
import edu.duke.dukemobile3.BuildConfig
import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.type.ViewTypes
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Sign-in with the mobile authorizer: the web login opens in a browser tab and redirects back to
 * OAuthRedirectActivity with a session token, which is exchanged for an access and a refresh token.
 * The tokens are kept in the app's SharedPreferences.
 */
class OAuthService private constructor(private val context: Context) {

    companion object {
        private const val TAG = "OAuthService"
        private const val PREFERENCES = "oauth_tokens"
        private const val SESSION_TOKEN = "session_token"
        private const val ACCESS_TOKEN = "access_token"
        private const val REFRESH_TOKEN = "refresh_token"
        private val httpClient = OkHttpClient()

        fun newInstance(context: Context): OAuthService {
            // The application context, so an instance held by a callback doesn't keep an activity
            // alive.
            return OAuthService(context.applicationContext)
        }
    }

    private val preferences
        get() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun isAuthenticated(): Boolean {
        // Only checks that an access token is stored, not that it is still accepted.
        return getAccessToken() != null
    }

    fun getAuthTokenWithWebLogin() {
        val customTabsIntent = CustomTabsIntent.Builder().build()
        // Needed because the context is the application context, not an activity.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        customTabsIntent.launchUrl(context, Uri.parse(BuildConfig.MOBILE_AUTHORIZER_URL))
    }

    fun getAccessToken(): String? {
        return preferences.getString(ACCESS_TOKEN, null)
    }

    fun setAccessToken(token: String) {
        preferences.edit().putString(ACCESS_TOKEN, token).apply()
    }

    fun setSessionToken(token: String) {
        preferences.edit().putString(SESSION_TOKEN, token).apply()
    }

    /**
     * Exchanges the stored session token for the access and refresh tokens; done(true) on the main
     * thread once they are stored.
     */
    fun requestAccessToken(done: (Boolean) -> Unit) {
        val sessionToken = preferences.getString(SESSION_TOKEN, null)
        if (sessionToken == null) {
            done(false)
            return
        }
        // The URL-encoded session token is appended directly to MOBILE_AUTH_TOKEN_URL, which must
        // end where a query parameter can start.
        val request = Request.Builder().url(BuildConfig.MOBILE_AUTH_TOKEN_URL + "session_token=" + Uri.encode(sessionToken)).build()
        // OkHttp calls back on a background thread, hence the post to the main looper.
        requestTokens(request) { stored ->
            Handler(Looper.getMainLooper()).post { done(stored) }
        }
    }

    /**
     * Gets a new access token with the refresh token and runs the checklist query again; when that
     * isn't possible the checklist listeners hear that sign-in is unavailable.
     */
    fun requestRefreshTokens(type: ViewTypes, context: Context) {
        val refreshToken = preferences.getString(REFRESH_TOKEN, null)
        if (refreshToken == null) {
            Repository.newInstance().onOAuthUnavailable()
            return
        }
        val request = Request.Builder().url(BuildConfig.REFRESH_URL)
            .post(FormBody.Builder().add(REFRESH_TOKEN, refreshToken).build()).build()
        // Runs on OkHttp's callback thread, not the main thread.
        requestTokens(request) { stored ->
            if (stored) {
                Repository.newInstance().getStudentChecklistData(type, context)
            } else {
                Repository.newInstance().onOAuthUnavailable()
            }
        }
    }

    /**
     * Forgets the tokens on the device and revokes the sign-in at the authorizer.
     */
    fun clearStoredTokens() {
        val refreshToken = preferences.getString(REFRESH_TOKEN, null)
        // Cleared locally before the revoke, so the user is signed out on the device even if the
        // revoke fails.
        preferences.edit().clear().apply()
        if (refreshToken != null) {
            val request = Request.Builder().url(BuildConfig.REVOKE_URL)
                .post(FormBody.Builder().add("token", refreshToken).build()).build()
            httpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.d(TAG, "revoke failed: $e")
                }

                override fun onResponse(call: Call, response: Response) {
                    // Closed to release the connection; the revoke answer is not checked.
                    response.close()
                }
            })
        }
    }

    /** Runs a token request and stores the tokens of a {access_token, refresh_token, expires_in} answer. */
    private fun requestTokens(request: Request, stored: (Boolean) -> Unit) {
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d(TAG, "token request failed: $e")
                stored(false)
            }

            override fun onResponse(call: Call, response: Response) {
                val tokens = response.use {
                    // Only a 2xx answer is parsed; any other status gives null.
                    if (it.isSuccessful) JSONObject(it.body!!.string()) else null
                }
                // An answer without access_token counts as a failure, the same as a refused
                // status.
                if (tokens == null || !tokens.has(ACCESS_TOKEN)) {
                    Log.d(TAG, "token request refused: " + response.code)
                    stored(false)
                    return
                }
                val editor = preferences.edit().putString(ACCESS_TOKEN, tokens.getString(ACCESS_TOKEN))
                // When the answer has no refresh_token, the stored one stays.
                if (tokens.has(REFRESH_TOKEN)) {
                    editor.putString(REFRESH_TOKEN, tokens.getString(REFRESH_TOKEN))
                }
                // commit writes synchronously on this background thread, so the tokens are
                // persisted before stored(true) is reported.
                editor.commit()
                stored(true)
            }
        })
    }
}
