/*
 * Robolectric tests of the launcher screen: its film and series lists, version text and ads,
 * retrying the load until the backend answers, ending the load thread when the activity is
 * destroyed, searching after a recreate, the About page, and how often the interstitial ad shows
 * on poster clicks. Each test has its own AdminApiServer, and the interstitial is read from
 * MainActivity itself, so current_index is reset before the click-counting test relies on it.
 */
package com.solrator.drakormama

import adminapi.AdminApiServer
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.solrator.drakormama.AppHarness.launchHome
import com.solrator.drakormama.AppHarness.idle
import com.solrator.drakormama.AppHarness.launchMain
import com.solrator.drakormama.AppHarness.mainController
import com.solrator.drakormama.AppHarness.next
import com.solrator.drakormama.AppHarness.startBackend
import com.solrator.drakormama.AppHarness.titles
import com.solrator.drakormama.AppHarness.waitUntil
import com.solrator.drakormama.activity.AboutActivity
import com.solrator.drakormama.activity.MainActivity
import com.solrator.drakormama.fragments.GenreFragment
import com.solrator.drakormama.thread.StopableThread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val backend = startBackend()

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun launcherShowsNewestFilmsAndSeriesAfterSplash() {
        val activity = launchHome()
        val movies = activity.findViewById<RecyclerView>(R.id.movie_list)
        val series = activity.findViewById<RecyclerView>(R.id.series_list)
        // Home lists 16 films and 4 series, with the newest of each first.
        assertEquals(16, movies.childCount)
        assertEquals(4, series.childCount)
        assertEquals("Moonlit Promise (2025)", titles(movies).first())
        assertEquals("The Hanok Inn (2025)", titles(series).first())
        assertEquals("Version: 1.0.0", activity.findViewById<TextView>(R.id.text_version).text)
        // The banner and the interstitial on MainActivity are both expected to be loaded after
        // launch.
        assertTrue(activity.findViewById<AdView>(R.id.banner_ad).isLoaded)
        assertTrue(MainActivity.interstitialAd!!.isLoaded)
    }

    @Test
    fun homeRetriesItsLoadUntilTheBackendAnswers() {
        // The port is kept so a server can later come back at the same address the app was given.
        val port = URI(backend.url()).port
        backend.stop()
        val home = launchMain()
        val movies = home.findViewById<RecyclerView>(R.id.movie_list)
        assertEquals(0, movies.childCount)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.loading_bar).visibility)
        // A new server on the same port lets the retrying load succeed and fill all 16 films.
        val again = AdminApiServer.start(port)
        waitUntil { movies.childCount == 16 }
        again.stop()
    }

    @Test
    fun leavingHomeWhileItsLoadRetriesStopsTheLoad() {
        backend.stop()
        val main = mainController()
        val end = System.currentTimeMillis() + 10000
        // Busy-waits for up to 10 s until the main looper has pending work, so the teardown
        // happens while the failing load is active; every StopableThread must then end.
        while (shadowOf(Looper.getMainLooper()).isIdle) { check(System.currentTimeMillis() < end); Thread.sleep(1) }
        main.pause().stop().destroy()
        waitUntil { Thread.getAllStackTraces().keys.none { it is StopableThread } }
    }

    @Test
    fun recreatedMainScreenStillLoadsAndRecordsSearches() {
        val main = mainController()
        waitUntil { main.get().findViewById<RecyclerView>(R.id.movie_list)?.childCount == 16 }
        // recreate builds a new activity instance, and the 3 s idle matches the one mainController
        // runs after setup.
        main.recreate()
        idle(Duration.ofSeconds(3))
        val home = main.get()
        waitUntil { home.findViewById<RecyclerView>(R.id.movie_list).childCount == 16 }
        home.findViewById<EditText>(R.id.search_input).setText("magpie")
        home.findViewById<View>(R.id.search_button).performClick()
        // After recreation a search click still stores the query under RECENT_KEY in the
        // SEARCH_DATA preferences.
        assertEquals("magpie", home.getSharedPreferences(GenreFragment.SEARCH_DATA, 0).getString(GenreFragment.RECENT_KEY, ""))
    }

    @Test
    fun aboutShowsVersionAndOpensPrivacyPolicy() {
        val home = launchHome()
        home.findViewById<View>(R.id.text_about).performClick()
        val about = next(home, AboutActivity::class.java)
        assertEquals("1.0.0 (Build Number: 1)", about.findViewById<TextView>(R.id.app_version).text)
        about.findViewById<View>(R.id.card_privacy_policy).performClick()
        val page = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://movie-portal.example/dmca/", page.dataString)
    }

    @Test
    fun posterClicksShowInterstitialOnSecondOfEveryThree() {
        val home = launchHome()
        // The counter is reset so that counting starts from this test's first click.
        MainActivity.current_index = 0
        val ad = MainActivity.interstitialAd!!
        val reload = ad.adListener
        val shownAfter = mutableListOf<Int>()
        // The wrapper records current_index when the ad opens and forwards onAdClosed to the
        // original listener, which keeps its reload behaviour.
        ad.adListener = object : AdListener() {
            override fun onAdOpened() { shownAfter += MainActivity.current_index }
            override fun onAdClosed() = reload.onAdClosed()
        }
        val film = home.findViewById<RecyclerView>(R.id.movie_list).getChildAt(0)
        val series = home.findViewById<RecyclerView>(R.id.series_list).getChildAt(0)
        // Six clicks across both lists open the ad twice, on clicks 2 and 5, each time with
        // current_index at 2, so it shows on the second of every three clicks whichever list was
        // clicked.
        for (poster in listOf(film, series, film, film, film, series)) poster.performClick()
        assertEquals(listOf(2, 2), shownAfter)
        assertTrue(ad.isLoaded)
    }
}
