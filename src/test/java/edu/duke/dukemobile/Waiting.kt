package edu.duke.dukemobile

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the paused main looper (with its frames) until [done] holds; the screens load on real background threads. */
fun waitFor(what: String = "the screen", done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Moves the paused looper's clock 20 ms so posted and delayed messages run. The sleep
        // below then gives the background threads real time to post more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}
