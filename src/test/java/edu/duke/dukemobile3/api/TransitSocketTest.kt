/*
 * Opens Repository's transit websocket subscriptions against StubServer and checks the live data
 * they feed. Observers are attached with observeForever before subscribing and removed once the
 * expected frames have arrived. Every WebSocketClient handed back is collected, so tearDown can
 * close its socket with the normal-closure code 1000.
 */
package edu.duke.dukemobile3.api

import androidx.lifecycle.Observer
import edu.duke.dukemobile3.data.transit.Vehicle
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** The transit subscriptions over the websocket: vehicle frames and arrival frames reach Repository's live data. */
@RunWith(RobolectricTestRunner::class)
class TransitSocketTest {
    private val repository by lazy { Repository.newInstance() }
    private val clients = ArrayList<WebSocketClient>()

    @Before
    fun setUp() {
        startStubServer()
    }

    @After
    fun tearDown() {
        clients.forEach { it.socket?.close(1000, "test done") }
    }

    @Test
    fun vehicleFramesBecomeVehiclesOfTheRoute() {
        val vehicles = AtomicReference<ArrayList<Vehicle>>()
        // Empty lists are ignored, so only a list that the vehicle frames filled is kept.
        val observer = Observer<ArrayList<Vehicle>> { if (it.isNotEmpty()) vehicles.set(it) }
        repository.routeVehicles.observeForever(observer)
        val flags = AtomicReference<Pair<Boolean, Boolean>>()
        // compareAndSet keeps only the first connection report, so later callbacks cannot
        // overwrite the flags that are checked.
        repository.getTranslocRouteVehiclesWS("4008330") { client, connected, failed ->
            clients.add(client)
            flags.compareAndSet(null, Pair(connected, failed))
        }

        val received = awaitValue { vehicles.get() }
        repository.routeVehicles.removeObserver(observer)
        // The first report must say connected and not failed.
        assertEquals(Pair(true, false), flags.get())
        assertEquals(setOf("4013101", "4013102"), received.map { it.vehicle_id }.toSet())
        assertTrue(received.all { it.route_id == "4008330" && it.location.has("lat") && it.location.has("lng") })
    }

    @Test
    fun onlyArrivalDataPushesReachTheLiveData() {
        val frames = ArrayList<String>()
        val observer = Observer<String> { frames.add(it) }
        repository.stopArrivalEstimatesLive.observeForever(observer)
        repository.getTranslocArrivalEstimatesWS("4098210") { clients.add(it) }

        // The first push and one more (the stand-in pushes every 2 s); join and document replies stay inside.
        awaitValue { frames.takeIf { it.size >= 2 } }
        repository.stopArrivalEstimatesLive.removeObserver(observer)
        // Each pushed frame is a JSON array whose element 3 is the event name and element 4 the
        // payload. The first estimate must list arrivals, and its arrival time must have seconds
        // and a four-digit offset such as +0000.
        for (frame in frames) {
            val array = JSONArray(frame)
            assertEquals("subscription:data", array.getString(3))
            val arrivals = array.getJSONObject(4).getJSONObject("result").getJSONObject("data")
                .getJSONObject("translocArrivalEstimates").getJSONArray("data").getJSONObject(0).getJSONArray("arrivals")
            assertTrue(arrivals.length() > 0)
            assertTrue(arrivals.getJSONObject(0).getString("arrivalAt").matches(Regex("""\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d[+-]\d{4}""")))
        }
    }
}
