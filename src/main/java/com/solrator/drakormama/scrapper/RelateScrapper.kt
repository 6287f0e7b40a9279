/*
 * Fetches related titles for the given argument in a single JSON request whose root object holds
 * both a movie and a series array, and delivers movies then series through the inherited scrap
 * helpers. request() cancels any earlier job and observe() stores the listener before starting the
 * new thread. Any failure, including a missing key, sets the stopped flag and sends RESULT_ERROR.
 */
package com.solrator.drakormama.scrapper

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.stream.JsonReader
import com.solrator.drakormama.thread.StopableThread
import java.io.StringReader
import org.jsoup.Jsoup

/**
 * GET RELATE
 */
class RelateScrapper : Scrapper() {
    private var listener : ScrapperListener? = null
    var task :StopableThread? = null

    override fun observe(listener: ScrapperListener) {
        this.listener = listener
        task?.start()
    }

    fun kill() {
        if (task != null) {
            if (!task!!.stopped)
                task?.stopped = true
        }
    }

    override fun request(argument: String): RelateScrapper {
        kill()
        task = StopableThread(Runnable {
            doJob(argument)
        })
        return this
    }

    private fun doJob(argument: String) {
        // Captured so a later request() replacing task does not redirect this job's stop check or
        // error flag.
        val finaltask = task
        try {
            // 1.MOVIE LIST
            val doc = Jsoup.connect(getRelateLink(argument)).
                header("Cache-Control", "max-age=0" ).
                timeout(60000). ignoreContentType(true).
                userAgent("Mozilla").execute()
            if (finaltask!!.stopped) return
            val jsonStr = doc.body()
            val gson = Gson()
            val jsonReader = JsonReader(StringReader(jsonStr))
            val element = gson.fromJson<JsonElement>(jsonReader, JsonElement::class.java)
            val movie = element.asJsonObject["movie"].asJsonArray
            scrapMovie(movie, this.listener!!)

            // 2.SERIES LIST
            val series = element.asJsonObject["series"].asJsonArray
            // The series array comes from the same document, so no second stop check is made
            // before series are delivered.
            scrapSeries(series, this.listener!!)
        } catch (exc : Exception) {
            Log.i("MEOW", "msg5 " + exc.message)
            finaltask!!.stopped = true
            listener?.onResult(RESULT_ERROR, null)
        }
    }
}
