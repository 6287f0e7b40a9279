/*
 * Callback that receives each parsed result list tagged with its result code.
 */
package com.solrator.drakormama.scrapper

interface ScrapperListener {
    fun onResult(code: String, data: List<Any>?)
}
