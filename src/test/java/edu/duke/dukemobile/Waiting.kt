package edu.duke.dukemobile

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/**
 * Starts the stub server. Inside Robolectric's sandbox the server can't find the schema from where its classes
 * were loaded (no code source location), so it is named here from the working directory (the project root).
 */
fun startStubServer() {
    if (System.getProperty("stubserver.schema") == null) {
        System.setProperty("stubserver.schema", "src/main/graphql/schema.graphqls")
    }
    StubServer.start()
}

/** Runs the paused main looper (with its frames) until [done] holds; the screens load on real background threads. */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("not reached within $timeoutMs ms")
        Thread.sleep(20)
    }
}
