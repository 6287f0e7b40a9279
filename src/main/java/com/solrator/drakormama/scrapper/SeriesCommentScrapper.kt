/*
 * Fetches a series' comments off the caller's thread and hands the parsed JSON array to
 * scrapComment along with the listener. As in the other scrapers, request only builds the thread,
 * observe starts it, and kill merely sets a flag.
 */
package com.solrator.drakormama.scrapper

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.stream.JsonReader
import com.solrator.drakormama.thread.StopableThread
import java.io.StringReader
import org.jsoup.Jsoup

class SeriesCommentScrapper: Scrapper(){
    private var listener:ScrapperListener? = null
    var task:StopableThread? = null

    override fun observe(listener: ScrapperListener) {
        this.listener = listener
        task?.start()
    }

    fun kill(){
        if(task!=null) if (!task!!.stopped) task!!.stopped = true
    }

    override fun request(argument: String): SeriesCommentScrapper {
        kill()
        task = StopableThread(Runnable { doJob(argument) })
        return this
    }

    private fun doJob(argument: String) {
        val finaltask = task
        try {

            val doc = Jsoup.connect(getSeriesComment(argument)).header("Cache-Control", "max-age=0").timeout(60000).ignoreContentType(true).userAgent("Mozilla").execute()
            // A cancelled job stops here, after the download and before any parsing.
            if(finaltask!!.stopped) return

            val data = doc.body()
            val gson = Gson()
            val reader = JsonReader(StringReader(data))
            val obj = gson.fromJson<JsonElement>(reader, JsonElement::class.java)
            val comment = obj.asJsonArray

            scrapComment(comment, listener!!)

        } catch (e: Exception) {
            // Errors, including a body that is not a JSON array, are only logged; the listener
            // gets no error result here.
            Log.i("MEOW","msg8 "+e.message)
        }
    }

}
