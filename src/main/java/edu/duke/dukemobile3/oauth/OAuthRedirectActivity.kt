package edu.duke.dukemobile3.oauth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import edu.duke.dukemobile3.studentchecklist.StudentChecklistActivity

/**
 * Receives the sign-in redirect (dukemobile3://oauth?session_token=...), stores the session token and
 * exchanges it for the access and refresh tokens, then opens the student checklist and closes.
 */
class OAuthRedirectActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sessionToken = intent?.data?.getQueryParameter("session_token")
        // A redirect without session_token just closes; nothing is stored or requested.
        if (sessionToken == null) {
            finish()
            return
        }
        val oAuthService = OAuthService.newInstance(this)
        // Stored first, because requestAccessToken reads the token back from preferences.
        oAuthService.setSessionToken(sessionToken)
        oAuthService.requestAccessToken { stored ->
            // Signed in: the checklist the sign-in was started for opens now.
            if (stored) startActivity(Intent(this, StudentChecklistActivity::class.java))
            // Closes whether or not the exchange succeeded; on failure nothing else opens.
            finish()
        }
    }
}
