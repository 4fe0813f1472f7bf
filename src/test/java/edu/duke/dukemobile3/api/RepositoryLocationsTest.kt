/*
 * Drives Repository against StubServer and the Room database. It covers paged location search, the
 * start-up query mapped into favourite places by category, the stored main menu rows, and place
 * and building lookups. Each result arrives through a callback or a registered listener, which
 * writes it into an atomic holder from whatever thread delivers it. awaitValue then polls that
 * holder while running the main looper.
 */
package edu.duke.dukemobile3.api

import android.content.Context
import org.robolectric.RuntimeEnvironment
import edu.duke.dukemobile3.InitialDataQuery
import edu.duke.dukemobile3.SearchQuery
import edu.duke.dukemobile3.PlaceDetailsQuery
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import edu.duke.dukemobile3.data.LocationDetail
import edu.duke.dukemobile3.data.placedetails.PlaceInfo
import edu.duke.dukemobile3.data.placefavoritesocations.PlaceFavoriteLocation
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** Location search, the start-up data and the favourites and main menu that Repository keeps in Room. */
@RunWith(RobolectricTestRunner::class)
class RepositoryLocationsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val repository by lazy { Repository.newInstance() }
    /**
     * This handle is taken at construction, before setUp empties the tables, and it refers to the
     * same database instance that setUp clears.
     */
    private val db = DukeMobileRoomDatabase.getDatabase(context)

    @Before
    fun setUp() {
        startStubServer()
        // Each test gets a new Repository, so the cache directory is set again for every test.
        repository.setCachingDir(context.cacheDir)
    }

    private fun search(text: String, page: Int): SearchQuery.Locations {
        val result = AtomicReference<SearchQuery.Locations>()
        repository.searchLocationData(text, page) { result.set(it) }
        // The callback may run off the main thread. awaitValue keeps polling until the callback
        // has set the reference, and fails after its timeout.
        return awaitValue { result.get() }
    }

    @Test
    fun searchIsPaginatedAndRoomsKeepTheirRoomNumber() {
        val first = search("classroom", 1)
        val totalRecords = first.pagination()!!.totalRecords()!!
        assertEquals(2, first.pagination()!!.totalPages())
        assertEquals(50, first.records()!!.size)

        // Page one holds 50 records and there are 2 pages, so page two must hold the remainder.
        // For example, 73 records in total gives 23 on page two, and none of them may share an id
        // with page one.
        val second = search("classroom", 2)
        assertEquals(totalRecords - 50, second.records()!!.size)
        assertTrue(second.records()!!.none { r -> first.records()!!.any { it.id() == r.id() } })

        val room = second.records()!![0]
        assertTrue(room is SearchQuery.AsRoom)
        // A room record mapped into a favourite must keep the room number the search gave it, and
        // that number must not be empty.
        val favourite = onIo { repository.mapQueryRecord(room, false, context) }
        assertEquals((room as SearchQuery.AsRoom).attrRoomNumber(), favourite.room_number)
        assertTrue(favourite.room_number.isNotEmpty())
    }

    private fun initialData(): InitialDataQuery.Data {
        val result = AtomicReference<InitialDataQuery.Data>()
        repository.queryInitialData { result.set(it) }
        return awaitValue { result.get() }
    }

    private fun favourite(id: String): PlaceFavoriteLocation =
        onIo { db.placesFavoritesDao().getPlaceFavoriteLocation(id).first() }

    @Test
    fun favouritesAreCachedWithTheirCategoryFieldsAndKeepTheUsersChoice() {
        val data = initialData()
        assertTrue(data.BuildingData()!!.locations()!!.records()!!.all { it is InitialDataQuery.AsBuilding })

        val mapped = AtomicReference<HashMap<String, ArrayList<PlaceFavoriteLocation>>>()
        // getSearchPlacesLocations stores the favourites and hands its callback a map from
        // category name to places. The server's start-up data yields exactly five category keys.
        onIo { repository.getSearchPlacesLocations(data, context) { mapped.set(it) } }
        assertEquals(setOf("Dining", "DukeCard", "Duke Stores", "Duke Gardens", "Lactation room"), mapped.get().keys)

        // Each category's own fragment is read: address of DukeCard and store places, room of lactation rooms.
        assertEquals("West Union, Level 1", favourite("21055-PL").address)
        assertEquals("Bryan Center, Level 1", favourite("21014-PL").address)
        assertEquals("Bryan Center, Upper Level", favourite("21136-PL").address)
        assertEquals("118", favourite("380").room_number)
        // Default favourites start selected, others not.
        assertTrue(favourite("21055-PL").is_selected)
        assertFalse(favourite("21101-PL").is_selected)

        // The user unticks a default favourite; a later load keeps it unticked.
        onIo {
            // The user's change is written straight through the DAO: the place is marked as
            // touched by the user, then unselected.
            db.placesFavoritesDao().updateFavoriteFavoriteUserInteraction(true, "21055-PL")
            db.placesFavoritesDao().updateFavoriteFavoritesSelection(false, "21055-PL")
        }
        // The callback does nothing here, because only the stored rows are checked after this
        // second load.
        onIo { repository.getSearchPlacesLocations(data, context) {} }
        assertFalse(favourite("21055-PL").is_selected)
        assertTrue(favourite("21055-PL").user_interaction)
    }

    @Test
    fun mainMenuIsStoredInOrderAndOldMenusGetTheNewRows() {
        // getMainMenuRows both returns and stores the rows. The first row must be HOME, and the
        // stored order must match the returned order.
        val menu = onIo { repository.getMainMenuRows(context) }!!
        assertEquals("HOME", menu[0].title)
        val stored = onIo { db.mainMenuDao().getMenuRows() }
        assertEquals(menu.map { it.title }, stored.map { it.title })

        // cacheAlertCount stores the count as text on the named menu row.
        onIo { repository.cacheAlertCount("SAFETY", "3", context) }
        assertEquals("3", onIo { db.mainMenuDao().getMenuRow("SAFETY") }.single().alertCount)

        // A menu cached before FLYERS and DUKE UNITED existed gets both rows added.
        onIo {
            // Clearing the table and reinserting every row but the two newest ones recreates the
            // menu of an older install.
            db.mainMenuDao().deleteAll()
            db.mainMenuDao().batchInsert(menu.filter { it.title != "FLYERS" && it.title != "DUKE UNITED" })
        }
        val patched = onIo { repository.getMainMenuRows(context) }!!
        assertTrue(patched.any { it.title == "FLYERS" } && patched.any { it.title == "DUKE UNITED" })
        // The stored row count equals the full menu, so the rows that were added were also written
        // to the database, not only returned.
        assertEquals(menu.size, onIo { db.mainMenuDao().getMenuRows() }.size)
        // Each row keeps a place of its own: FLYERS comes after the checklist, not level with it.
        assertEquals(menu.size, patched.map { it.position }.toSet().size)
    }

    @Test
    fun anUnknownPlaceGivesNoDetails() {
        val result = AtomicReference<Any>()
        // getPlaceData is a suspend function, so runBlocking runs it on its own thread and leaves
        // the test thread free for awaitValue. A null result becomes "none" because a holder that
        // contains null reads as "no value yet".
        Thread { result.set(runBlocking { repository.getPlaceData("no-such-place") } ?: "none") }.start()
        assertEquals("none", awaitValue { result.get() })
    }

    @Test
    fun placeDataListenersHearOfDetailsAndFailures() {
        val loaded = AtomicReference<ArrayList<PlaceInfo>>()
        val failures = AtomicInteger()
        // Listener calls may come on any thread, so the results go into atomics.
        repository.registerPlaceDetailListener(object : Repository.PlaceDataListener {
            override fun onPlaceDataLoaded(placeData: PlaceDetailsQuery.AsPlace, mappedPlaceDetails: ArrayList<PlaceInfo>) = loaded.set(mappedPlaceDetails)
            override fun onPlaceDataLoadFailure() { failures.incrementAndGet() }
        })
        // A day the shop is closed has no hours: its row is kept, without a time range.
        repository.getPlaceDatas("21140-PL")
        val days = awaitValue { loaded.get() }.filter { it.type == "datarow" }
        assertEquals(listOf("Mon 12/14" to "", "Tue 12/15" to "10am - 4pm"), days.map { it.dateFormatted to it.timeRangeFormatted })

        repository.getPlaceDatas("no-such-place")
        // takeIf turns any count short of the target into null, so awaitValue waits until exactly
        // that many failures have been reported.
        awaitValue { failures.get().takeIf { it == 1 } }
        // The server error stays on for the rest of this test, and setUp's reset clears it before
        // the next test.
        StubServer.setServerError(true)
        // A known place also fails once the server errors. This gives the second failure, after
        // the one for the unknown id.
        repository.getPlaceDatas("21140-PL")
        awaitValue { failures.get().takeIf { it == 2 } }
    }

    @Test
    fun buildingPlacesListenerHearsOfAFailedLoad() {
        val failures = AtomicInteger()
        repository.registerBuildingDetailsListener(object : Repository.BuildingPlacesDetailsListener {
            override fun onBuildingPlacesDataLoaded(buildingPlacesData: ArrayList<LocationDetail>) {}
            override fun onBuildingPlacesDataFailure() { failures.incrementAndGet() }
        })
        // An unknown building id gives the first failure, and a known id under a server error
        // gives the second. No successful load is checked here.
        repository.getBuildingPlacesData("no-such-building", context)
        awaitValue { failures.get().takeIf { it == 1 } }
        StubServer.setServerError(true)
        repository.getBuildingPlacesData("0004", context)
        awaitValue { failures.get().takeIf { it == 2 } }
    }
}
