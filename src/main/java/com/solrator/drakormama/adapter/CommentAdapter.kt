/*
 * Lists CommentObject entries in a RecyclerView, one row_comment row each, with name, comment
 * text, a time string from the elapsed() extension and a round avatar. The owner sets data. Each
 * bind looks up its views afresh and hands the avatar URI to Picasso.
 */
package com.solrator.drakormama.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrator.drakormama.R
import com.solrator.drakormama.model.CommentObject
import com.solrator.drakormama.model.elapsed
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class CommentAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty; getItemCount reads its size, so an unset array yields an empty list.
     */
    internal var data = arrayOf<CommentObject>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_comment, parent, false)
        return CommentHolder(view)
    }

    override fun getItemViewType(position: Int) = 0

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? CommentHolder)?.bind(data[position])
    }

    /**
     * Nested rather than inner, so it holds no adapter reference and reads its views through
     * itemView on every bind.
     */
    private class CommentHolder(view: View) : RecyclerView.ViewHolder(view) {

        internal fun bind(data: CommentObject) {
            itemView.findViewById<TextView>(R.id.comment_name).text = data.name
            itemView.findViewById<TextView>(R.id.comment_text).text = data.comment
            itemView.findViewById<TextView>(R.id.comment_time).text = data.time.elapsed()

            // The app icon shows while the picture loads and stays if loading fails; fit() scales
            // the image to the view's measured size.
            Picasso.get().load(Uri.parse(data.image))
                    .error(R.drawable.icon)
                    .placeholder(R.drawable.icon)
                    .fit()
                    .into(itemView.findViewById<CircleImageView>(R.id.comment_picture))
        }
    }
}
