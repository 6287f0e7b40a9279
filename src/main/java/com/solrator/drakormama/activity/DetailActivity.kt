/*
 * Shows the detail screen for one movie or series passed in the launching intent, with playback,
 * download, related titles, comments and Google sign-in. onCreate reads the poster extra and hands
 * it to setupFilm or setupSeries. These set the id field, wire play and download, and pick the
 * related-titles adapter. Then setupOther fills the shared text and images, starts one
 * related-title search per tag and calls setupComment, which loads comments and runs setupLogin to
 * choose the signed-in or signed-out comment controls. A sign-in result returns through
 * onActivityResult under request code 123.
 */
package com.solrator.drakormama.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.solrator.drakormama.R
import com.solrator.drakormama.adapter.BubbleAdapter2
import com.solrator.drakormama.adapter.EpisodeAdapter
import com.solrator.drakormama.adapter.FilmAdapter
import com.solrator.drakormama.adapter.SeriesAdapter
import com.solrator.drakormama.model.MovieObject
import com.solrator.drakormama.model.SeriesObject
import com.solrator.drakormama.scrapper.IklanScrapper
import com.solrator.drakormama.scrapper.MovieCommentScrapper
import com.solrator.drakormama.scrapper.RegisterTask
import com.solrator.drakormama.scrapper.RelateScrapper
import com.solrator.drakormama.scrapper.ScrapperListener
import com.solrator.drakormama.scrapper.SeriesCommentScrapper
import com.solrator.drakormama.scrapper.WatchMovieTask
import com.solrator.drakormama.scrapper.WatchSeriesTask
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class DetailActivity : AppCompatActivity() {
    companion object {
        /**
         * Extra key under which the launching intent carries a MovieObject or SeriesObject;
         * onCreate reads it and branches on the object's runtime type.
         */
        const val POSTER_KEY = "poster_key"
    }

    /**
     * Set by setupFilm or setupSeries and read with !! by setupComment, so one of those two must
     * run before comments are requested.
     */
    var id: String? = null
    private lateinit var client: GoogleSignInClient
    private lateinit var gso: GoogleSignInOptions
    /**
     * Holds a FilmAdapter for movies or a SeriesAdapter for series; the related-title callbacks in
     * setupOther test which one it is before merging a result into it.
     */
    var relateAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    /**
     * Comes from the last signed-in account in setupLogin or from the sign-in result in
     * onActivityResult; null means the signed-out controls are shown.
     */
    var account: GoogleSignInAccount? = null
    var localPoster:Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The ads SDK is initialized before the layout is inflated and before loadAD requests the
        // banner.
        MobileAds.initialize(this, getString(R.string.admob_app_id))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        findViewById<FloatingActionButton>(R.id.back_button).setOnClickListener {
            finish()
        }
        loadAD()
        // process intent
        localPoster = intent.extras?.get(POSTER_KEY) ?: ""
        // The type-specific setup must run before setupOther, because setupOther's related
        // callbacks read relateAdapter and setupComment reads the id field that these calls set.
        when (localPoster) {
            is MovieObject -> setupFilm(localPoster as MovieObject)
            is SeriesObject -> setupSeries(localPoster as SeriesObject)
        }
        setupOther(localPoster!!)

    }

    private fun loadAD() {
        // The web view starts hidden with JavaScript enabled; the IklanScrapper result is handed
        // to AdResultListener together with this activity.
        findViewById<WebView>(R.id.ad_view).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.ad_view).visibility = View.GONE
        IklanScrapper().request("").observe(AdResultListener(this))
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.banner_ad).loadAd(adRequest)
    }

    private fun setupFilm(poster: MovieObject) {
        id = poster.id
        val listSub = poster.subtitles
        val streamLinks = poster.stream_links
        val downloadLinks = poster.download_links
        // The watch request result goes to FilmListener; the play and download handlers below use
        // the link lists captured from the poster itself.
        WatchMovieTask().request(id!!).observe(FilmListener())
        val playClick = View.OnClickListener {
            // With no stream links the player is never opened; otherwise the whole MovieObject is
            // passed to StreamingActivity, and SINGLE_TOP reuses an instance already on top of the
            // stack.
            if (streamLinks.isNotEmpty()) {
                val player = Intent(this, StreamingActivity::class.java)
                player.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                player.putExtra(StreamingActivity.MOVIE_KEY, poster)
                startActivity(player)
            } else {
                Toast.makeText(this, "No Stream Link", Toast.LENGTH_SHORT).show()
            }
        }

        // Receives both the download links and the subtitle list, so the download choice can offer
        // subtitles alongside.
        val downloadClick = DownloadClickListener(this, downloadLinks, listSub)

        findViewById<LinearLayout>(R.id.container_play).setOnClickListener(playClick)
        findViewById<LinearLayout>(R.id.container_download).setOnClickListener(downloadClick)

        // Related movies scroll horizontally; the list starts empty and is filled later by the
        // per-tag searches in setupOther.
        relateAdapter = FilmAdapter(this)
        val layout = LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL, false
        )
        findViewById<RecyclerView>(R.id.list_relate).adapter = relateAdapter
        findViewById<RecyclerView>(R.id.list_relate).layoutManager = layout
    }

    private fun setupSeries(poster: SeriesObject) {
        id = poster.id
        val listEps = poster.episodes
        // Episodes for both dialogs come from the poster's own episode list, captured here, while
        // the request result goes to SeriesListener.
        WatchSeriesTask().request(id!!).observe(SeriesListener())

        val playClick = View.OnClickListener {
            // Each tap builds a new dialog that spans the screen width and wraps its height, and
            // can be dismissed by tapping outside or pressing back.
            if (listEps.isNotEmpty()) {
                val dialog = Dialog(this, R.style.DialogSlideAnim)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog.setContentView(R.layout.dialog_eps)
                dialog.setCanceledOnTouchOutside(true)
                dialog.setCancelable(true)
                dialog.show()
                dialog.findViewById<TextView>(R.id.dialog_title).text = "Watch Episode"
                val listeps = dialog.findViewById<RecyclerView>(R.id.list_episodes)
                // Episodes are laid out three per row, so 10 episodes fill four rows with one left
                // on the last.
                listeps.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
                val adapter = EpisodeAdapter(this)
                adapter.data = listEps.toTypedArray()
                listeps.adapter = adapter
            } else {
                Toast.makeText(this, "No Stream Link", Toast.LENGTH_SHORT).show()
            }
        }

        val downloadClick = View.OnClickListener {
            // Only episodes whose download string is longer than one character are offered, so an
            // empty or one-character value counts as no link; if none qualify, a toast is shown
            // instead.
            val listDl = listEps.filter {it.download.length > 1}
            if (listDl.isNotEmpty()) {
                val dialog = Dialog(this, R.style.DialogSlideAnim)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog.setContentView(R.layout.dialog_eps)
                dialog.setCanceledOnTouchOutside(true)
                dialog.setCancelable(true)
                dialog.show()
                dialog.findViewById<TextView>(R.id.dialog_title).text = "Download Episode"
                val listeps = dialog.findViewById<RecyclerView>(R.id.list_episodes)
                listeps.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
                // The extra "download" argument sets the adapter's mode for the download dialog,
                // unlike the play dialog's adapter.
                val adapter = EpisodeAdapter(this, "download")
                adapter.data = listDl.toTypedArray()
                listeps.adapter = adapter
            } else {
                Toast.makeText(this, "No Download Link", Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<LinearLayout>(R.id.container_play).setOnClickListener(playClick)
        findViewById<LinearLayout>(R.id.container_download).setOnClickListener(downloadClick)

        relateAdapter = SeriesAdapter(this)
        val layout = LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL, false
        )
        findViewById<RecyclerView>(R.id.list_relate).adapter = relateAdapter
        findViewById<RecyclerView>(R.id.list_relate).layoutManager = layout
    }

    private fun setupOther(poster: Any) {
        // These locals shadow the id field; for either poster type the local id ends up equal to
        // poster.id, and the related-title filter below compares against it.
        var id = ""
        var title = ""
        var sinopsis = ""
        var durasi = ""
        var quality = ""
        var pemeran = ""
        var sutradara = ""
        var rating = ""
        var views = 0
        var backgroundLink = ""
        var imageLink = ""
        var tag = ""
        when (poster) {
            is MovieObject -> {
                id = poster.id
                title = poster.title
                sinopsis = poster.sinopsis
                views = poster.views
                // Duration is a number shown with a minutes suffix, so 90 becomes "90 menit";
                // processRating turns the raw rating into display text.
                durasi = poster.durasi.toString() + " menit"
                pemeran = poster.pemeran
                sutradara = poster.sutradara
                rating = processRating(poster.rating)
                backgroundLink = poster.background_link
                imageLink = poster.image_link
                tag = poster.tag
                // Only movies set quality; series leave it empty, which lets the quality label
                // fall back to an episode count below.
                quality = poster.quality
            }
            is SeriesObject -> {
                id = poster.id
                title = poster.title
                sinopsis = poster.sinopsis
                views = poster.views
                durasi = poster.durasi.toString() + " menit"
                pemeran = poster.pemeran
                sutradara = poster.sutradara
                rating = processRating(poster.rating)
                backgroundLink = poster.background_link
                imageLink = poster.image_link
                tag = poster.tag
            }
        }

        // From API 24 the flags overload of fromHtml is used, with the single-argument form kept
        // for older devices; LinkMovementMethod below makes links in the synopsis tappable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.poster_sinopsis).text =
                Html.fromHtml(sinopsis, Html.FROM_HTML_MODE_COMPACT)
        } else {
            findViewById<TextView>(R.id.poster_sinopsis).text = Html.fromHtml(sinopsis)
        }
        findViewById<TextView>(R.id.poster_views).text = views.toString()
        findViewById<TextView>(R.id.poster_sinopsis).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.poster_title).text = title
        findViewById<TextView>(R.id.poster_durasi).text = durasi
        // A series with 16 episodes shows "16 Episodes"; a movie with an empty quality leaves the
        // label as the layout defined it.
        if (quality.isNotEmpty()) {
            findViewById<TextView>(R.id.poster_quality).text = quality
        } else if (poster is SeriesObject) {
            findViewById<TextView>(R.id.poster_quality).text = "${poster.episodeCount} Episodes"
        }
        findViewById<TextView>(R.id.poster_pemeran).text = pemeran
        findViewById<TextView>(R.id.poster_sutradara).text = sutradara
        findViewById<TextView>(R.id.poster_rating).text = rating

        // The cover image fills two views (the full background and the poster thumbnail) while the
        // background link fills the header, each scaled to fit its view.
        Picasso.get().load(Uri.parse(backgroundLink)).fit().into(findViewById<ImageView>(R.id.posterBack))
        Picasso.get().load(Uri.parse(imageLink)).fit().into(findViewById<ImageView>(R.id.full_back))
        Picasso.get().load(Uri.parse(imageLink)).fit().into(findViewById<ImageView>(R.id.poster_picture))

        val shareClick = View.OnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "${getString(R.string.app_name)} Download $title sub Indo")
            // The shared text names the title and adds the app's store listing link; the chooser
            // lets the user pick the target app.
            var shareMessage = "\nDownload Film $title Nih cepat buruan !\n\n"
            shareMessage = "${shareMessage}https://play.google.com/store/apps/details?id=com.solrator.drakormama\n\n"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            startActivity(Intent.createChooser(shareIntent, "Share TheaterXXI $title"))
        }
        findViewById<LinearLayout>(R.id.container_share).setOnClickListener(shareClick)

        // tag
        findViewById<RecyclerView>(R.id.tag_list).layoutManager =
            GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false)
        val adapter = BubbleAdapter2(this)
        // Tags are split on comma plus space, so "Drama, Romance" becomes two bubbles; the same
        // split drives the related searches below.
        adapter.data = tag.split(", ").toTypedArray()
        findViewById<RecyclerView>(R.id.tag_list).adapter = adapter

        // One RelateScrapper request runs per tag, and every result is merged into the same
        // related adapter as it arrives.
        for (item in tag.split(", ")) {
            RelateScrapper().request(item).observe(object : ScrapperListener{
                override fun onResult(code: String, data: List<Any>?) {
                    // A result is used only when its code matches the adapter type, "movie" for
                    // FilmAdapter and "series" for SeriesAdapter, so results of the other kind are
                    // dropped.
                    if (relateAdapter is FilmAdapter && code == "movie") {
                        val radapter = relateAdapter as FilmAdapter
                        val ids = radapter.data.map {(it as MovieObject).id}
                        // Titles already in the list are skipped, as is the title on screen. If
                        // the list holds A and B and a search returns B, C and the current title,
                        // only C is added. Duplicates within one batch are not filtered.
                        radapter.data.addAll(data!!.filter {(!ids.contains((it as MovieObject).id) && it.id != id)})
                        // The notify is posted to the main thread, since adapter change
                        // notifications must run there whichever thread delivered the result.
                        runOnUiThread(FilmNotifyRunnable(radapter))
                    } else if (relateAdapter is SeriesAdapter && code == "series") {
                        val radapter = relateAdapter as SeriesAdapter
                        val ids = radapter.data.map {(it as SeriesObject).id}
                        radapter.data.addAll(data!!.filter {(!ids.contains((it as SeriesObject).id) && it.id != id)})
                        runOnUiThread(SeriesNotifyRunnable(radapter))
                    }
                }
            })
        }

        // Comments load last, after the id field and the shared views are in place.
        setupComment(poster)
    }

    fun setupComment(poster: Any?) {
        // The spinner shows and the list hides until a comment listener handles the result.
        findViewById<ProgressBar>(R.id.loading_comment).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.list_comment).visibility = View.GONE

        // Movie and series comments use different scrapers and different listener classes, both
        // keyed by the id field.
        when (poster) {
            is MovieObject -> MovieCommentScrapper().request(id!!).observe(CommentListener(this))
            is SeriesObject -> SeriesCommentScrapper().request(id!!).observe(CommentReloadListener(this))
        }
        // Sign-in state is checked each time comments are set up, so the comment input matches the
        // current account.
        setupLogin()
    }

    private fun setupLogin() {
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        client = GoogleSignIn.getClient(this, gso)
        // A previously signed-in account is reused without prompting; only a null account shows
        // the sign-in button.
        account = GoogleSignIn.getLastSignedInAccount(this)
        if (account == null) setupNotSignedIn()
        else setupSignedIn()
    }

    private fun setupNotSignedIn() {
        findViewById<EditText>(R.id.comment_box).visibility = View.GONE
        findViewById<TextView>(R.id.comment_button).visibility = View.GONE
        findViewById<TextView>(R.id.comment_max).visibility = View.GONE
        findViewById<CircleImageView>(R.id.profile_image).visibility = View.GONE
        findViewById<TextView>(R.id.profile_name).visibility = View.GONE
        findViewById<TextView>(R.id.signout_button).visibility = View.GONE
        findViewById<TextView>(R.id.signin_message).visibility = View.VISIBLE
        findViewById<SignInButton>(R.id.signin_button).visibility = View.VISIBLE

        // Request code 123 is the value onActivityResult checks to recognize the sign-in result.
        findViewById<SignInButton>(R.id.signin_button).setOnClickListener(View.OnClickListener {
            val signInIntent: Intent = client.getSignInIntent()
            startActivityForResult(signInIntent, 123)
        })
    }

    private fun setupSignedIn(){
        findViewById<EditText>(R.id.comment_box).visibility = View.VISIBLE
        findViewById<TextView>(R.id.comment_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.comment_max).visibility = View.VISIBLE
        findViewById<CircleImageView>(R.id.profile_image).visibility = View.VISIBLE
        findViewById<TextView>(R.id.profile_name).visibility = View.VISIBLE
        findViewById<TextView>(R.id.signout_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.signin_message).visibility = View.GONE
        findViewById<SignInButton>(R.id.signin_button).visibility = View.GONE

        // The account photo may be null, so the app icon serves as both placeholder and error
        // image.
        Picasso.get().load(account?.photoUrl)
            .error(R.drawable.icon)
            .placeholder(R.drawable.icon)
            .fit()
            .into(findViewById<CircleImageView>(R.id.profile_image))
        findViewById<TextView>(R.id.profile_name).text = account?.getDisplayName()

        // The shared watcher is removed before being added, so repeated sign-ins do not attach it
        // twice and update the counter more than once per edit.
        findViewById<EditText>(R.id.comment_box).removeTextChangedListener(watcher)
        findViewById<EditText>(R.id.comment_box).addTextChangedListener(watcher)

        findViewById<TextView>(R.id.comment_button).setOnClickListener(CommentButtonClickListener(this))
        findViewById<TextView>(R.id.signout_button).setOnClickListener(View.OnClickListener {
            logout()
        })
    }

    private fun logout() {
        // The signed-out controls are shown at once, without waiting for the sign-out task to
        // finish.
        client.signOut()
        setupNotSignedIn()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // getResult throws ApiException when sign-in failed or was cancelled; the UI then stays
        // signed out and nothing is registered.
        if (requestCode == 123) {
            try {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                account = task.getResult(ApiException::class.java)
                setupSignedIn()
                // The email, display name and photo URL are joined with "<@>" into one request
                // string, so a missing value appears as the text "null" in its slot.
                RegisterTask().request("${account?.email}<@>${account?.displayName}<@>${account?.photoUrl}").observe(ActivityResultListener())
            } catch (e: ApiException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * "0" is shown as "?", a single character gains ".0" so "7" becomes "7.0", and anything longer
     * such as "7.5" is returned unchanged.
     */
    private fun processRating(r: String): String {
        var rat = r
        if (rat == "0") return "?"
        else if (rat.length == 1) rat += ".0"
        return rat
    }

    /**
     * Shows the remaining characters out of 50 after each edit, so 12 typed characters give "38
     * chars left"; text over 50 gives a negative count.
     */
    val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (s != null) findViewById<TextView>(R.id.comment_max).text = "${50 - s.length} chars left"
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
