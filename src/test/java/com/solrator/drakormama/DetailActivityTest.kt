/*
 * Robolectric tests of the detail screen for films and series, covering the shown fields, the view
 * count held by the backend, related titles, the ad web view, and the play, share, download and
 * tag actions with their dialogs and the toasts shown when links are missing. They also test
 * RelateScrapper's parsing of backend JSON into MovieObject and SeriesObject, a Parcel round trip
 * of both types, and how episodeCount is derived from episode names. Small extension helpers click
 * views and return whatever activity the click started.
 */
package com.solrator.drakormama

import android.content.Intent
import android.os.Parcel
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.solrator.drakormama.AppHarness.launchHome
import com.solrator.drakormama.AppHarness.openDetail
import com.solrator.drakormama.AppHarness.startBackend
import com.solrator.drakormama.AppHarness.texts
import com.solrator.drakormama.AppHarness.waitUntil
import com.solrator.drakormama.activity.BrowseActivity
import com.solrator.drakormama.activity.DetailActivity
import com.solrator.drakormama.activity.StreamingActivity
import com.solrator.drakormama.adapter.FilmAdapter
import com.solrator.drakormama.adapter.SeriesAdapter
import com.solrator.drakormama.model.Episode
import com.solrator.drakormama.model.MovieObject
import com.solrator.drakormama.model.SeriesObject
import com.solrator.drakormama.model.Subtitle
import com.solrator.drakormama.scrapper.RelateScrapper
import com.solrator.drakormama.scrapper.ScrapperListener
import com.solrator.drakormama.thread.StopableThread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {
    private val backend = startBackend()

    @After
    fun stopBackend() = backend.stop()

    private fun DetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * nextStartedActivity removes the intent it returns, so this gives null when the click started
     * nothing new.
     */
    private fun DetailActivity.click(id: Int): Intent? = findViewById<View>(id).performClick().let { shadowOf(this).nextStartedActivity }
    private fun RecyclerView.tap(i: Int, card: Int) = getChildAt(i).findViewById<View>(card).performClick()
    private fun Intent.target() = component?.className

    /**
     * Reads the views count the backend holds for one id from the first page of 27; the first
     * entry of the response object is taken as the item array, whatever its key.
     */
    private fun views(kind: String, id: String) =
        JsonParser.parseString(URL("${backend.url()}/api/AdminAPI?method=get_$kind&page=1&per_page=27").readText()).asJsonObject
            .entrySet().first().value.asJsonArray.first { it.asJsonObject["id"].asString == id }.asJsonObject["views"].asInt

    // The related ids once every scrapper thread has answered
    private fun related(detail: DetailActivity): List<String> {
        // Waiting for every StopableThread to end means the adapter is read only after all results
        // are in, and the adapter type shows whether the detail is a film or a series.
        waitUntil { Thread.getAllStackTraces().keys.none { it is StopableThread } }
        return when (val a = detail.relateAdapter) {
            is FilmAdapter -> a.data.map { (it as MovieObject).id }
            else -> (a as SeriesAdapter).data.map { (it as SeriesObject).id }
        }
    }

    /**
     * Uses the most recently shown dialog and waits until its episode rows are laid out.
     */
    private fun episodes(): RecyclerView = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.list_episodes).also { waitUntil { it.childCount > 0 } }

    @Test
    fun filmPosterOpensDetailThatCountsAViewAndOffersItsActions() {
        val detail = openDetail(launchHome(), R.id.movie_list, 0)
        // Fields in order: title, duration, quality, cast, director, rating, views. The screen
        // shows 1520 while the backend then holds 1521, so opening the detail counted one view.
        assertEquals(listOf("Moonlit Promise", "118 menit", "HD", "Seo Ha-eun, Park Jun-seo, Lee Da-in", "Han Do-yun", "8.1", "1520"),
            listOf(R.id.poster_title, R.id.poster_durasi, R.id.poster_quality, R.id.poster_pemeran, R.id.poster_sutradara, R.id.poster_rating, R.id.poster_views).map { detail.text(it) })
        assertTrue(detail.text(R.id.poster_sinopsis).startsWith("Ji-woo kembali"))
        // The ids are sorted as integers so that 10 follows 9, whatever order the threads
        // delivered them in.
        assertEquals(listOf("2", "4", "5", "7", "8", "9", "10", "11", "12", "13", "15", "16"), related(detail).sortedBy { it.toInt() })
        assertEquals(1521, views("movies", "1"))
        // The ad is a WebView loaded with HTML through loadDataWithBaseURL, and the assertion
        // compares that data exactly.
        val ad = detail.findViewById<WebView>(R.id.ad_view)
        assertEquals(View.VISIBLE, ad.visibility)
        assertEquals("<html><a href=\"https://ads.example.com\" style=\"color:#e91e63\">Nonton drama terbaru</a></html>",
            shadowOf(ad).lastLoadDataWithBaseURL.data)

        // Play starts StreamingActivity with the film under movie_key, and share wraps an
        // ACTION_SEND containing the title in a chooser.
        val play = detail.click(R.id.container_play)!!
        assertEquals(StreamingActivity::class.java.name, play.target())
        assertEquals("1", play.getParcelableExtra<MovieObject>("movie_key")!!.id)
        val share = detail.click(R.id.container_share)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val send = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Moonlit Promise"))

        val tags = detail.findViewById<RecyclerView>(R.id.tag_list)
        assertEquals(listOf("Romance", "Drama"), texts(tags))
        // Tapping the second tag starts BrowseActivity with that genre as search_key.
        tags.tap(1, R.id.bubble_card)
        val search = shadowOf(detail).nextStartedActivity
        assertEquals(BrowseActivity::class.java.name, search.target())
        assertEquals("Drama", search.getStringExtra("search_key"))
    }

    @Test
    fun filmDownloadListsLinksThenSubtitlesAndOpensTheChosenOne() {
        val detail = openDetail(launchHome(), R.id.movie_list, 0)
        detail.click(R.id.container_download)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Download links come first and subtitles after them, with positions running across both,
        // so 1 is the second link and 3 is the second subtitle.
        assertEquals(listOf("Link 1", "Link 2", "Subtitle ID", "Subtitle US"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        for ((i, url) in listOf(1 to "dl/movie-1-1080p.mp4", 3 to "subs/movie-1-en.vtt")) {
            // Even with a null view, performItemClick reaches the list's item click listener at
            // that position.
            list.performItemClick(null, i, 0)
            val view = shadowOf(detail).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals("https://cdn.example.com/$url", view.dataString)
        }
    }

    @Test
    fun detailShowsRatingFormsAndMissingQualityAndToastsMissingLinks() {
        val home = launchHome()
        // Film 13 has no quality, and a DetailActivity started with an empty intent also shows an
        // empty quality rather than failing.
        assertEquals("", openDetail(home, R.id.movie_list, 13).text(R.id.poster_quality))
        assertEquals("", Robolectric.buildActivity(DetailActivity::class.java, Intent()).setup().get().text(R.id.poster_quality))
        // Film 15 shows its rating as ?, and film 8 shows 7.0 with one decimal.
        assertEquals("?", openDetail(home, R.id.movie_list, 15).text(R.id.poster_rating))
        assertEquals("7.0", openDetail(home, R.id.movie_list, 8).text(R.id.poster_rating))
        // Each row holds list, poster index, button and expected toast; a click that finds no link
        // starts no activity and shows the toast. The rows are List<Any>, hence the casts.
        for ((list, i, button, toast) in listOf(
            listOf(R.id.movie_list, 4, R.id.container_download, "No Download Link"),
            listOf(R.id.movie_list, 13, R.id.container_play, "No Stream Link"),
            listOf(R.id.series_list, 2, R.id.container_download, "No Download Link"))) {
            assertEquals(null, openDetail(home, list as Int, i as Int).click(button as Int))
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun seriesPosterOpensDetailWithEpisodeDialogs() {
        val detail = openDetail(launchHome(), R.id.series_list, 0)
        assertEquals("The Hanok Inn", detail.text(R.id.poster_title))
        // For a series the quality field shows the episode count.
        assertEquals("5 Episodes", detail.text(R.id.poster_quality))
        assertEquals(listOf("2"), related(detail))
        assertEquals(3121, views("series", "1"))

        // Play lists all five episodes; tapping the second starts StreamingActivity with an
        // Episode whose fullname puts the bracketed episode name before the title.
        detail.click(R.id.container_play)
        val watch = episodes()
        assertEquals((1..5).map { "Episode $it" }, texts(watch))
        watch.tap(1, R.id.flat_card)
        val play = shadowOf(detail).nextStartedActivity
        assertEquals(StreamingActivity::class.java.name, play.target())
        assertEquals("[Episode 2] The Hanok Inn", play.getParcelableExtra<Episode>("episode_key")!!.fullname)

        // The download dialog lists only episodes that have a download link, here 1 and 3, so
        // index 1 is Episode 3.
        detail.click(R.id.container_download)
        val download = episodes()
        assertEquals(listOf("Episode 1", "Episode 3"), texts(download))
        download.tap(1, R.id.flat_card)
        val view = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://cdn.example.com/dl/series-1-e3.mp4", view.dataString)
    }

    /**
     * Records each onResult call as its code followed by its data list, in call order.
     */
    private val got = mutableListOf<Any>()
    private val listener = object : ScrapperListener {
        override fun onResult(code: String, data: List<Any>?) { got.add(code); got.add(data!!) }
    }

    /**
     * Feeds RelateScrapper one film and one series that share the base fields. Subtitles split on
     * | and then name from url on <>, stream links split on newline, and an empty download_links
     * field gives an empty list.
     */
    private fun scrap(): Pair<MovieObject, SeriesObject> {
        val base = """"id":"7","title":"T","year":"2020","sutradara":"S","pemeran":"P","tag":"A","image_link":"i","background_link":"b",
            "sinopsis":"x","durasi":"90","rating":"7","views":3,"subtitle_links":"ID<>id.vtt|US<>|GT<>gt.vtt""""
        val movie = RelateScrapper().scrapMovie(JsonParser.parseString("""[{$base,"quality":"HD","stream_links":"s1\ns2","download_links":""}]""").asJsonArray, listener)
        // Episodes split on <#> into five <>-separated parts; empty parts stay empty strings, and
        // fullname is built from the episode name and the title T.
        val series = RelateScrapper().scrapSeries(JsonParser.parseString("""[{$base,"episodes":"E1<>a<>a2<>d<>sub<#>E2<><><><>"}]""").asJsonArray, listener)
        return movie.single() as MovieObject to series.single() as SeriesObject
    }

    @Test
    fun scrapperSplitsLinksSubtitlesAndEpisodes() {
        val (movie, series) = scrap()
        assertEquals(listOf("s1", "s2"), movie.stream_links)
        assertEquals(emptyList<String>(), movie.download_links)
        // The US subtitle has no url and is dropped; the others keep their order, each with the
        // flag drawable for its code.
        val subs = listOf(Subtitle("ID", "id.vtt", R.drawable.ic_id), Subtitle("GT", "gt.vtt", R.drawable.ic_gt))
        assertEquals(subs, movie.subtitles)
        assertEquals(subs, series.subtitles)
        assertEquals(listOf(Episode("E1", "a", "a2", "d", "sub", "[E1] T"), Episode("E2", "", "", "", "", "[E2] T")), series.episodes)
        // The listener received each scrap call's code followed by its list of one object.
        assertEquals(listOf("movie", listOf(movie), "series", listOf(series)), got)
    }

    @Test
    fun movieAndSeriesSurviveParcelRoundTrip() {
        val (movie, series) = scrap()
        for ((obj, creator) in listOf(movie to MovieObject.CREATOR, series to SeriesObject.CREATOR)) {
            // Writes into a fresh Parcel, rewinds to position 0 and reads back through the class's
            // CREATOR; the check relies on the objects' equals.
            val parcel = Parcel.obtain()
            obj.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            assertEquals(obj, creator.createFromParcel(parcel))
        }
    }

    @Test
    fun episodeCountReadsLastEpisodeNameOrFallsBackToListSize() {
        // Only the episode names vary; every other SeriesObject field is empty or zero.
        fun count(vararg names: String) =
            SeriesObject("1", "", "", "", "", "", "", "", "", "", "", names.map { Episode(it, "", "", "", "", "") }, listOf(), 0).episodeCount
        // The count is the last number in the last name: Eps 10 - 12 gives 12 and E16 gives 16.
        // When that name has no number the list size, 2, is used, and an empty list gives 0.
        assertEquals(12, count("Eps 1 - 3", "Eps 10 - 12"))
        assertEquals(8, count("Episode 1", "Episode 8"))
        assertEquals(16, count("E1", "E16"))
        assertEquals(2, count("E1", "Finale"))
        assertEquals(2, count("E1", "Episode X"))
        assertEquals(0, count())
    }
}
