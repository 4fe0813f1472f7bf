package edu.duke.dukemobile3.flyers

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.api.awaitValue
import edu.duke.dukemobile3.api.startStubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class FlyersTest {
    @Before
    fun setUp() {
        startStubServer()
    }

    private fun openFlyers(): FlyersActivity {
        val context = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(FlyersActivity::class.java, Intent(context, FlyersActivity::class.java)).setup().get()
    }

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
        awaitValue { list.getChildAt(0) }.performClick()
        val pager = awaitValue { activity.findViewById<ViewPager>(R.id.flyersViewPager) }
        val labels = awaitValue {
            (0 until pager.childCount).map { pager.getChildAt(it).findViewById<TextView>(R.id.flyerNumber).text.toString() }
                .takeIf { it.size == 2 && it.none(String::isEmpty) }
        }
        assertEquals(setOf("1 of 2", "2 of 2"), labels.toSet())
    }

    @Test
    fun aServerErrorShowsTheDialogAndClosesTheScreen() {
        StubServer.setServerError(true)
        val activity = openFlyers()
        val dialog = awaitValue { ShadowAlertDialog.getLatestAlertDialog() }
        assertEquals("Server Error", shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
