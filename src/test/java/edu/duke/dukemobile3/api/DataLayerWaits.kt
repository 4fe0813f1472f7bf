package edu.duke.dukemobile3.api

import android.app.Activity
import android.os.Looper
import android.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import edu.duke.dukemobile3.data.DukeMobileRoomDatabase
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Polls [get] until it gives a value, running the paused main looper meanwhile. */
internal fun <T> awaitValue(timeoutMs: Long = 15000, get: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // idle() runs only what is due now. The sleep lets background threads deliver their
        // results.
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("no value within $timeoutMs ms")
}

/**
 * A single thread serves every onIo call, so the Room work of a test runs one step after another.
 */
private val io = Executors.newSingleThreadExecutor()

/** Runs [block] on a background thread (Room refuses the main thread) and returns its result. */
internal fun <T> onIo(block: () -> T): T = io.submit(block).get()

/**
 * Starts the local stand-in server with its defaults. Robolectric keeps statics from test to test, where a device
 * starts a new process: the test also gets a fresh Repository (its listeners and live data) and view-model factory
 * (which keeps the first test's Application), and the Room database (one instance) is emptied, as on a new install.
 */
internal fun startStubServer() {
    stubserver.StubServer.start()
    // start() leaves an already running server as it is. reset() brings back the defaults an
    // earlier test may have changed.
    stubserver.StubServer.reset()
    // Both resets must come before the test first touches Repository or a view model.
    Repository::class.java.getDeclaredField("self").apply { isAccessible = true }.set(null, null)
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    onIo { DukeMobileRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables() }
}

/** Waits for the alert dialog titled [title] and taps its button, which closes [screen]. */
internal fun assertDialogClosesTheScreen(screen: Activity, title: String) {
    // The dialog shows only after the server replies, so it is polled for.
    val dialog = awaitValue { ShadowAlertDialog.getLatestAlertDialog() }
    assertEquals(title, shadowOf(dialog).title)
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    // isFinishing turns true once finish() is called, before the activity is destroyed.
    assertTrue(screen.isFinishing)
}
