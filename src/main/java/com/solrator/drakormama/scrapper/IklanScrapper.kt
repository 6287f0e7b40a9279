/*
 * Downloads the iklan list as a JSON array on a background StopableThread and passes it to
 * scrapIklan for the listener. request() cancels any running job and builds a new thread without
 * starting it, ignoring its argument; observe() records the listener and starts the thread.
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
 * IKLAN
 */
class IklanScrapper() : Scrapper() {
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

    override fun request(argument: String): IklanScrapper {
        kill()
        task = StopableThread(Runnable {
            doJob()
        })
        return this
    }

    private fun doJob() {
        // Captured so a later request() that swaps task does not change which thread's stopped
        // flag this job reads or sets.
        val finaltask = task
        try {
            // 1.IKLAN LIST
            val iklandoc = Jsoup.connect(getIklan()).
                header("Cache-Control", "max-age=0" ).
                timeout(60000). ignoreContentType(true).
                userAgent("Mozilla").execute()
            // A job stopped during the download delivers nothing, not even an error.
            if (finaltask!!.stopped) return

            val gson = Gson()

            val iklanJsonStr = iklandoc.body()
            val iklanJsonReader = JsonReader(StringReader(iklanJsonStr))
            val elementiklan = gson.fromJson<JsonElement>(iklanJsonReader, JsonElement::class.java)
            val iklan = elementiklan.asJsonArray
            scrapIklan(iklan, this.listener!!)
        } catch (exc : Exception) {
            Log.i("MEOW", "msg4 " + exc.message)
            finaltask!!.stopped = true
            listener?.onResult(RESULT_ERROR, null)
        }
    }
}
