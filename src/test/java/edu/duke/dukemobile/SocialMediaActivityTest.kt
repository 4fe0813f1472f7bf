/*
 * Robolectric tests of the social media screen, with StubServer started before and reset after
 * each test. openSocialMedia returns the activity and its list once an adapter is set. reloaded
 * records the adapter, runs an action and waits for a different one, so each refresh is seen as
 * the screen setting a new adapter. swipe reaches the refresh listener through reflection instead
 * of a touch gesture. Tests cover the posts and both refresh paths, a swipe without network, and a
 * failed refresh.
 */
package edu.duke.dukemobile

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
import stubserver.StubServer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SocialMediaActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        StubServer.start()
    }

    @After
    fun resetServer() {
        StubServer.reset()
    }

    // As MainActivity's social media tile starts it.
    private fun openSocialMedia(): Pair<SocialMediaActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(SocialMediaActivity::class.java, Intent(app, SocialMediaActivity::class.java)).setup().get()
        val list = activity.requireViewById<RecyclerView>(R.id.soc_media_recycler_view)
        waitFor { list.adapter != null }
        return activity to list
    }

    /** Pulls to refresh as the user's swipe does: SwipeRefreshLayout hands the gesture to its listener. */
    private fun swipe(activity: SocialMediaActivity) {
        // getDeclaredField throws if the library has no private mListener field. A null listener
        // makes the cast throw before onRefresh is reached.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(activity.requireViewById(R.id.socialMediaSwipeRefreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun reloaded(list: RecyclerView, action: () -> Unit) {
        val before = list.adapter
        action()
        // Identity is compared, so a refresh that only updated the old adapter would not count.
        waitFor { list.adapter !== before }
    }

    @Test
    fun listsThePostsAndRefreshesFromTheIconAndTheSwipe() {
        val (activity, list) = openSocialMedia()
        // The stub serves four posts.
        assertEquals(4, list.adapter!!.itemCount)
        // Row 0 must be laid out before its views can be read.
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        fun text(id: Int) = row.requireViewById<TextView>(id).text.toString()
        assertEquals("CampusNews", text(R.id.soc_title))
        assertEquals("Sat, 12 Dec 2026 09:15", text(R.id.soc_date_time))
        assertEquals("Final exams start Monday. Libraries open 24 hours.", text(R.id.soc_txt))
        assertEquals("View on Twitter", text(R.id.soc_link))
        // createdFromResId checks that the row's icon drawable was loaded from this resource.
        assertEquals(R.drawable.duke_i_twitter, shadowOf(row.requireViewById<ImageView>(R.id.soc_img).drawable).createdFromResId)

        reloaded(list) { activity.requireViewById<TextView>(R.id.soc_refresh).performClick() }
        // Each refresh gets the same four posts again from the stub.
        assertEquals(4, list.adapter!!.itemCount)
        reloaded(list) { swipe(activity) }
        assertEquals(4, list.adapter!!.itemCount)
    }

    @Test
    fun aSwipeWithoutNetworkShowsTheDialogAndKeepsThePosts() {
        val (activity, list) = openSocialMedia()
        // The network is removed only after the first load, so the list already holds posts.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        swipe(activity)
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("No Network Connection", dialog.requireViewById<TextView>(android.R.id.message).text.toString())
        // The posts loaded before the network was removed stay in the list.
        assertEquals(4, list.adapter!!.itemCount)
    }

    @Test
    fun aFailedRefreshShowsTheErrorAndHidesTheSpinner() {
        val activity = openSocialMedia().first
        // Dropped after the first load, so only the refresh request fails.
        StubServer.setDropRequests(true)
        activity.requireViewById<TextView>(R.id.soc_refresh).performClick()
        waitFor { ShadowToast.shownToastCount() == 1 }
        assertEquals("Network error", ShadowToast.getTextOfLatestToast())
        // The screen hides its spinner as INVISIBLE after the failed refresh.
        assertEquals(View.INVISIBLE, activity.requireViewById<View>(R.id.soc_loading_indicator).visibility)
    }
}
