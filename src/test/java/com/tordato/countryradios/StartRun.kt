/*
 * Runs the app's launch flow under Robolectric with native graphics, logging each screen. start
 * opens the launcher activity, waits until it starts another activity, and then opens that one
 * too. open, awaitStarted and show all idle the shared main looper, so posted work has run before
 * each check.
 */
package com.tordato.countryradios

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.standin.MyTunerServerStandIn
import com.squareup.picasso.PicassoProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: the Application from the manifest, the launcher activity through
 * onResume, then each activity it starts; prints each screen's visible texts and saves a PNG of it
 * under target/screens/. The API server is the stand-in on this machine.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRun {

    @Test
    fun start() {
        MyTunerServerStandIn("start").use { server ->
            System.setProperty(API.BASE_URL_PROPERTY, server.baseUrl())
            val application = RuntimeEnvironment.getApplication()
            // Android starts the manifest's content provider (Picasso's) before the app's screens.
            Robolectric.setupContentProvider(PicassoProvider::class.java)
            println("Application: ${application.javaClass.name}")
            // The launch intent comes from the manifest's launcher entry; if there is none, the !!
            // fails the run.
            val splash = open(application.packageManager.getLaunchIntentForPackage(application.packageName)!!)
            open(awaitStarted(splash))
        }
    }

    /** Creates, starts and resumes the intent's activity, as Android does, and shows its screen. */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity {
        // The class is loaded by name from the intent's component, so the intent must be explicit.
        val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(activityClass, intent).setup().get().also { show(it) }
    }

    /** Runs the main looper until the activity starts the next one. */
    private fun awaitStarted(activity: Activity): Intent {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // Each pass idles the looper and then checks for a started intent. The first one found
            // is returned, and after 20 seconds the run fails.
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("${activity.javaClass.simpleName} started nothing")
    }

    private fun show(activity: Activity) {
        // Idling first lets layout and posted work finish, so the texts and drawn size are those
        // of the settled screen.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("Screen ${activity.javaClass.simpleName}:")
        texts(root).forEach { println("  $it") }
        // The root must already be laid out, because createBitmap throws on a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Files are named by the activity's simple name, so a second screen of the same class
        // overwrites the first.
        val file = File("target/screens/${activity.javaClass.simpleName}.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved $file")
    }

    /**
     * Walks the tree depth-first and skips blank texts. A view that is not VISIBLE hides its whole
     * subtree. Subclasses of TextView such as buttons are included.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
