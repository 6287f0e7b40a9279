/*
 * Feeds a RecyclerView of movie posters from a mixed list: each MovieObject becomes a row_film
 * card, and any other entry becomes a row_progress row. getItemViewType picks the layout by
 * element class, onCreateViewHolder inflates it, and onBindViewHolder binds only film holders.
 * Each card fills its text fields, loads the poster with Picasso and nests a horizontal list of
 * subtitle images. While isClickable holds, a tap on the card opens DetailActivity.
 */
package com.solrator.drakormama.adapter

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
import com.squareup.picasso.Picasso

class FilmAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Typed as Any so that non-movie entries can sit among the films; the owner edits it and
     * notifies the adapter.
     */
    internal var data: ArrayList<Any> = arrayListOf()
    /**
     * When false, taps on poster cards are ignored, but the rows stay visible.
     */
    var isClickable = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType != 0) {
            val view = LayoutInflater.from(context).inflate(R.layout.row_progress, parent, false)
            return ProgressHolder(view)
        }

        val view = LayoutInflater.from(context).inflate(R.layout.row_film, parent, false)
        return FilmHolder(view)
    }

    /**
     * Type 0 means a film card; everything else returns 1, which onCreateViewHolder maps to
     * ProgressHolder.
     */
    override fun getItemViewType(position: Int): Int {
        if (data[position] is MovieObject) return 0
        return 1
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? FilmHolder)?.bind(data[position] as MovieObject)
    }

    /**
     * "0" becomes empty so no rating shows. A one-character value gains a decimal, so "7" gives
     * "7.0". Longer values such as "7.5" pass through unchanged.
     */
    private fun processRating(rating: String): String {
        var rat = rating
        when {
            rat == "0" -> {
                return ""
            }
            rat.length == 1 -> {
                rat += ".0"
            }
        }
        return rat
    }

    inner class FilmHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val posterTitle = view.findViewById<TextView>(R.id.poster_title)
        private val posterQuality = view.findViewById<TextView>(R.id.poster_quality)
        private val posterRating = view.findViewById<TextView>(R.id.poster_rating)
        private val posterCard = view.findViewById<CardView>(R.id.poster_card)
        private val posterPicture = view.findViewById<ImageView>(R.id.poster_picture)
        private val posterDurasi = view.findViewById<TextView>(R.id.poster_durasi)
        private val posterSub = view.findViewById<RecyclerView>(R.id.list_sub)
        private val posterViews = view.findViewById<TextView>(R.id.poster_views)

        internal fun bind(poster: MovieObject) {
            try {
                // A blank link is turned into null so that Picasso is not handed an empty path.
                Picasso.get()
                    .load(poster.image_link.ifBlank { null })
                    .fit()
                    .into(posterPicture)

                posterTitle.text = "${poster.title} (${poster.year})"
                posterQuality.text = poster.quality
                // The duration gets an "m" suffix, so a durasi of 95 shows as "95m".
                posterDurasi.text = "${poster.durasi}m"
                posterRating.text = processRating(poster.rating)
                posterViews.text = poster.views.toString()

                posterCard.setOnClickListener {
                    if (!isClickable) return@setOnClickListener

                    val intent = Intent(context, DetailActivity::class.java)
                    intent.putExtra(DetailActivity.POSTER_KEY, poster)
                    context.startActivity(intent)

                    // Finishing a hosting DetailActivity stops detail screens from piling up when
                    // one film is opened from another.
                    if (context is DetailActivity) context.finish()

                    MainActivity.showIklan()
                }

                // Each bind builds a fresh adapter for the subtitle images and places it in a
                // single-row horizontal grid.
                val adapter = LittleImageAdapter(itemView.context).apply {
                    data = poster.subtitles.toTypedArray()
                }
                posterSub.layoutManager = GridLayoutManager(itemView.context, 1, GridLayoutManager.HORIZONTAL, false)
                posterSub.adapter = adapter
            } catch (ex: IllegalArgumentException) {

            }
        }
    }

    /**
     * Has no views or binding; onBindViewHolder's safe cast leaves it untouched.
     */
    private class ProgressHolder(view: View) : RecyclerView.ViewHolder(view)
}
