/*
 * Walks the launch path as a user would: it accepts the agreement dialog, follows the recorded
 * start requests to the main screen, then builds and lets that screen settle before dumping it.
 * The recursive texts helper gathers the visible strings, and the decor view is drawn into a
 * bitmap that is written out as a PNG.
 */
package com.ixdalio.qx

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ixdalio.qx.AppTestSupport.launch
import com.ixdalio.qx.AppTestSupport.nextStarted
import com.ixdalio.qx.AppTestSupport.useServer
import com.ixdalio.rx.activity.MainActivity
import com.ixdalio.rx.activity.WelcomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start on this host: the stand-in server, then the launcher activity under Robolectric
 * until the main screen shows; prints the activity reached and its texts, writes target/start.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        println("stand-in server at " + useServer().url())
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        // The dialog appears asynchronously, so without this wait getLatestDialog could still be
        // null when the button is clicked.
        AppTestSupport.waitUntil("the agreement dialog") { ShadowDialog.getLatestDialog() != null }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive_button).performClick()
        var intent = nextStarted("the next screen")
        // The welcome screen may first start some other screen; only then is a second start
        // request awaited, with a larger limit of 15, and it is expected to target MainActivity.
        if (intent.component!!.className != MainActivity::class.java.name) intent = nextStarted("the main screen", 15)
        // Robolectric only records the started intent, so MainActivity is built here from that
        // same intent to keep its extras.
        val main = launch(MainActivity::class.java, intent)
        AppTestSupport.settle(2000)
        val root = main.window.decorView
        println("activity reached: " + main.javaClass.name)
        println("texts on screen: " + texts(root).joinToString(" | "))
        // coerceAtLeast(1) keeps createBitmap from throwing if the decor view has a zero width or
        // height, for example when it was never laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        // mkdirs above makes sure the folder exists before the stream opens; use closes the stream
        // after compress writes at quality 100.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start.png")
    }

    /**
     * Depth-first in child order: a view that is not VISIBLE drops its whole subtree, and a
     * TextView (including Button subclasses) adds its text unless it is blank.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
