/*
 * Shows an array of Subtitle entries as small images using a single view type: each row is
 * inflated from row_little_image and given that entry's image resource. Replacing data triggers no
 * notification, so it is set before the adapter is attached.
 */
package com.solrator.drakormama.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.solrator.drakormama.R
import com.solrator.drakormama.model.Subtitle

class LittleImageAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class LittleImageHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        private val littleImage: ImageView = view.findViewById(R.id.little_image)
        internal fun bind(data: Subtitle) {
            // data.image is used directly as a drawable resource id.
            littleImage.setImageResource(data.image)
        }
    }

    /**
     * An empty array by default, so an unset adapter shows no rows.
     */
    internal var data: Array<Subtitle> = arrayOf()

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_little_image, parent, false)
        return LittleImageHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LittleImageHolder -> {
                holder.bind(data[position])
            }
        }
    }
}
