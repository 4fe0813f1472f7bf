/*
 * Boots Robolectric and starts one activity, chosen by a system property and HomeActivity by
 * default. It prints the visible views that have an id or text as an indented tree, then draws the
 * window into a PNG file. StubServer starts first so the activity's network calls get answers.
 * NATIVE graphics mode is what lets root.draw render into the bitmap.
 */
package edu.duke.dukemobile3

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start: boots Robolectric (the app's host here), starts the launcher activity as Android would and prints
 * what its first screen shows; saves a screenshot to target/start.png. `mvn -q test -Dtest=Start`
 * (-Dstart.activity=<class> starts another activity).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        stubserver.StubServer.start()
        val name = System.getProperty("start.activity", "edu.duke.dukemobile3.home.HomeActivity")
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>).setup().get()
        // Runs the work posted to the main looper, so views filled in after setup appear in the
        // printout and the screenshot.
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        println("${activity.javaClass.name}: ${activity.title}")
        print(root, "")
        // coerceAtLeast(1) keeps createBitmap from throwing when the window has zero width or
        // height, for example when it was never laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun print(view: View, indent: String) {
        // Skipping a view that is not visible also skips its whole subtree, and this applies to
        // INVISIBLE as well as GONE.
        if (view.visibility != View.VISIBLE) return
        // id > 0 skips NO_ID (-1). runCatching covers ids that have no resource entry, and such
        // views print without a #name.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        if (id != null || text.isNotEmpty()) println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
