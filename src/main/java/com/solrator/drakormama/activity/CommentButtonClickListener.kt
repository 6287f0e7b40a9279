/*
 * Handles the comment button. If the comment box holds any text, even only spaces, the box and
 * button are disabled and a CommentTask request is sent and observed. A "task" result clears the
 * box, re-enables both inputs and reloads the comments through setupComment. An "error" result
 * only re-enables them, so the typed text stays.
 */
package com.solrator.drakormama.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.solrator.drakormama.R
import com.solrator.drakormama.model.MovieObject
import com.solrator.drakormama.scrapper.CommentTask
import com.solrator.drakormama.scrapper.ScrapperListener

class CommentButtonClickListener(private val activity: DetailActivity) : View.OnClickListener {
	override fun onClick(it: View?) {
		val comment = activity.findViewById<EditText>(R.id.comment_box).text.toString()
		// Any poster that is not a MovieObject, null included, is sent as "series".
		val action = if (activity.localPoster is MovieObject) "movie" else "series"

		if (comment.isNotEmpty()) {
			// Both inputs stay disabled until the task reports back, which blocks a second
			// submission in the meantime.
			activity.findViewById<EditText>(R.id.comment_box).isEnabled = false
			activity.findViewById<TextView>(R.id.comment_button).isEnabled = false


			// The fields are joined with <@> in the order id, email, action, comment. A null
			// account puts the text "null" in the email slot.
			val task = CommentTask().request("${activity.id}<@>${activity.account?.email}<@>$action<@>$comment")
			task.observe(object : ScrapperListener {
				override fun onResult(code: String, data: List<Any>?) {
					when (code) {
						"task" -> {
							activity.runOnUiThread {
								activity.findViewById<EditText>(R.id.comment_box).text.clear()
								activity.findViewById<EditText>(R.id.comment_box).isEnabled = true
								activity.findViewById<TextView>(R.id.comment_button).isEnabled = true
								activity.setupComment(activity.localPoster!!)
							}
						}
						"error" -> {
							activity.runOnUiThread {
								activity.findViewById<EditText>(R.id.comment_box).isEnabled = true
								activity.findViewById<TextView>(R.id.comment_button).isEnabled = true
							}
						}
					}
				}
			})
		}

	}
}
