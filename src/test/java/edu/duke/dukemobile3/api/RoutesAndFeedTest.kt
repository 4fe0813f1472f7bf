/*
 * Asks Repository for trip plans between two fixed points and for the emergency feed, with
 * StubServer answering both. Each callback stores its result in an AtomicReference that awaitValue
 * polls. A planning error is rethrown instead of being stored. A feed error is stored as the
 * result so the test can check for it. The server's feed mode switches the answer between items,
 * none and a failure.
 */
package edu.duke.dukemobile3.api

import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import edu.duke.dukemobile3.data.OpenTripResponse
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** The trip planner answer read into itineraries, legs and steps, and the emergency feed's alert count. */
@RunWith(RobolectricTestRunner::class)
class RoutesAndFeedTest {
    private val repository by lazy { Repository.newInstance() }
    private val chapel = LatLng(36.0019, -78.9403)
    private val eastCampus = LatLng(36.0079, -78.9153)

    @Before
    fun setUp() {
        startStubServer()
    }

    private fun plan(mode: String): OpenTripResponse {
        val result = AtomicReference<OpenTripResponse>()
        repository.getItinerary(chapel, eastCampus, mode, object : OpenTripCallback {
            override fun onLoadFinished(openTripResponse: OpenTripResponse) = result.set(openTripResponse)
            // A plan error is rethrown rather than stored, so it is never read as a result.
            override fun onError(error: Throwable) = throw error
        })
        return awaitValue { result.get() }
    }

    @Test
    fun walkingPlanHasTurnByTurnSteps() {
        val itinerary = plan("WALK").getPlan().getItineraries()[0]
        assertTrue(itinerary.getDuration() > 0)
        val leg = itinerary.getLegs().single()
        assertEquals("WALK", leg.getMode())
        assertTrue(leg.getLegGeometry().getPoints().isNotEmpty())
        val first = leg.getSteps()[0]
        assertEquals("DEPART", first.getRelativeDirection())
        assertTrue(first.getAbsoluteDirection().isNotEmpty())
        // Step distances are kept as text; RouteAdapter parses them.
        assertTrue(leg.getSteps().sumOf { it.getDistance().toDouble() } > 0)
    }

    @Test
    fun transitPlanHasABusLegWithItsStops() {
        // The mode is passed already URL-encoded: %2C is a comma, so this asks for transit plus
        // walking.
        val legs = plan("TRANSIT%2CWALK").getPlan().getItineraries()[0].getLegs()
        // single also checks that the itinerary has exactly one bus leg.
        val bus = legs.single { it.getMode() == "BUS" }
        assertTrue(bus.getAgencyName().isNotEmpty() && bus.getRoute().isNotEmpty())
        assertNotEquals(bus.getFrom().getName(), bus.getTo().getName())
        assertEquals("Destination", legs.last().getTo().getName())
    }

    private fun feed(): Any {
        val result = AtomicReference<Any>()
        repository.getEmergencyFeed(object : EmergencyFeedCallback {
            override fun onFeedLoaded(emergencyAlertsCount: Int) {
                // The feed callback must not run on the main thread. If this assertion fails,
                // result stays unset and the wait ends in a timeout.
                assertNotEquals(Looper.getMainLooper().thread, Thread.currentThread())
                result.set(emergencyAlertsCount)
            }
            override fun onError(error: Throwable) = result.set(error)
        })
        return awaitValue { result.get() }
    }

    @Test
    fun emergencyFeedCountsItsItems() {
        // feed() returns Any: a count comes back as a boxed Int and an error as a Throwable.
        assertEquals(3, feed())
        StubServer.setFeedMode("empty")
        assertEquals(0, feed())
        StubServer.setFeedMode("fail")
        assertTrue(feed() is Throwable)
    }
}
