package com.solrator.drakormama

import adminapi.AdminApiServer
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrator.drakormama.activity.DetailActivity
import com.solrator.drakormama.activity.MainActivity
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Starts the backend stand-in and the app in Robolectric as Android and the launcher would
object AppHarness {
    /**
     * Port 0 lets the system pick a free port. The property points the app at this server, so call
     * this before any activity starts.
     */
    fun startBackend(): AdminApiServer {
        val backend = AdminApiServer.start(0)
        System.setProperty("drakormama.backend", backend.url())
        return backend
    }

    fun launchMain(): MainActivity = mainController().get()

    fun mainController(): ActivityController<MainActivity> {
        // Sets up Picasso's provider before the activity starts loading posters.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        // Advances the paused main looper by three seconds so delayed posts, such as the splash,
        // have run.
        idle(Duration.ofSeconds(3))
        return controller
    }

    // The home screen once its film and series lists show
    fun launchHome(): MainActivity {
        val activity = launchMain()
        waitUntil { activity.findViewById<RecyclerView>(R.id.movie_list).childCount > 0 && activity.findViewById<RecyclerView>(R.id.series_list).childCount > 0 }
        return activity
    }

    // Builds the activity that the last click in `from` started, as Android would
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        // Fails here if the last click started a different activity.
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    // The detail screen that a click on the i-th poster of a home list opens
    fun openDetail(home: Activity, list: Int, i: Int): DetailActivity {
        home.findViewById<RecyclerView>(list).getChildAt(i).performClick()
        return next(home, DetailActivity::class.java)
    }

    fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    // Lets background scrapper threads answer through the main looper until the condition holds
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle(Duration.ofMillis(10))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    // The poster titles a list of films or series shows
    fun titles(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.poster_title).text.toString() }

    /**
     * Collects texts depth-first, in layout order. Views that are neither text nor groups add
     * nothing.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
