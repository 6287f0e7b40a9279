/*
 * Loads the comment list for the movie given as the request argument and passes the parsed JSON
 * array to scrapComment on a background StopableThread started by observe(). request() cancels the
 * previous job first, and the stopped flag is checked once, after the download.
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
 * MOVIE LIST COMMENT
 */
class MovieCommentScrapper : Scrapper() {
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

    override fun request(argument: String): MovieCommentScrapper {
        kill()
        task = StopableThread(Runnable {
            doJob(argument)
        })
        return this
    }

    private fun doJob(argument: String) {
        // Captured so the stop check follows this job's thread even if request() replaces task.
        val finaltask = task
        try {
            val doc = Jsoup.connect(getMoviesComment(argument)).
                header("Cache-Control", "max-age=0" ).
                timeout(60000). ignoreContentType(true).
                userAgent("Mozilla").execute()
            if (finaltask!!.stopped) return
            val jsonStr = doc.body()
            val gson = Gson()
            val jsonReader = JsonReader(StringReader(jsonStr))
            val element = gson.fromJson<JsonElement>(jsonReader, JsonElement::class.java)
            val comment = element.asJsonArray
            scrapComment(comment, this.listener!!)
        } catch (exc : Exception) {
            // Failures are only logged here: the listener gets no RESULT_ERROR and the stopped
            // flag is left unchanged.
            Log.i("MEOW", "msg7 " + exc.message)
        }
    }
}
