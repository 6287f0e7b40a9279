package com.solrator.drakormama

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.solrator.drakormama.AppHarness.idle
import com.solrator.drakormama.AppHarness.launchHome
import com.solrator.drakormama.AppHarness.next
import com.solrator.drakormama.AppHarness.openDetail
import com.solrator.drakormama.AppHarness.startBackend
import com.solrator.drakormama.AppHarness.waitUntil
import com.solrator.drakormama.activity.StreamingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StreamingTest {
    private val backend = startBackend()

    @After
    fun stopBackend() = backend.stop()

    private fun detail(list: Int, n: Int) = openDetail(launchHome(), list, n)

    private fun player(streaming: Activity) = streaming.findViewById<PlayerView>(R.id.video_player).player

    // The video's class and Uri, and the subtitle's Uri, that the player was prepared with
    private fun playing(player: SimpleExoPlayer): Triple<String, String, String> {
        // Destructuring takes the first two merged sources as video, then subtitle. For a title
        // with no subtitle there is only one source, so component2 would throw; that is why the
        // third test reads the sources itself instead of calling this helper.
        val (video, subtitle) = (player.mediaSource as MergingMediaSource).mediaSources
        // In these tests Mirror 1 is prepared as HLS and Mirror 2 as a progressive file. The Uri
        // is therefore read from whichever class the video turned out to be, and any other class
        // fails the cast.
        val uri = (video as? HlsMediaSource)?.uri ?: (video as ProgressiveMediaSource).uri
        return Triple(video.javaClass.simpleName, uri.toString(), (subtitle as SingleSampleMediaSource).uri.toString())
    }

    /**
     * Returns the label after the click, which names the mirror now in use; the tests show it
     * cycling from Mirror 1 to Mirror 2 and back to Mirror 1.
     */
    private fun mirror(streaming: Activity): String {
        streaming.findViewById<View>(R.id.mirror_button).performClick()
        return streaming.findViewById<TextView>(R.id.mirror_button).text.toString()
    }

    @Test
    fun filmPlaysItsStreamsWithSubtitleAndMirrorCyclesThem() {
        val film = detail(R.id.movie_list, 0)
        film.findViewById<View>(R.id.container_play).performClick()
        val streaming = next(film, StreamingActivity::class.java)
        assertEquals("Moonlit Promise", streaming.findViewById<TextView>(R.id.video_title).text)
        val player = player(streaming)
        val sub = "https://cdn.example.com/subs/movie-1-id.vtt"
        assertEquals(Triple("HlsMediaSource", "https://cdn.example.com/movie/1/master.m3u8", sub), playing(player))
        assertTrue(player.playWhenReady)

        assertEquals("Mirror 2", mirror(streaming))
        assertEquals(Triple("ProgressiveMediaSource", "https://cdn.example.com/movie/1/1080p.mp4", sub), playing(player))
        assertEquals("Mirror 1", mirror(streaming))
        assertEquals("HlsMediaSource", playing(player).first)
    }

    @Test
    fun episodeFromPlayDialogSwitchesToStream2OnlyWhenItHasOne() {
        val series = detail(R.id.series_list, 0)
        series.findViewById<View>(R.id.container_play).performClick()
        // Episode rows need not be bound yet when the dialog appears, so the test waits for at
        // least one before clicking.
        val episodes = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.list_episodes)
        waitUntil { episodes.childCount > 0 }
        episodes.getChildAt(0).performClick()
        val first = next(series, StreamingActivity::class.java)
        assertEquals("[Episode 1] The Hanok Inn", first.findViewById<TextView>(R.id.video_title).text)
        val e1 = "https://cdn.example.com/series/1/e1"
        assertEquals(Triple("HlsMediaSource", "$e1/master.m3u8", "$e1/id.vtt"), playing(player(first)))
        assertEquals("Mirror 2", mirror(first))
        assertEquals(Triple("ProgressiveMediaSource", "$e1/720p.mp4", "$e1/id.vtt"), playing(player(first)))
        assertEquals("Mirror 1", mirror(first))

        // The second episode's first mirror click still shows Mirror 1 and keeps the HLS master
        // playlist, which means it has no second stream to switch to.
        episodes.getChildAt(1).performClick()
        val second = next(series, StreamingActivity::class.java)
        assertEquals("Mirror 1", mirror(second))
        assertEquals("https://cdn.example.com/series/1/e2/master.m3u8", playing(player(second)).second)
    }

    @Test
    fun filmAndEpisodeWithoutSubtitlePlayTheVideoAlone() {
        val home = launchHome()
        // Maps every merged source to its HLS Uri. A one-element list proves that only the video
        // was merged, with no subtitle source beside it.
        fun sources(detail: Activity) = (player(next(detail, StreamingActivity::class.java)).mediaSource as MergingMediaSource)
            .mediaSources.map { (it as HlsMediaSource).uri.toString() }
        val film = openDetail(home, R.id.movie_list, 15)
        film.findViewById<View>(R.id.container_play).performClick()
        assertEquals(listOf("https://cdn.example.com/movie/16/master.m3u8"), sources(film))
        val series = openDetail(home, R.id.series_list, 3)
        series.findViewById<View>(R.id.container_play).performClick()
        val episodes = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.list_episodes)
        // Row 1 is clicked below, so the test waits for more than one row rather than for any row.
        waitUntil { episodes.childCount > 1 }
        episodes.getChildAt(1).performClick()
        assertEquals(listOf("https://cdn.example.com/series/4/part2/master.m3u8"), sources(series))
    }

    @Test
    fun rewardedAdAfter120SecondsPausesThenResumesAndBackCloses() {
        val film = detail(R.id.movie_list, 0)
        film.findViewById<View>(R.id.container_play).performClick()
        // Built through a controller instead of next() so the test can drive pause and resume on
        // this same activity. nextStartedActivity supplies the Intent that the play click fired.
        val controller = Robolectric.buildActivity(StreamingActivity::class.java, shadowOf(film).nextStartedActivity).setup()
        val streaming = controller.get()
        val player = player(streaming)

        controller.pause()
        assertFalse(player.playWhenReady)
        controller.resume()
        assertTrue(player.playWhenReady)

        // After 119 seconds the ad is loaded but not yet shown. The last second reaches the
        // 120-second mark, where rewarded becomes true, the ad is no longer loaded and playback is
        // wanted again.
        idle(Duration.ofSeconds(119))
        assertFalse(streaming.rewarded)
        assertTrue(streaming.rewardAd.isLoaded)
        idle(Duration.ofSeconds(1))
        assertTrue(streaming.rewarded)
        assertFalse(streaming.rewardAd.isLoaded)
        assertTrue(player.playWhenReady)

        // The back button finishes the streaming screen rather than returning to a paused player.
        streaming.findViewById<View>(R.id.back_button).performClick()
        assertTrue(streaming.isFinishing)
    }
}
