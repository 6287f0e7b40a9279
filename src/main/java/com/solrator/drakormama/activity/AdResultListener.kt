/*
 * Shows an ad on the detail screen. When a scrapper result arrives with code "iklan", the value of
 * the first item is wrapped in html tags and loaded into the ad WebView, which is then made
 * visible.
 */
package com.solrator.drakormama.activity

import android.view.View
import android.webkit.WebView
import com.solrator.drakormama.R
import com.solrator.drakormama.model.IklanObject
import com.solrator.drakormama.scrapper.ScrapperListener

class AdResultListener(private val activity: DetailActivity) : ScrapperListener {
	override fun onResult(code: String, data: List<Any>?) {
		when (code) {
			"iklan" -> {
				// Other codes are ignored. An empty list leaves the WebView hidden, and a null
				// list throws here. runOnUiThread lets the views be changed from a background
				// callback.
				if (data!!.isNotEmpty()) activity.runOnUiThread {
					activity.findViewById<WebView>(R.id.ad_view).loadDataWithBaseURL(null, "<html>${(data.get(0) as IklanObject).value}</html>", "text/html", "UTF-8", null)
					activity.findViewById<WebView>(R.id.ad_view).visibility = View.VISIBLE
				}
			}
		}
	}
}
