/*
 * Reaches FlyersActivity through the home screen's FLYERS row and checks the flyer list, a flyer's
 * paged view, going back to the list, and the server error dialog. The list and the pages fill in
 * after background loads. Each check therefore wraps its read in awaitValue and returns null
 * through takeIf until the views hold what is expected.
 */
package edu.duke.dukemobile3.flyers

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.api.assertDialogClosesTheScreen
import edu.duke.dukemobile3.api.awaitValue
import edu.duke.dukemobile3.api.startStubServer
import edu.duke.dukemobile3.home.closeHomes
import edu.duke.dukemobile3.home.startHome
import edu.duke.dukemobile3.home.tapMenuRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The flyers screen as the main menu opens it: the list of flyers, a flyer's pages, a server error. */
@RunWith(RobolectricTestRunner::class)
class FlyersTest {
    @Before
    fun setUp() {
        startStubServer()
    }

    @After
    fun tearDown() = closeHomes()

    /** The main menu's FLYERS row, and the screen it starts. */
    private fun openFlyers(): FlyersActivity =
        Robolectric.buildActivity(FlyersActivity::class.java, tapMenuRow(startHome(), "FLYERS")).setup().get()

    /**
     * Reads titles from the rows that are currently attached, because childCount counts child
     * views, not adapter items.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.flyerTitle).text.toString() }

    @Test
    fun flyerNamesAreListed() {
        val activity = openFlyers()
        val list = activity.findViewById<RecyclerView>(R.id.flyersRecyclerView)
        assertEquals(listOf("Winter Career Fair", "Gardens Light Walk"), awaitValue { names(list).takeIf { it.isNotEmpty() } })
    }

    @Test
    fun aFlyerOpensItsPagesLabelled() {
        val activity = openFlyers()
        val list = activity.findViewById<RecyclerView>(R.id.flyersRecyclerView)
        // Tapping the first row shows the pager, whose view is looked up again until that fragment
        // is on screen.
        awaitValue { list.getChildAt(0) }.performClick()
        val pager = awaitValue { activity.findViewById<ViewPager>(R.id.flyersViewPager) }
        // Both pages must be bound and labelled before they are compared. The labels are compared
        // as a set because the pager's child order is not relied on.
        val labels = awaitValue {
            (0 until pager.childCount).map { pager.getChildAt(it).findViewById<TextView>(R.id.flyerNumber).text.toString() }
                .takeIf { it.size == 2 && it.none(String::isEmpty) }
        }
        assertEquals(setOf("1 of 2", "2 of 2"), labels.toSet())

        // Back from the pages must return to the list fragment in contentFrame and leave the
        // activity open.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.contentFrame) is FlyersFragment && !activity.isFinishing)
    }

    @Test
    fun aServerErrorShowsTheDialogAndClosesTheScreen() {
        // The error is switched on before the screen opens, so the very first load fails.
        StubServer.setServerError(true)
        val activity = openFlyers()
        assertDialogClosesTheScreen(activity, "Server Error")
    }
}
