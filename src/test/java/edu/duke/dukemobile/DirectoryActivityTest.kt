/*
 * Robolectric tests of the directory screen and its profile details, run against StubServer, which
 * is started before and reset after each test. The search helper submits a query and treats a new
 * adapter on the results list as the sign that the answer arrived. Tests then click rows, take the
 * started intent from a shadow and build the next screen from it. Covered: a search opening a
 * profile that exports a contact, a search with no matches, and failed requests on both screens.
 */
package edu.duke.dukemobile

import android.content.ContentValues
import android.content.Intent
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Intents.Insert
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class DirectoryActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        StubServer.start()
    }

    @After
    fun resetServer() {
        StubServer.reset()
    }

    // As HomePresenter.navToActivity starts it.
    private fun openDirectory() =
        Robolectric.buildActivity(DirectoryActivity::class.java, Intent(app, DirectoryActivity::class.java)).setup().get()

    /**
     * The adapter is recorded before the query so the condition compares identity. A screen that
     * updated its old adapter in place would never satisfy it.
     */
    private fun search(activity: DirectoryActivity, query: String): RecyclerView {
        val list = activity.requireViewById<RecyclerView>(R.id.directory_profile_results_recycler_view)
        val before = list.adapter
        // Passing true makes SearchView submit the query, as the keyboard's search action does.
        activity.requireViewById<SearchView>(R.id.directory_search).setQuery(query, true)
        waitFor { list.adapter !== before }
        return list
    }

    private fun text(activity: ProfileDetailsActivity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    @Test
    fun searchShowsPeopleAndOpensOneToAddToTheAddressBook() {
        val list = search(openDirectory(), "smith")
        // Row 1 having a view holder means both rows are laid out before their names are read.
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        val names = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView.requireViewById<TextView>(R.id.dir_profile_name).text.toString() }
        assertEquals(listOf("Jane Q. Smith", "Robert Smith"), names)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The click's intent is read from the application's shadow. It must carry
        // FLAG_ACTIVITY_NEW_TASK, which Android needs when an activity is started from a context
        // that isn't an activity.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ProfileDetailsActivity::class.java.name, opened.component!!.className)
        assertNotEquals(0, opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

        // Building from the started intent gives the details screen the same extras the row click
        // put in it.
        val details = Robolectric.buildActivity(ProfileDetailsActivity::class.java, opened).setup().get()
        // A filled phones field is taken as the sign that the profile has loaded; the other fields
        // are read after it.
        waitFor { text(details, R.id.phones).isNotEmpty() }
        assertEquals("Jane Q. Smith", text(details, R.id.display_name))
        assertEquals("Professor of Computer Science", text(details, R.id.title))
        assertEquals("Computer Science", text(details, R.id.depts))
        assertEquals("308 Research Drive\nDurham, NC 27708", text(details, R.id.address))
        assertEquals("jane.smith@example.edu", text(details, R.id.email))

        details.requireViewById<View>(R.id.addr_book).performClick()
        val contact = shadowOf(details).nextStartedActivity
        assertEquals(Insert.ACTION, contact.action)
        assertEquals("Jane Q. Smith", contact.getStringExtra(Insert.NAME))
        assertEquals("jane.smith@example.edu", contact.getStringExtra(Insert.EMAIL))
        // Insert.DATA carries one ContentValues row per extra contact item, and exactly one phone
        // number is expected.
        val rows = contact.getParcelableArrayListExtra<ContentValues>(Insert.DATA)!!
        assertEquals(listOf("+1 919 555 0201"), rows.map { it.getAsString(Phone.NUMBER) })
    }

    @Test
    fun aSearchWithoutMatchesEmptiesTheList() {
        val activity = openDirectory()
        // Both searches run on one activity, so the second answer must replace the two rows with
        // none.
        assertEquals(2, search(activity, "smith").adapter!!.itemCount)
        assertEquals(0, search(activity, "nobody").adapter!!.itemCount)
    }

    @Test
    fun aFailedRequestShowsTheErrorAndHidesTheSpinner() {
        val directory = openDirectory()
        val list = search(directory, "smith")
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Requests are dropped only after the search, so just the details request and later ones
        // fail.
        StubServer.setDropRequests(true)
        val details = Robolectric.buildActivity(ProfileDetailsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The toast count runs across the test, so the details failure is toast 1 and the later
        // search failure is toast 2.
        waitFor { ShadowToast.shownToastCount() == 1 }
        assertEquals("Network error", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, details.requireViewById<View>(R.id.dir_loading_indicator).visibility)

        directory.requireViewById<SearchView>(R.id.directory_search).setQuery("smith", true)
        waitFor { ShadowToast.shownToastCount() == 2 }
        assertEquals("Network error", ShadowToast.getTextOfLatestToast())
        // The directory hides its spinner as INVISIBLE, while the details screen hides its spinner
        // as GONE.
        assertEquals(View.INVISIBLE, directory.requireViewById<View>(R.id.dir_loading_indicator).visibility)
    }
}
