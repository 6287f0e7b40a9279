/*
 * Binds a mixed list to a RecyclerView: each SeriesObject becomes a poster card, and any other
 * object in data gets an empty progress row. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only poster rows.
 * Tapping a card opens DetailActivity with that series, unless the owner has cleared isClickable.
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
import com.solrator.drakormama.model.SeriesObject
import com.solrator.drakormama.model.Subtitle
import com.squareup.picasso.Picasso

class SeriesAdapter(private val context : Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Read when a card is tapped, not when it is bound, so changing it also affects cards already
     * on screen.
     */
    var isClickable = true
    /**
     * Callers fill or append to this list and must notify the adapter themselves; any
     * non-SeriesObject item shows as a progress row.
     */
    internal var data : java.util.ArrayList<Any> = ArrayList()


    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> SeriesHolder(LayoutInflater.from(context).inflate(R.layout.row_series, parent, false))
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.row_progress, parent, false)
                ProgressHolder(view)
            }
        }
    }


    /**
     * Returns 0 for a SeriesObject and 1 for anything else; onCreateViewHolder uses these two
     * codes to pick the layout.
     */
    override fun getItemViewType(position : Int) : Int {
        when (data[position]) {
            is SeriesObject -> return 0
        }
        return 1
    }


    override fun getItemCount() : Int {
        return data.size
    }


    /**
     * Progress rows carry no data, so only SeriesHolder instances are bound.
     */
    override fun onBindViewHolder(holder : RecyclerView.ViewHolder, position : Int) {
        if (holder is SeriesHolder) {
            val poster = data[position] as SeriesObject
            holder.bind(poster)
        }
    }


    private inner class SeriesHolder(view : View) : RecyclerView.ViewHolder(view) {

        private val posterSub = view.findViewById<RecyclerView>(R.id.list_sub)
        private val posterDurasi = view.findViewById<TextView>(R.id.poster_durasi)
        private val posterEpisode = view.findViewById<TextView>(R.id.poster_episode)
        private val posterPicture = view.findViewById<ImageView>(R.id.poster_picture)
        private val posterRating = view.findViewById<TextView>(R.id.poster_rating)
        private val posterTitle = view.findViewById<TextView>(R.id.poster_title)
        private val posterCard = view.findViewById<CardView>(R.id.poster_card)
        private val posterViews = view.findViewById<TextView>(R.id.poster_views)


        internal fun bind(poster : SeriesObject) {

            try {
                // Blank image links are turned into null before they reach Picasso; fit() scales
                // the image to the ImageView bounds.
                Picasso.get().load(poster.image_link.ifBlank { null }).fit().into(posterPicture)
                posterTitle.text = poster.title + " (" + poster.year + ")"
                posterEpisode.text = "Episode " + poster.episodeCount
                posterDurasi.text = poster.durasi + "m"
                posterRating.text = processRating(poster.rating)
                posterViews.text = poster.views.toString()
                posterCard.setOnClickListener {

                    if (!isClickable) {
                        return@setOnClickListener
                    }

                    val intent = Intent(context, DetailActivity::class.java)
                    intent.putExtra(DetailActivity.POSTER_KEY, poster)
                    context.startActivity(intent)

                    // When the adapter sits inside a DetailActivity, that screen finishes after
                    // starting the new one, so opening another series replaces the current detail
                    // page instead of stacking on it.
                    if (context is DetailActivity) {
                        context.finish()
                    }
                    MainActivity.showIklan()
                }
                // Each bind builds a new LittleImageAdapter for the series subtitles, laid out as
                // a single horizontal row.
                val adapter = LittleImageAdapter(itemView.context)
                adapter.data = poster.subtitles.toTypedArray()
                posterSub.layoutManager = GridLayoutManager(itemView.context, 1, GridLayoutManager.HORIZONTAL, false)
                posterSub.adapter = adapter
            } catch (ex : IllegalArgumentException) {
                ex.printStackTrace()
            }
        }
    }


    /**
     * "0" becomes empty, a single character gets ".0" added ("7" becomes "7.0"), and longer values
     * such as "8.5" are kept as they are.
     */
    private fun processRating(rating : String) : String {
        return when {
            rating == "0" -> ""
            rating.length == 1 -> rating + ".0"
            else -> rating
        }
    }


    private class ProgressHolder(view : View) : RecyclerView.ViewHolder(view)
}
