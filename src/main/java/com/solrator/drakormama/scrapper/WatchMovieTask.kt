/*
 * Sends one GET to the watchMovie link for the argument on a background thread started by observe.
 * The response is not read, nothing is reported to the listener, and the stopped flag is never
 * checked, so kill cannot cancel it.
 */
package com.solrator.drakormama.scrapper

import android.util.Log
import com.solrator.drakormama.thread.StopableThread
import org.jsoup.Jsoup

class WatchMovieTask: Scrapper(){
    private var listener:ScrapperListener? = null
    var task:StopableThread? = null

    override fun observe(listener: ScrapperListener) {
        this.listener = listener
        task?.start()
    }

    fun kill(){
        if(task!=null) if (!task!!.stopped) task!!.stopped = true
    }

    override fun request(argument: String): WatchMovieTask {
        kill()
        task = StopableThread(Runnable { doJob(argument) })
        return this
    }

    private fun doJob(argument: String) {
        try {
            Jsoup.connect(watchMovie(argument)).header("Cache-Control", "max-age=0").timeout(60000).ignoreContentType(true).userAgent("Mozilla").execute()

        } catch (e: Exception) {
            Log.i("MEOW","msg1 "+e.message)
        }
    }



}
