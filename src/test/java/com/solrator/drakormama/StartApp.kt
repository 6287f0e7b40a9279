package com.solrator.drakormama

import androidx.recyclerview.widget.RecyclerView
import com.solrator.drakormama.AppHarness.launchHome
import com.solrator.drakormama.AppHarness.startBackend
import com.solrator.drakormama.AppHarness.titles
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The README's start command (mvn test -Dtest=StartApp), not a test: the default test run excludes it.
// Starts the backend stand-in and the app, and prints what the home screen lists.
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val backend = startBackend()
        val activity = launchHome()
        val movies = activity.findViewById<RecyclerView>(R.id.movie_list)
        val series = activity.findViewById<RecyclerView>(R.id.series_list)
        println("DrakorMama home screen, backend stand-in at ${backend.url()}")
        println("Films:")
        titles(movies).forEach { println("  $it") }
        println("Series:")
        titles(series).forEach { println("  $it") }
        backend.stop()
    }
}
