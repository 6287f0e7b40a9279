/*
 * Fills the detail screen's comment list from a scrapper result with code "comment". The
 * CommentObject items go into a new CommentAdapter, and the list gets a vertical
 * LinearLayoutManager. The header shows the count, and the list is made visible.
 */
package com.solrator.drakormama.activity

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrator.drakormama.R
import com.solrator.drakormama.adapter.CommentAdapter
import com.solrator.drakormama.model.CommentObject
import com.solrator.drakormama.scrapper.ScrapperListener

class CommentListener(private val activity: DetailActivity) : ScrapperListener {
	override fun onResult(code: String, data: List<Any>?) {
		when (code) {
			"comment" -> activity.runOnUiThread {
				// Items of other types are dropped, and a null list throws. An empty list still
				// shows the header as "Comments • 0".
				val list_comment = data!!.filterIsInstance<CommentObject>()

				val adapterComment = CommentAdapter(activity)
				adapterComment.data = list_comment.toTypedArray()
				// The spinner is shown and then hidden within the same UI-thread block, so it ends
				// up hidden.
				activity.findViewById<ProgressBar>(R.id.loading_comment).visibility = View.VISIBLE
				activity.findViewById<RecyclerView>(R.id.list_comment).adapter = adapterComment
				activity.findViewById<RecyclerView>(R.id.list_comment).layoutManager = LinearLayoutManager(activity)
				activity.findViewById<TextView>(R.id.header_comment).text = "Comments • ${adapterComment.data.size}"
				activity.findViewById<RecyclerView>(R.id.list_comment).visibility = View.VISIBLE
				activity.findViewById<ProgressBar>(R.id.loading_comment).visibility = View.GONE
			}
		}
	}
}
