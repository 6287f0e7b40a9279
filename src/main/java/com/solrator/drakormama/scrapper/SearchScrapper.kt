/*
 * Searches for movies and series off the caller's thread and reports one combined list. request
 * flags any earlier job as stopped and builds a new thread without starting it; observe then
 * stores the listener and starts that thread, so request must come first. The job fetches JSON,
 * passes its movie and series arrays to scrapMovie and scrapSeries, sorts the joined results by
 * year and sends RESULT_MIXED, or RESULT_ERROR on any exception.
 */
package com.solrator.drakormama.scrapper

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.stream.JsonReader
import com.solrator.drakormama.model.MovieObject
import com.solrator.drakormama.model.SeriesObject
import com.solrator.drakormama.thread.StopableThread
import java.io.StringReader
import org.jsoup.Jsoup

class SearchScrapper: Scrapper(){
    private var listener:ScrapperListener? = null
    var task:StopableThread? = null

    override fun observe(listener: ScrapperListener) {
        this.listener = listener
        task?.start()
    }

    fun kill(){
        // Only raises the flag; a running job sees it after its HTTP call returns.
        if(task!=null) if (!task!!.stopped) task!!.stopped = true
    }

    override fun request(argument: String): SearchScrapper {
        kill()
        task = StopableThread(Runnable { doJob(argument) })
        return this
    }

    private fun doJob(argument: String) {

        // Keeps this job's own thread, since a later request replaces task.
        val finaltask = task
        try {
            val argset = argument.split("<@>")
            val doc = Jsoup.connect(getSearchLink(argset[0],argset[1])).header("Cache-Control", "max-age=0").timeout(60000).ignoreContentType(true).userAgent("Mozilla").execute()
            if(finaltask!!.stopped) return

            val data = doc.body()
            val gson = Gson()
            val reader = JsonReader(StringReader(data))
            val obj = gson.fromJson<JsonElement>(reader, JsonElement::class.java)
            val movie = obj.asJsonObject["movie"].asJsonArray
            val series = obj.asJsonObject["series"].asJsonArray

            val mov_raw = scrapMovie(movie, listener!!, false)
            val ser_raw = scrapSeries(series, listener!!, false)
            val mixed = (mov_raw + ser_raw).sortedWith(compareBy { when(it){
                is MovieObject -> it.year
                is SeriesObject -> it.year
                else -> 0
            } })

            listener?.onResult(RESULT_MIXED, mixed)
        } catch (e: Exception) {
            finaltask!!.stopped = true
            listener?.onResult(RESULT_ERROR, null)
        }
    }




}
