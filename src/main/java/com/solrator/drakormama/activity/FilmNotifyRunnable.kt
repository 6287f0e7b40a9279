/*
 * Wraps a full notifyDataSetChanged on a FilmAdapter as a Runnable.
 */
package com.solrator.drakormama.activity

import com.solrator.drakormama.adapter.FilmAdapter

class FilmNotifyRunnable(private val adapter: FilmAdapter) : Runnable {
	override fun run() {
		adapter.notifyDataSetChanged()
	}
}
