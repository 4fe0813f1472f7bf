/*
 * Opens the first-year checklist the way a user reaches it: a home screen started for each test
 * taps the menu row, and when that row sends the user to the login, signIn approves the page and
 * replays the redirect through OAuthRedirectActivity. The Intent started after the redirect then
 * builds StudentChecklistActivity. rows collects every text in the list once the key's "Pending"
 * appears, which the tall h2000dp screen lets the list lay out. tearDown closes the home screens
 * started by startHome.
 */
package edu.duke.dukemobile3.studentchecklist

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import edu.duke.dukemobile3.BuildConfig
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.api.assertDialogClosesTheScreen
import edu.duke.dukemobile3.api.awaitValue
import edu.duke.dukemobile3.api.onIo
import edu.duke.dukemobile3.api.startStubServer
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import edu.duke.dukemobile3.data.checklist.ChecklistItem
import edu.duke.dukemobile3.home.HomeActivity
import edu.duke.dukemobile3.home.closeHomes
import edu.duke.dukemobile3.home.startHome
import edu.duke.dukemobile3.home.tapMenuRow
import edu.duke.dukemobile3.oauth.OAuthRedirectActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** The first-year checklist behind the sign-in, as the main menu's "1ST YEAR CHECKLIST" row opens it from the home screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class StudentChecklistTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        startStubServer()
        // startHome records its controller, so closeHomes in tearDown can close it.
        home = startHome()
    }

    @After
    fun tearDown() = closeHomes()

    /** The main menu's "1ST YEAR CHECKLIST" row: the checklist when signed in, else the web login. */
    private fun goToChecklist(): Intent = tapMenuRow(home, "1ST YEAR CHECKLIST")!!

    /** The stand-in's login page approved as the browser would; its redirect comes back into the app. */
    private fun signIn(login: Intent): Intent {
        // The row led to the login page, which means the user was not signed in.
        assertEquals(BuildConfig.MOBILE_AUTHORIZER_URL, login.dataString)
        val location = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(login.dataString + "?approve=1").build()).execute().use { it.header("Location")!! }
        Robolectric.buildActivity(OAuthRedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(location))).setup()
        // The redirect activity starts the next screen, and awaitValue returns it once the
        // application has recorded it.
        return awaitValue { shadowOf(context).nextStartedActivity }
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(StudentChecklistActivity::class.java, intent).setup()

    private fun openSignedIn(): Activity = open(signIn(goToChecklist())).get()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The checklist's rows once loaded, every text in them. */
    private fun rows(activity: Activity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.student_checklist)
        // "Pending" belongs to the key at the end of the list, so its presence means the rows
        // above it are loaded too.
        return awaitValue { texts(list).takeIf { "Pending" in it } }
    }

    @Test
    fun signingInOpensTheChecklistWithTasksResourcesAndKeys() {
        val rows = rows(openSignedIn())
        assertTrue(rows.containsAll(listOf("Housing Form", "Submit your housing preferences by June 1.", "complete", "Open form")))
        assertTrue(rows.containsAll(listOf("Additional Resources", "First-Year Guide", "Orientation Schedule")))
        assertTrue(rows.containsAll(listOf("Key", "Complete", "Incomplete", "Pending")))
    }

    @Test
    fun aTaskWhoseStatusChangedSinceTheLastFetchIsMarked() {
        // A cached "complete" status for Health Forms, placed before the fetch, gives the fetched
        // list a status to compare against.
        onIo { DukeMobileRoomDatabase.getDatabase(context).checklistItemDao().insert(ChecklistItem("Health Forms", null, null, "complete", null, null, "health", false)) }
        val list = openSignedIn().findViewById<RecyclerView>(R.id.student_checklist)
        awaitValue { list.adapter?.takeIf { it.itemCount > 0 } }
        // The first four positions are checked; for each, the change marker must be showing for it
        // to count.
        val marked = (0 until 4).filter { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.checklist_status_changed).isShown }
        // Only position 1, Health Forms, is marked.
        assertEquals(listOf(1), marked) // Health Forms only
    }

    @Test
    fun openedAgainWithoutSigningIn() {
        open(signIn(goToChecklist())).also { rows(it.get()) }.pause().stop().destroy()
        // The first screen was closed, yet the row now leads straight to the checklist, so the
        // sign-in was kept.
        val again = goToChecklist()
        assertEquals(StudentChecklistActivity::class.java.name, again.component?.className)
        assertTrue("Housing Form" in rows(open(again).get()))
    }

    @Test
    fun aResourceOpensItsPage() {
        val activity = openSignedIn()
        rows(activity)
        val guide = activity.findViewById<RecyclerView>(R.id.student_checklist).findViewWithText("First-Year Guide")
        guide.performClick()
        // Tapping the resource starts an Intent for its page.
        assertEquals("http://localhost:8777/checklist/guide", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheChecklistLoads() {
        // The test signs in first and expires the token afterwards, so opening the checklist has
        // to refresh it.
        val checklist = signIn(goToChecklist())
        StubServer.expireAccessTokens()
        assertTrue("Housing Form" in rows(open(checklist).get()))
    }

    @Test
    fun aRefusedTokenShowsUnauthorized() {
        StubServer.refuseTokens(true)
        val activity = openSignedIn()
        // Refused tokens end in a dialog titled "Unauthorized".
        assertDialogClosesTheScreen(activity, "Unauthorized")
    }

    @Test
    fun loggingOutAsksToSignInNextTime() {
        val activity = openSignedIn()
        rows(activity)
        activity.findViewById<View>(R.id.checklist_logout_tv).performClick()
        assertTrue(activity.isFinishing)
        // After logging out, the row leads to the login page again.
        assertEquals(BuildConfig.MOBILE_AUTHORIZER_URL, goToChecklist().dataString)
    }
}

/**
 * This is a depth-first search for a view whose text is exactly this string; runCatching drops the
 * exception from a subtree without it so the loop moves on, and the exception is thrown only when
 * no view matches.
 */
private fun View.findViewWithText(text: String): View {
    if (this is TextView && this.text.toString() == text) return this
    if (this is ViewGroup) for (i in 0 until childCount) runCatching { return getChildAt(i).findViewWithText(text) }
    throw NoSuchElementException(text)
}
