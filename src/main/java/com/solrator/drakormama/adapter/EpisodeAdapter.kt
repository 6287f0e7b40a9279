/*
 * Lists Episode entries as flat rows showing each name, and decides on tap how to play the episode
 * from the type given at construction. With the default "normal" type, a tap opens
 * StreamingActivity carrying the episode. With any other value, the episode's download address
 * goes to whatever app handles ACTION_VIEW.
 */
package com.solrator.drakormama.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.solrator.drakormama.R
import com.solrator.drakormama.activity.StreamingActivity
import com.solrator.drakormama.model.Episode

class EpisodeAdapter(val context: Context, private val type: String = "normal") :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set by the owner; one row per element, and an empty array shows nothing.
     */
    internal var data: Array<Episode> = arrayOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_flat, parent, false)
        return FlatHolder(view)
    }

    override fun getItemViewType(position: Int) = 0

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? FlatHolder)?.bind(data[position])
    }

    /**
     * Inner, so the listener can read both the adapter's context and its type.
     */
    inner class FlatHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val bubbleTextView = view.findViewById<TextView>(R.id.flat_text)
        private val bubbleCard = view.findViewById<CardView>(R.id.flat_card)

        internal fun bind(data: Episode) {
            bubbleTextView.text = data.name
            bubbleCard.setOnClickListener {
                if(type == "normal") {
                    val intent = Intent(context, StreamingActivity::class.java)
                    // With SINGLE_TOP, Android reuses a StreamingActivity already on top of the
                    // task and delivers the new episode through onNewIntent instead of stacking
                    // another copy.
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    intent.putExtra(StreamingActivity.EPISODE_KEY, data)
                    context.startActivity(intent)
                } else {
                    // Any type string other than exactly "normal" ends up here, and the system
                    // chooses the app for the parsed URI.
                    val player = Intent(Intent.ACTION_VIEW, Uri.parse(data.download))
                    player.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    context.startActivity(player)
                }
            }
        }
    }

}
