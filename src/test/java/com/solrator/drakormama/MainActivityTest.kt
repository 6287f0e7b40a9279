package com.solrator.drakormama

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrator.drakormama.AppHarness.launchHome
import com.solrator.drakormama.AppHarness.startBackend
import com.solrator.drakormama.AppHarness.titles
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherShowsNewestFilmsAndSeriesAfterSplash() {
        val backend = startBackend()
        val activity = launchHome()
        val movies = activity.findViewById<RecyclerView>(R.id.movie_list)
        val series = activity.findViewById<RecyclerView>(R.id.series_list)
        assertEquals(16, movies.childCount)
        assertEquals(4, series.childCount)
        assertEquals("Moonlit Promise (2025)", titles(movies).first())
        assertEquals("The Hanok Inn (2025)", titles(series).first())
        assertEquals("Version: 1.0.0", activity.findViewById<TextView>(R.id.text_version).text)
        backend.stop()
    }
}
