/*
 * Signs in through the login page that the repository opens and follows the redirect back into
 * OAuthRedirectActivity, then asks the repository for the first-year checklist. setUp registers a
 * listener that stores the last list or failure pair in two atomic references, and loadChecklist
 * clears both before each request so that awaitValue sees only that request's answer. StubServer
 * switches for expiry, reset, refused tokens and server errors are set before loading to choose
 * which answer comes back.
 */
package edu.duke.dukemobile3.oauth

import android.app.Application
import android.content.Intent
import android.net.Uri
import edu.duke.dukemobile3.BuildConfig
import edu.duke.dukemobile3.api.Repository
import edu.duke.dukemobile3.api.awaitValue
import edu.duke.dukemobile3.api.onIo
import edu.duke.dukemobile3.api.startStubServer
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import edu.duke.dukemobile3.data.checklist.ChecklistItem
import edu.duke.dukemobile3.type.ViewTypes
import java.util.concurrent.atomic.AtomicReference
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Sign-in through the web login and the redirect, then the checklist on the signed-in endpoint and its errors. */
@RunWith(RobolectricTestRunner::class)
class ChecklistSignInTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the repository is first built in setUp, after the stub server has started.
     */
    private val repository by lazy { Repository.newInstance() }
    /**
     * These hold the listener's last answer; atomic references make a value set on any thread
     * visible to the test thread.
     */
    private val loaded = AtomicReference<List<ChecklistItem>>()
    private val failure = AtomicReference<Pair<String, String>>()

    @Before
    fun setUp() {
        startStubServer()
        repository.registerChecklistListener(object : Repository.ChecklistListener {
            override fun onStudentChecklistDataFailure(message: Pair<String, String>) = failure.set(message)
            override fun onStudentChecklistDataLoaded(checklist: List<ChecklistItem>?) = loaded.set(checklist)
        })
        signIn()
    }

    /** The login page as the browser would use it: approve, follow the redirect into the app. */
    private fun signIn() {
        repository.authenticate(context)
        // authenticate starts an ACTION_VIEW Intent, which the shadow application records instead
        // of opening a browser.
        val login = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, login.action)
        assertEquals(BuildConfig.MOBILE_AUTHORIZER_URL, login.dataString)

        // With redirects off, the Location header, which is the redirect back into the app, can be
        // read instead of followed; "?approve=1" approves the login.
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(login.dataString + "?approve=1").build()).execute()
            .use { it.header("Location")!! }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).addCategory(Intent.CATEGORY_BROWSABLE)
        // This checks that the manifest routes a browsable redirect to OAuthRedirectActivity.
        assertEquals(OAuthRedirectActivity::class.java.name,
            context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        Robolectric.buildActivity(OAuthRedirectActivity::class.java, intent).setup()
        // Sign-in is complete once an access token is stored.
        awaitValue { repository.getAccessToken(context) }
    }

    private fun loadChecklist() {
        loaded.set(null)
        failure.set(null)
        repository.getStudentChecklistData(ViewTypes.FIRSTYEAR, context)
    }

    @Test
    fun signedInChecklistIsLoadedAndCached() {
        loadChecklist()
        val items = awaitValue { loaded.get() }
        // The last two items are the resources and the key sections, and the first is the "Housing
        // Form" task.
        assertEquals(listOf("Additional Resources", "Key"), items.takeLast(2).map { it.title })
        assertEquals("Housing Form", items[0].title)
        // Titles are compared as sets, so the order of the cached rows does not matter.
        val cached = onIo { DukeMobileRoomDatabase.getDatabase(context).checklistItemDao().getChecklistItems() }
        assertEquals(items.map { it.title }.toSet(), cached.map { it.title }.toSet())
    }

    @Test
    fun expiredTokenIsRefreshedAndTheChecklistLoads() {
        val oldToken = repository.getAccessToken(context)
        StubServer.expireAccessTokens()
        loadChecklist()
        awaitValue { loaded.get() }
        // The load succeeded with a different token, so the expired token was refreshed rather
        // than reused.
        assertNotEquals(oldToken, repository.getAccessToken(context))
    }

    @Test
    fun refreshThatFailsReportsSignInUnavailable() {
        StubServer.reset() // forgets every token, the refresh token too
        loadChecklist()
        // The first element of the failure pair is its title.
        assertEquals("Authorization Temporarily Unavailable", awaitValue { failure.get() }.first)
    }

    @Test
    fun forbiddenAndServerErrorsAreReported() {
        StubServer.refuseTokens(true)
        loadChecklist()
        assertEquals("Unauthorized", awaitValue { failure.get() }.first)

        // Token refusal is switched off first, so the next failure can come only from the server
        // error.
        StubServer.refuseTokens(false)
        StubServer.setServerError(true)
        loadChecklist()
        assertEquals(Pair("Server Error", "This feature is currently unavailable."), awaitValue { failure.get() })
    }

    @Test
    fun signOutForgetsAndRevokesTheTokens() {
        val token = repository.getAccessToken(context)!!
        repository.clearStoredOAuthTokens(context)
        assertEquals(null, repository.getAccessToken(context))
        // The revoked sign-in no longer opens the signed-in endpoint.
        repository.setAccessToken(context, token)
        val revoked = awaitValue {
            loadChecklist()
            // A successful load maps to null through takeIf, so the outer awaitValue keeps
            // reloading until a failure title is reported.
            awaitValue { failure.get()?.first ?: loaded.get()?.let { "loaded" } }.takeIf { it != "loaded" }
        }
        assertEquals("Authorization Temporarily Unavailable", revoked)
    }
}
