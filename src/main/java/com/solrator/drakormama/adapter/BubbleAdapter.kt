/*
 * Shows an array of strings as clickable bubbles in a RecyclerView, and each bubble leads to a
 * search screen. The owner assigns data and notifies the adapter. onCreateViewHolder inflates
 * row_bubble, and onBindViewHolder passes the string at each position to BubbleHolder.bind, which
 * sets the text and the tap handler.
 */
package com.solrator.drakormama.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.solrator.drakormama.R
import com.solrator.drakormama.activity.BrowseActivity
import com.solrator.drakormama.activity.DetailActivity

class BubbleAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays empty until the owner replaces it; getItemCount follows its size, so an empty array
     * shows no rows.
     */
    internal var data: Array<String> = arrayOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_bubble, parent, false)
        return BubbleHolder(view)
    }

    override fun getItemViewType(position: Int) = 0

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? BubbleHolder)?.bind(data[position])
    }

    /**
     * Inner, so the click listener can reach the adapter's context.
     */
    inner class BubbleHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val bubbleTextView = view.findViewById<TextView>(R.id.bubble_text)
        private val bubbleCard = view.findViewById<CardView>(R.id.bubble_card)

        internal fun bind(data: String) {
            bubbleTextView.text = data
            bubbleCard.setOnClickListener {
                val intent = Intent(context, BrowseActivity::class.java)
                intent.putExtra(BrowseActivity.SEARCH_KEY, data)
                context.startActivity(intent)

                // Finishing a DetailActivity host after the search starts keeps that detail screen
                // out of the back stack.
                if(context is DetailActivity) context.finish()
            }
        }
    }

}
