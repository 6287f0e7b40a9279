/*
 * Accepts scrapper results through onResult and does nothing with any code or data.
 */
package com.solrator.drakormama.activity

import com.solrator.drakormama.scrapper.ScrapperListener

class ActivityResultListener : ScrapperListener {
	override fun onResult(code: String, data: List<Any>?) {

	}
}
