/*
 * Lists download choices in a dialog. Video links are labelled "Link 1", "Link 2" and so on,
 * followed by one "Subtitle <name>" entry for each subtitle. The chosen URL is opened with an
 * ACTION_VIEW intent. With no download links, a toast is shown instead, even if subtitles exist.
 */
package com.solrator.drakormama.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.solrator.drakormama.model.Subtitle

class DownloadClickListener(private val activity: DetailActivity, private val downloadLinks: List<String>, private val listSub: List<Subtitle>) : View.OnClickListener {
	override fun onClick(it: View?) {
		if (downloadLinks.isNotEmpty()) {
			val listLinkDownload: MutableList<String> = downloadLinks.mapIndexed { i, s -> "Link ${i + 1}" }.toMutableList()
			listLinkDownload.addAll(listSub.map { "Subtitle ${it.name}" })
			AlertDialog.Builder(activity).apply {
				setTitle("Pilih Download")
				setItems(listLinkDownload.toTypedArray()) { dialog, which ->
					val selected = if (which > (downloadLinks.size - 1)) listSub[which - downloadLinks.size].link else downloadLinks[which]
					// Indices below downloadLinks.size pick a link, and higher ones pick a
					// subtitle. For example, with 2 links, which = 3 opens listSub[1].link.
					Intent(Intent.ACTION_VIEW, Uri.parse(selected)).apply {
						setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
						activity.startActivity(this)
					}
				}
			}.show()
		} else Toast.makeText(activity, "No Download Link", Toast.LENGTH_SHORT).show()
	}
}
