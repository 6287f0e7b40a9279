/*
 * Plays a movie or episode passed in the launching intent in a full-screen ExoPlayer view, with an
 * optional WebVTT subtitle track and a banner ad. A server index picks which stream link to play;
 * the mirror button advances it and re-prepares the player with a freshly built source. A
 * one-second self-rescheduling timer counts ticks and, at showUntil, shows a rewarded video ad,
 * pausing playback while it is open and resuming when it closes. The destroyed and rewarded flags
 * end that timer chain, and lifecycle callbacks forward pause, resume and destroy to both the ad
 * and the player.
 */
package com.solrator.drakormama.activity

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.solrator.drakormama.R
import com.solrator.drakormama.model.Episode
import com.solrator.drakormama.model.MovieObject

class StreamingActivity : AppCompatActivity() {
    companion object {
        const val MOVIE_KEY = "movie_key"
        const val EPISODE_KEY = "episode_key"
    }

    /**
     * When both movie and episode are present, movie takes precedence in every link and title
     * lookup.
     */
    private var movie : MovieObject? = null
    private var episode : Episode? = null
    /**
     * Zero-based index of the current mirror, shown to the user as server + 1.
     */
    private var server : Int = 0
    private var subtitle : Int = 0
    var destroyed : Boolean = false

    private lateinit var player: SimpleExoPlayer
    private lateinit var pv : PlayerView
    lateinit var rewardAd : RewardedVideoAd

    /**
     * Seconds counted by adsTimer since playback started, compared against showUntil.
     */
    var currentTick : Int = 0
    private val showUntil : Int = 120
    var rewarded : Boolean = false

    /**
     * For a movie, it cycles through stream_links, so with three links the index goes 0, 1, 2, 0.
     * If stream_links is null the index stays as it is. For an episode it toggles between 0 and 1,
     * but moves to 1 only when stream2 is non-blank, otherwise it stays at 0.
     */
    private fun switchServer() {
        if(movie != null) {
            movie?.stream_links?.let {
                server = if (server < it.size - 1) {
                    server + 1
                } else {
                    0
                }
            }
        }else {
            server = if (server == 0 && !episode?.stream2.isNullOrBlank()) {
                1
            } else {
                0
            }
        }
        val mirror_button = findViewById<TextView>(R.id.mirror_button)
        mirror_button.text = "Mirror ${server + 1}"
    }

    private fun getStreamLink() : String {
        return if(movie != null) {
            // Indexes stream_links directly with server, so server must stay within the list,
            // which switchServer keeps by wrapping to 0.
            movie?.stream_links?.let { it[server].trim() } ?: ""
        }else {
            return if(server == 0) {
                episode?.stream?.trim() ?: ""
            }else {
                episode?.stream2?.trim() ?: ""
            }
        }
    }

    private fun getSubtitleLink() : String {
        return if(movie != null) {
            // getOrNull turns an out-of-range subtitle index into an empty link instead of an
            // exception.
            movie?.subtitles?.let { it.getOrNull(subtitle)?.link } ?: ""
        }else {
            episode?.sub ?: ""
        }
    }

    /**
     * Builds a new source on each call, so after switchServer the player must be prepared again
     * with this result to pick up the new mirror.
     */
    private fun buildSource(): MergingMediaSource {
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)))
        val videoSource =  getStreamLink().let {
            Log.i("MEOW", "Link = $it")
            // A link ending in m3u8 is treated as an HLS playlist; anything else is loaded as a
            // single progressive file.
            if (it.endsWith("m3u8")) {
                HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(it))
            } else {
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(getStreamLink()))
            }
        }

        // The subtitle track is declared as WebVTT in English, with unknown selection flags.
        val textFormat = Format.createTextSampleFormat(null, MimeTypes.TEXT_VTT, Format.NO_VALUE, "en")

        val subtitleSource = SingleSampleMediaSource
            .Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(getSubtitleLink()), textFormat, C.TIME_UNSET)
        // A blank subtitle link leaves only the video in the merged source, so no empty subtitle
        // URI is loaded.
        return if (getSubtitleLink().isBlank()) MergingMediaSource(videoSource) else MergingMediaSource(videoSource, subtitleSource)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_streaming)

        findViewById<FloatingActionButton>(R.id.back_button).setOnClickListener { finish() }

        MobileAds.initialize(this, getString(R.string.admob_app_id))
        rewardAd = MobileAds.getRewardedVideoAdInstance(this)

        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.video_ad)
            .loadAd(adRequest)

        rewardAd.loadAd(getString(R.string.admob_reward_ad), adRequest)

        // The extras are cast directly, so a value of another type under either key throws here.
        intent.extras?.get(MOVIE_KEY)?.let { movie = it as MovieObject }
        intent.extras?.get(EPISODE_KEY)?.let { episode = it as Episode }

        findViewById<TextView>(R.id.video_title).text = if (movie != null) movie?.title else episode?.fullname.toString()

        pv = findViewById(R.id.video_player)

        player = ExoPlayerFactory.newSimpleInstance(this)
        pv.player = player
        player.prepare(buildSource())
        player.playWhenReady = true

        pv.controllerShowTimeoutMs = 3000
        // Keeps the custom overlay (title, back and mirror buttons) shown and hidden together with
        // the player controls.
        pv.setControllerVisibilityListener { visibility ->
            val overlay = findViewById<ConstraintLayout>(R.id.video_over)
            overlay.visibility = visibility
        }

        // Starts the first tick; each tick schedules the next one itself.
        adsTimer()

        findViewById<TextView>(R.id.mirror_button).setOnClickListener {
            switchServer()
            player.prepare(buildSource())
        }
    }

    fun getShowUntil() : Int{
        return showUntil
    }

    // Ticks once per second; after showUntil ticks the rewarded ad is shown once it has loaded.
    internal fun adsTimer() {
        // Once the ad has been watched and closed, no further ticks are scheduled.
        if(rewarded) return
        Handler().postDelayed({
            // Stops the chain after onDestroy, so a pending tick never touches the released player
            // or destroyed ad.
            if(destroyed) return@postDelayed
            currentTick++
            if(currentTick == showUntil) {
                if(rewardAd.isLoaded) {
                    rewardAd.rewardedVideoAdListener = object : RewardedVideoAdListener {
                        override fun onRewardedVideoAdClosed() {
                            rewarded = true
                            startPlayer()
                        }

                        override fun onRewardedVideoAdLeftApplication() = Unit
                        override fun onRewardedVideoAdLoaded() = Unit
                        override fun onRewardedVideoCompleted() = Unit

                        override fun onRewardedVideoAdOpened() {
                            pausePlayer()
                        }

                        override fun onRewarded(rewardItem: RewardItem?) = Unit
                        override fun onRewardedVideoStarted() = Unit
                        override fun onRewardedVideoAdFailedToLoad(errorCode: Int) = Unit
                    }
                    rewardAd.show()
                }else {
                    // If the ad has not loaded at tick 120, the count drops to 118, so the check
                    // repeats at tick 120 about two seconds later until it loads.
                    currentTick -= 2
                    adsTimer()
                }
                // Returning here without rescheduling ends the chain while the ad is showing;
                // closing it sets rewarded so no new chain restarts it.
                return@postDelayed
            }else {
                adsTimer()
            }
        }, 1000L)
    }

    override fun onResume() {
        super.onResume()
        // Immersive sticky mode hides the status and navigation bars again each time the activity
        // returns to the foreground.
        pv.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        rewardAd.resume(this)
        startPlayer()
    }

    override fun onPause() {
        super.onPause()
        rewardAd.pause(this)
        pausePlayer()
    }

    override fun onDestroy() {
        // Set before releasing anything, so a pending timer callback sees it and exits.
        destroyed = true
        rewardAd.destroy(this)
        player.release()
        super.onDestroy()
    }

    /**
     * Only clears playWhenReady, keeping the prepared source and position so startPlayer can
     * continue from the same point.
     */
    internal fun pausePlayer() {
        player.playWhenReady = false
    }

    internal fun startPlayer() {
        player.playWhenReady = true
    }
}
