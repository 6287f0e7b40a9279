/*
 * Accepts scrapper results through onResult and does nothing with them.
 */
package com.solrator.drakormama.activity

import com.solrator.drakormama.scrapper.ScrapperListener

class SeriesListener : ScrapperListener {
	override fun onResult(code: String, data: List<Any>?) {

	}
}
