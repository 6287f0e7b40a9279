/*
 * Wraps a full notifyDataSetChanged on a SeriesAdapter as a Runnable.
 */
package com.solrator.drakormama.activity

import com.solrator.drakormama.adapter.SeriesAdapter

class SeriesNotifyRunnable(private val adapter: SeriesAdapter) : Runnable {
	override fun run() {
		adapter.notifyDataSetChanged()
	}
}
