/*
 * Shows a mixed list of series, films and loading placeholders in a RecyclerView. getItemViewType
 * picks a row kind from each item's class, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the item back and passes it to that holder's bind. Both binds fill the
 * text fields and poster image, build a nested horizontal list of subtitle icons, and open
 * DetailActivity on tap unless the shared isClickable flag is off.
 */
package com.solrator.drakormama.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrator.drakormama.R
import com.solrator.drakormama.activity.DetailActivity
import com.solrator.drakormama.activity.MainActivity
import com.solrator.drakormama.model.MovieObject
import com.solrator.drakormama.model.SeriesObject
import com.solrator.drakormama.model.Subtitle
import com.squareup.picasso.Picasso

class FilmSeriesAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read by every card's click listener at tap time, so setting it to false disables taps on
     * rows that are already bound without rebinding them.
     */
    var isClickable = true

    /**
     * Formats the rating text: "0" becomes "?", a single character gains ".0" (so "7" shows as
     * "7.0"), and anything longer, such as "7.5", is returned unchanged.
     */
    private fun processRating(rating: String): String {
        var rat = rating

        if (rat == "0") {
            rat = "?"
        } else if (rat.length == 1) {
            rat = "$rat.0"
        }

        return rat
    }

    /**
     * Holder for a film row; its view ids are resolved once here so each bind does no lookups.
     */
    inner class FilmHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val posterTitle: TextView
        private val posterQuality: TextView
        private val posterRating: TextView
        private val posterCard: CardView
        private val posterPicture: ImageView
        private val posterDurasi: TextView
        private val posterSub: RecyclerView
        private val posterViews: TextView

        init {
            posterTitle = view.findViewById(R.id.poster_title)
            posterQuality = view.findViewById(R.id.poster_quality)
            posterRating = view.findViewById(R.id.poster_rating)
            posterCard = view.findViewById(R.id.poster_card)
            posterPicture = view.findViewById(R.id.poster_picture)
            posterDurasi = view.findViewById(R.id.poster_durasi)
            posterSub = view.findViewById(R.id.list_sub)
            posterViews = view.findViewById(R.id.poster_views)
        }

        @SuppressLint("SetTextI18n")
        internal fun bind(poster: MovieObject) {
            // An IllegalArgumentException thrown by any step below is caught and ignored, ending
            // the bind at that step.
            try {
                // A blank link is passed to Picasso as null rather than as an empty path; fit()
                // scales the image to the ImageView's measured size.
                Picasso.get().load(poster.image_link.ifBlank { null }).fit().into(posterPicture)
                // The title is shown with the year in parentheses, and durasi with an "m" suffix.
                posterTitle.text = "${poster.title} (${poster.year})"
                posterQuality.text = poster.quality
                posterDurasi.text = "${poster.durasi}m"
                posterRating.text = processRating(poster.rating)
                posterViews.text = poster.views.toString()

                // The listener captures this poster, so a recycled holder gets a new listener on
                // every bind and never opens the item it showed before.
                posterCard.setOnClickListener {

                    if (!isClickable) {
                        return@setOnClickListener
                    }

                    val intent = Intent(
                        context, DetailActivity::class.java
                    )
                    intent.putExtra(DetailActivity.POSTER_KEY, poster)
                    context.startActivity(intent)

                    // When the list sits inside a DetailActivity, that screen is finished after
                    // the new one is started, so opening a title from it replaces the current
                    // detail screen instead of stacking on it.
                    if (context is DetailActivity) {
                        context.finish()
                    }
                }

                // Subtitles
                val adapter = LittleImageAdapter(itemView.context)
                // A fresh child adapter is built on every bind, and its data is set before it is
                // attached because LittleImageAdapter sends no change notifications.
                adapter.data = poster.subtitles.toTypedArray()
                // One span with horizontal orientation lays the subtitle icons out in a single
                // row.
                posterSub.layoutManager = GridLayoutManager(itemView.context, 1, GridLayoutManager.HORIZONTAL, false)
                posterSub.adapter = adapter
            } catch (e: IllegalArgumentException) { }
        }
    }

    /**
     * Holder for a series row; unlike FilmHolder it shows an episode count instead of quality.
     */
    inner class SeriesHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val posterTitle: TextView
        private val posterRating: TextView
        private val posterCard: CardView
        private val posterPicture: ImageView
        private val posterDurasi: TextView
        private val posterEpisode: TextView
        private val posterSub: RecyclerView
        private val posterViews: TextView

        init {
            posterTitle = view.findViewById(R.id.poster_title)
            posterRating = view.findViewById(R.id.poster_rating)
            posterCard = view.findViewById(R.id.poster_card)
            posterPicture = view.findViewById(R.id.poster_picture)
            posterDurasi = view.findViewById(R.id.poster_durasi)
            posterEpisode = view.findViewById(R.id.poster_episode)
            posterSub = view.findViewById(R.id.list_sub)
            posterViews = view.findViewById(R.id.poster_views)
        }

        @SuppressLint("SetTextI18n")
        internal fun bind(poster: SeriesObject) {
            try {

                Picasso.get().load(poster.image_link.ifBlank { null }).fit().into(posterPicture)
                posterTitle.text = "${poster.title} (${poster.year})"
                posterEpisode.text = "Episode ${poster.episodeCount}"
                posterDurasi.text = "${poster.durasi}m"
                posterRating.text = processRating(poster.rating)
                posterViews.text = poster.views.toString()

                posterCard.setOnClickListener {

                    if (!isClickable) {
                        return@setOnClickListener
                    }

                    val intent = Intent(
                        context, DetailActivity::class.java
                    )
                    intent.putExtra(DetailActivity.POSTER_KEY, poster)
                    context.startActivity(intent)

                    if (context is DetailActivity) {
                        context.finish()
                    }

                    // Only the series tap makes this call, after the detail screen has been
                    // started and any current DetailActivity finished.
                    MainActivity.showIklan()
                }

                // Subtitles
                val adapter = LittleImageAdapter(itemView.context)
                adapter.data = poster.subtitles.toTypedArray()
                posterSub.layoutManager = GridLayoutManager(itemView.context, 1, GridLayoutManager.HORIZONTAL, false)
                posterSub.adapter = adapter
            } catch (e: IllegalArgumentException) {

            }
        }
    }

    /**
     * Placeholder row with nothing to bind; onBindViewHolder matches no branch for it.
     */
    private class ProgressHolder internal constructor(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Holds SeriesObject and MovieObject items, and any other value renders as a progress row. The
     * adapter sends no change notifications itself, so callers must do so after editing this list.
     */
    internal var data: ArrayList<Any> = ArrayList()

    override fun getItemCount(): Int {
        return data.size
    }

    // 0 = series row, 1 = film row, 2 = progress row
    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        return if (item is SeriesObject) 0 else if (item is MovieObject) 1 else 2
    }

    /**
     * viewType comes from getItemViewType, so any value other than 0 or 1 falls through to the
     * progress layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.row_series, parent, false)
                SeriesHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.row_film, parent, false)
                FilmHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.row_progress, parent, false)
                ProgressHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The casts hold because the holder class was chosen from the same item's type; a
        // ProgressHolder matches no branch and is left as inflated.
        when (holder) {
            is SeriesHolder -> {
                val poster = data[position] as SeriesObject
                holder.bind(poster)
            }
            is FilmHolder -> {
                val poster = data[position] as MovieObject
                holder.bind(poster)
            }
        }
    }


}
