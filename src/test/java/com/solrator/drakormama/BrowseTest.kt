/*
 * Robolectric tests of searching: a query typed or submitted on the home screen opens
 * BrowseActivity, whose results list pages in more items as it scrolls and is replaced by each new
 * search, while genre bubbles start searches too and submitted queries appear as recent searches
 * on the genre page. Each test builds its own AdminApiServer in a field initializer and stops it
 * afterwards, and the helpers submit queries, switch to the genre page and wait for search results
 * before any assertion reads them.
 */
package com.solrator.drakormama

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.solrator.drakormama.AppHarness.idle
import com.solrator.drakormama.AppHarness.launchHome
import com.solrator.drakormama.AppHarness.next
import com.solrator.drakormama.AppHarness.startBackend
import com.solrator.drakormama.AppHarness.texts
import com.solrator.drakormama.AppHarness.titles
import com.solrator.drakormama.AppHarness.waitUntil
import com.solrator.drakormama.activity.BrowseActivity
import com.solrator.drakormama.activity.MainActivity
import com.solrator.drakormama.fragments.GenreFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server, and startBackend
     * points the app's drakormama.backend property at it.
     */
    private val backend = startBackend()

    /**
     * The next test starts a fresh server on a new port, because startBackend asks for port 0.
     */
    @After
    fun stopBackend() = backend.stop()

    /**
     * Sends only an ACTION_DOWN enter key, so the tests that call this expect a search to start on
     * that down event alone.
     */
    private fun enter(input: EditText, text: String) {
        input.setText(text)
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    /**
     * Index 1 of the home pager is the genre page; idle() runs pending main-looper work before the
     * fragment list is searched, and first() throws if no GenreFragment is attached.
     */
    private fun genrePage(home: MainActivity): View {
        home.findViewById<ViewPager>(R.id.main_pager).currentItem = 1
        idle()
        return home.supportFragmentManager.fragments.first { it is GenreFragment }.requireView()
    }

    /**
     * Returns once either rows are shown or the no-result view is visible, so callers can assert
     * either outcome without racing the background search.
     */
    private fun results(browse: BrowseActivity): RecyclerView {
        val list = browse.findViewById<RecyclerView>(R.id.mixed_list)
        waitUntil { list.childCount > 0 || browse.findViewById<View>(R.id.search_noresult).visibility == View.VISIBLE }
        return list
    }

    @Test
    fun searchFromHomeOpensResultsAndRecordsRecentSearch() {
        val home = launchHome()
        val input = home.findViewById<EditText>(R.id.search_input)
        // The spaces around the query are expected to be trimmed, since the bubble text and the
        // recorded recent entry both read plain magpie.
        enter(input, "  magpie ")
        val browse = next(home, BrowseActivity::class.java)
        assertEquals("'magpie' Search Results", browse.findViewById<TextView>(R.id.bubble_text).text)
        assertEquals(listOf("Code Name: Magpie (2023)"), titles(results(browse)))
        // A submitted search clears the home input.
        assertEquals("", input.text.toString())

        // With the input now empty, the search button starts no activity and only moves focus to
        // the input.
        home.findViewById<View>(R.id.search_button).performClick()
        assertNull(shadowOf(home).nextStartedActivity)
        assertTrue(input.isFocused)

        val genre = genrePage(home)
        assertEquals(View.VISIBLE, genre.findViewById<View>(R.id.recent_container).visibility)
        assertEquals(listOf("magpie"), texts(genre.findViewById(R.id.recent_list)))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun browseLoadsNextPagesAtTheEndAndStopsWhenEmpty() {
        val home = launchHome()
        home.findViewById<EditText>(R.id.search_input).setText("Romance")
        home.findViewById<View>(R.id.search_button).performClick()
        val browse = next(home, BrowseActivity::class.java)
        val list = results(browse)
        // The first page holds 12 items, and the loading bar is hidden once it has arrived.
        assertEquals(12, browse.mixedAdapter.itemCount)
        assertEquals(View.GONE, browse.findViewById<View>(R.id.loading_bar).visibility)

        // Scrolling far past the end loads page 2, which adds 3 items (12 + 3 = 15), and at least
        // one of them is a series.
        list.scrollBy(0, 100000)
        waitUntil { browse.mixedAdapter.itemCount == 15 }
        assertTrue(browse.mixedAdapter.data.any { it is com.solrator.drakormama.model.SeriesObject })
        // The third request is seen through intpage reaching 3 with loading set; after 300 ms and
        // a drained looper the count is still 15, so an empty page adds nothing and does not show
        // the no-result view over existing items.
        list.scrollBy(0, 100000)
        waitUntil { browse.intpage == 3 && browse.loading }
        Thread.sleep(300)
        idle()
        assertEquals(15, browse.mixedAdapter.itemCount)
        assertEquals(View.GONE, browse.findViewById<View>(R.id.search_noresult).visibility)
    }

    @Test
    fun newSearchInBrowseReplacesListOrShowsNoResult() {
        val home = launchHome()
        enter(home.findViewById(R.id.search_input), "romance")
        val browse = next(home, BrowseActivity::class.java)
        results(browse)
        val input = browse.findViewById<EditText>(R.id.search_input)
        // A search made inside browse replaces the list rather than appending to it, so the count
        // drops to the single match.
        enter(input, "hanok")
        waitUntil { browse.mixedAdapter.itemCount == 1 }
        assertEquals("'hanok' Search Results", browse.findViewById<TextView>(R.id.bubble_text).text)

        // The button submits as well; a query without matches empties the adapter to 0, shows the
        // no-result view and hides the loading bar.
        input.setText("nothing like this")
        browse.findViewById<View>(R.id.search_button).performClick()
        waitUntil { browse.findViewById<View>(R.id.search_noresult).visibility == View.VISIBLE }
        assertEquals(0, browse.mixedAdapter.itemCount)
        assertEquals(View.GONE, browse.findViewById<View>(R.id.loading_bar).visibility)
    }

    @Test
    fun postersWithoutPictureStillShowTheirTitles() {
        val home = launchHome()
        // Film 15 and series 3 are the posters checked here; each must still show its title and
        // must be found by a search.
        assertEquals("Winter Letters (2020)", titles(home.findViewById(R.id.movie_list))[15])
        assertEquals("The Nine-Tailed Tutor (2022)", titles(home.findViewById(R.id.series_list))[3])
        // Each search starts a new BrowseActivity from the same home screen, and next() takes the
        // most recent start intent.
        for ((query, title) in listOf("winter" to "Winter Letters (2020)", "tutor" to "The Nine-Tailed Tutor (2022)")) {
            enter(home.findViewById(R.id.search_input), query)
            assertEquals(listOf(title), titles(results(next(home, BrowseActivity::class.java))))
        }
    }

    @Test
    fun genreBubbleSearchesThatGenre() {
        val home = launchHome()
        val genre = genrePage(home)
        val bubbles = genre.findViewById<RecyclerView>(R.id.genre_list)
        waitUntil { bubbles.childCount > 0 }
        // Seven bubbles are expected in this order, and the recent container stays hidden before
        // any search has been made.
        assertEquals(listOf("Romance", "Drama", "Comedy", "Action", "Thriller", "Horror", "Fantasy"), texts(bubbles))
        assertEquals(View.GONE, genre.findViewById<View>(R.id.recent_container).visibility)

        // Index 3 is the Action bubble; its search returns these three titles in this order.
        bubbles.getChildAt(3).performClick()
        val browse = next(home, BrowseActivity::class.java)
        assertEquals(listOf("Iron Fist of Mapo (2021)", "Code Name: Magpie (2023)", "Midnight Ferry (2025)"), titles(results(browse)))
    }

    @Test
    fun recentSearchesKeepFiveNewestWithoutRepeats() {
        val home = launchHome()
        val input = home.findViewById<EditText>(R.id.search_input)
        // A repeated query is not added again and keeps its older place, and only five are kept:
        // a; b,a; c,b,a; b ignored; d,c,b,a; e,d,c,b,a; f,e,d,c,b, so a falls off.
        for (query in listOf("a", "b", "c", "b", "d", "e", "f")) enter(input, query)
        val recent = genrePage(home).findViewById<RecyclerView>(R.id.recent_list)
        assertEquals(listOf("f", "e", "d", "c", "b"), texts(recent))
        assertFalse(texts(recent).contains("a"))
    }
}
